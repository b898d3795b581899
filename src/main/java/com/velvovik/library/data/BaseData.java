/*
 * Holds the result fields that server answers share: the HTTP code, the server's error code and
 * message, and a key. Subclasses fill these in from their create methods. The getters use
 * camel-case names over fields with snake-case names.
 */
package com.velvovik.library.data;

/**
 * 接口返回数据基类: HTTP 状态码和服务器错误信息
 */
public class BaseData {

    protected int code;
    /**
     * Stays 0 unless a parser or caller sets it.
     */
    protected int error_code;
    protected String error_msg;
    protected String key;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getErrorCode() {
        return error_code;
    }

    public void setErrorCode(int error_code) {
        this.error_code = error_code;
    }

    public String getErrorMsg() {
        return error_msg;
    }

    public void setErrorMsg(String error_msg) {
        this.error_msg = error_msg;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
