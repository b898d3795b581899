/* Stand-in for the itron reader SDK's trade field (com.itron.protol.android.TransationNum), which cannot be had: a plain holder. */
package com.itron.protol.android;

public class TransationNum {
    private String num;

    public void setNum(String num) {
        this.num = num;
    }
}
