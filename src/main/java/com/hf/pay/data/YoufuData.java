package com.hf.pay.data;

/**
 * Answer of ApplyYoufuPayServlet: on success message carries the order id and returnUrl the
 * page the pay SDK returns to.
 */
public class YoufuData extends ResponseResult {
    private String returnUrl;

    public String getReturnUrl() {
        return returnUrl;
    }
}
