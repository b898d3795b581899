/*
 * Turns the result Bundle of an OAuth token request into an object holding the token pair or the
 * error fields. The Bundle is read by the keys "code" and "response".
 */
package com.velvovik.library.data;

import android.os.Bundle;

import org.json.JSONObject;

/**
 * OAuth token 应答: access_token, refresh_token; 失败时 error, error_description
 */
public class OauthData extends BaseData {

    private String token;
    private String refresh_token;
    private String error;
    private String errorDesc;

    /**
     * Returns null only when the "response" string cannot be parsed as a JSON object. An error
     * body that parses still yields an object, with the error fields filled.
     */
    public static OauthData create(Bundle bundle) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(bundle.getString("response"));
        } catch (Exception e) {
        }
        OauthData data = null;
        if (jsonObject != null) {
            data = new OauthData();
            data.setCode(bundle.getInt("code"));
            // optString gives "" for absent keys, so each string field is non-null once an object
            // is built. A failed grant therefore has an empty token, not a null one.
            data.token = jsonObject.optString("access_token");
            data.refresh_token = jsonObject.optString("refresh_token");
            data.error = jsonObject.optString("error");
            data.errorDesc = jsonObject.optString("error_description");
        }
        return data;
    }

    public String getToken() {
        return token;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public String getError() {
        return error;
    }

    public String getErrorDesc() {
        return errorDesc;
    }
}
