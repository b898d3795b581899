/* Stand-in for the itron reader SDK's trade field (com.itron.protol.android.TransationTime), which cannot be had: a plain holder. */
package com.itron.protol.android;

public class TransationTime {
    private String time;

    public void setTime(String time) {
        this.time = time;
    }
}
