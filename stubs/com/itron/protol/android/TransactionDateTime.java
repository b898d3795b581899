/* Stand-in for the itron reader SDK's trade field (com.itron.protol.android.TransactionDateTime), which cannot be had: a plain holder. */
package com.itron.protol.android;

public class TransactionDateTime {
    private String dateTime;

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }
}
