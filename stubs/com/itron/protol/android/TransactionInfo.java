/*
 * Stand-in for the itron reader SDK's trade description (com.itron.protol.android.TransactionInfo),
 * which cannot be had: a plain holder of the parts the app sets.
 */
package com.itron.protol.android;

public class TransactionInfo {
    private TransactionDateTime dateTime;
    private TransationCurrencyCode currencyCode;
    private TransationNum num;
    private TransationTime time;
    private TransationType type;

    public void setDateTime(TransactionDateTime dateTime) {
        this.dateTime = dateTime;
    }

    public void setCurrencyCode(TransationCurrencyCode currencyCode) {
        this.currencyCode = currencyCode;
    }

    public void setNum(TransationNum num) {
        this.num = num;
    }

    public void setTime(TransationTime time) {
        this.time = time;
    }

    public void setType(TransationType type) {
        this.type = type;
    }
}
