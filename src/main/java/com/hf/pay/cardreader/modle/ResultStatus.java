/*
 * Outcome tag for CardResult; AudioCardReader sets only NORMAL and ERROR.
 */
package com.hf.pay.cardreader.modle;

public enum ResultStatus {
    NORMAL,
    ERROR,
    UNKNOW,
}
