/*
 * Plain holder for the outcome of a network call: a reference number, c2, an error code, a result
 * code and two message strings. It has getters and setters only, with no parsing or parceling of
 * its own.
 */
package com.hf.pay.data;

public class NetResult {



    /**
     * 用于后台系统作为凭证号参考
     */
    private String cankaohao;

    private String c2;
    /**
     * 错误代码
     */
    private Integer Errorcode;
    /**
     * 返回码
     */
    private String resultCode;
    private String message;
    private String returnMessage;
    public String getCankaohao() {
        return cankaohao;
    }

    public void setCankaohao(String cankaohao) {
        this.cankaohao = cankaohao;
    }

    public String getC2() {
        return c2;
    }

    public void setC2(String c2) {
        this.c2 = c2;
    }

    /**
     * Errorcode is a boxed Integer, so it stays null until set, and unboxing it into an int while
     * null throws NullPointerException.
     */
    public Integer getErrorcode() {
        return Errorcode;
    }
    public void setErrorcode(Integer errorcode) {
        Errorcode = errorcode;
    }

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getReturnMessage() {
        return returnMessage;
    }

    public void setReturnMessage(String returnMessage) {
        this.returnMessage = returnMessage;
    }
}
