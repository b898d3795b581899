/*
 * Pairs a status with a typed value; in AudioCardReader an ERROR result holds a String message
 * instead of the success type, so check the status first.
 */
package com.hf.pay.cardreader.modle;

public class CardResult<T> {
    private ResultStatus status;
    private T value;

    public ResultStatus getStatus() {
        return status;
    }

    public void setStatus(ResultStatus status) {
        this.status = status;
    }


    public void setValue(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }
}
