/*
 * Parses the server's answer to a request that creates a file or folder. The caller supplies the
 * mount id and full path, because the answer does not carry them. Unlike FileData.create, the HTTP
 * code is stored exactly as received. The state, server, hash and error fields are read whatever
 * that code is.
 */
package com.velvovik.library.data;

import android.os.Bundle;

import org.json.JSONObject;

/**
 * 创建文件/文件夹的应答: state (1 = 无需上传), server (上传服务器), hash (路径 hash)
 */
public class FileOperationData extends BaseData {

    private int mountId;
    private String fullPath;
    private int state;
    private String server;
    private String hash;

    public static FileOperationData create(Bundle bundle, int mountId, String fullPath) {
        JSONObject jsonObject = null;
        // A missing or non-JSON response is caught here, and the method then returns null.
        try {
            jsonObject = new JSONObject(bundle.getString("response"));
        } catch (Exception e) {
        }
        FileOperationData data = null;
        if (jsonObject != null) {
            data = new FileOperationData();
            data.mountId = mountId;
            data.fullPath = fullPath;
            // The code is not replaced by error_code on failure, so a caller must compare it and
            // getErrorCode separately.
            data.setCode(bundle.getInt("code"));
            data.state = jsonObject.optInt("state");
            data.server = jsonObject.optString("server");
            data.hash = jsonObject.optString("hash");
            data.setErrorCode(jsonObject.optInt("error_code"));
            data.setErrorMsg(jsonObject.optString("error_msg"));
        }
        return data;
    }

    /**
     * Returns the same value as getErrorMsg.
     */
    public String getErrnoMsg() {
        return error_msg;
    }

    public int getState() {
        return state;
    }

    public String getServer() {
        return server;
    }

    public String getHash() {
        return hash;
    }
}
