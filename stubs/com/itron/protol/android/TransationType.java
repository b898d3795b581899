/* Stand-in for the itron reader SDK's trade field (com.itron.protol.android.TransationType), which cannot be had: a plain holder. */
package com.itron.protol.android;

public class TransationType {
    private String type;

    public void setType(String type) {
        this.type = type;
    }
}
