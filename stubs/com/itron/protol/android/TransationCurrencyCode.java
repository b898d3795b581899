/* Stand-in for the itron reader SDK's trade field (com.itron.protol.android.TransationCurrencyCode), which cannot be had: a plain holder. */
package com.itron.protol.android;

public class TransationCurrencyCode {
    private String code;

    public void setCode(String code) {
        this.code = code;
    }
}
