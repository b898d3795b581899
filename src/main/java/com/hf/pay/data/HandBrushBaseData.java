/*
 * Turns a network result Bundle into a flat status object. obtainBaseInfo reads an int "code" from
 * the Bundle, parses the Bundle's "response" string as JSON, and copies the status fields and
 * content into the given instance; on failure it also copies an error code and message. create
 * runs that on a fresh base instance, while subclasses can pass their own instance to
 * obtainBaseInfo and get it back with its own type. A response string that cannot be parsed makes
 * both methods return null.
 */
package com.hf.pay.data;

import android.os.Bundle;

import org.json.JSONObject;

public class HandBrushBaseData {

    //=================================基类平级=======================================
    protected static final String KEY_ERRORMSG = "message";
    protected static final String KEY_RESPONSE = "response";
    protected static final String KEY_CONTENT = "content";
    //=================================response -->基类结构=======================================
    protected static final String KEY_SUCCESS = "success";
    protected static final String KEY_LEVEL = "level";
    protected static final String KEY_TAKE_TIME = "takeTime";
    protected static final String KEY_REQUESTID = "requestId";
    protected static final String KEY_CODE = "code";
    /**
     * KEY_MESSAGE holds the same key as KEY_ERRORMSG, so both read the one "message" entry.
     */
    protected static final String KEY_MESSAGE = "message";
    //基类
    protected boolean success;//成功true,失败false
    protected String level;
    protected String requestId;
    protected int takeTime;
    /**
     * responseCode comes from the JSON "code", while code comes from the Bundle's own "code"
     * entry, so the two can differ.
     */
    protected int responseCode;
    protected int code;
    protected String message;
    protected String error_msg;
    protected int error_code;

    // 网络请求返回的 response中的内容
    private String content;

    public HandBrushBaseData() {

    }

    /**
     * Returns null when the response string cannot be parsed as JSON; otherwise it returns the
     * filled instance whether or not the call succeeded.
     */
    public static HandBrushBaseData create(Bundle result) {
        HandBrushBaseData handBrushBaseData = new HandBrushBaseData();
        handBrushBaseData = obtainBaseInfo(result, handBrushBaseData);
        if (handBrushBaseData == null) {
            return null;
        } else {
            if (handBrushBaseData.isSuccess()) {
                handBrushBaseData.getContent();
            }
        }
        return handBrushBaseData;
    }

    /**
     * Fills and returns t, or returns null when the "response" entry cannot be parsed; in that
     * case t is left partly set, with code already written, and any exception from parsing is
     * swallowed.
     */
    public static <T extends HandBrushBaseData> T obtainBaseInfo(Bundle result, T t) {
        t.setCode(result.getInt(KEY_CODE));
        //解析response
        JSONObject response = null;
        try {
            response = new JSONObject(result.getString(KEY_RESPONSE));
        } catch (Exception e) {
        }
        if (response == null) return null;
        // The opt getters return defaults for absent keys (false, "" or 0), so a response with no
        // "success" key takes the failure path with error_code 0.
        t.setSuccess(response.optBoolean(KEY_SUCCESS));
        t.setLevel(response.optString(KEY_LEVEL));
        t.setTakeTime(response.optInt(KEY_TAKE_TIME));
        t.setRequestId(response.optString(KEY_REQUESTID));
        t.setResponseCode(response.optInt(KEY_CODE));
        t.setMessage(response.optString(KEY_MESSAGE));
        t.setContent(response.optString(KEY_CONTENT));
        // On failure the JSON code and message are also copied to the error fields. For example,
        // {"success":false,"code":503,"message":"x"} gives error_code 503, and the message is then
        // replaced by the fixed server-error text because 503 >= 500.
        if (!t.isSuccess()) {
            t.setError_code(response.optInt(KEY_CODE));
            t.setError_msg(response.optString(KEY_MESSAGE));
            if (t.getError_code() >= 500) {
                t.setError_msg("服务器异常!");
            }
        }
        return t;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getError_code() {
        return error_code;
    }

    public void setError_code(int error_code) {
        this.error_code = error_code;
    }

    public String getError_msg() {
        return error_msg;
    }

    public void setError_msg(String error_msg) {
        this.error_msg = error_msg;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getTakeTime() {
        return takeTime;
    }

    public void setTakeTime(int takeTime) {
        this.takeTime = takeTime;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

}
