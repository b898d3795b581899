/*
 * Parses the server's answer about a cloud file, from either of two sources. One is a Bundle that
 * carries the raw "response" text and the HTTP "code". The other is a JSON object for a single
 * file. A parent path can be attached to the result. The sync flag, file URI and photo dateline
 * never come from JSON; callers set them afterwards.
 */
package com.velvovik.library.data;

import android.os.Bundle;

import org.json.JSONObject;

/**
 * 云端文件信息
 */
public class FileData extends BaseData {

    private int mountId;
    /**
     * The parent folder's path. It is set only by create(JSONObject, String) or setUpFullpath, so
     * a file parsed without a parent path keeps null here.
     */
    private String upFullpath;
    private String filename;
    private String fullpath;
    private String filehash;
    private long filesize;
    private int dir;
    private String version;
    private String uuidHash;
    private boolean sync;
    private String fileUri;
    private long photoDateline;

    /**
     * On HTTP 200 every file field is parsed. On any other code the result is an empty FileData
     * that carries only the error fields. For example, code 404 with {"error_code":40402} gives
     * getCode 40402, while code 500 with a body that has no error_code gives getCode 500 and
     * getErrorCode 0.
     */
    public static FileData create(Bundle bundle) {
        JSONObject jsonObject = null;
        try {
            // A missing or non-JSON response is caught here and leaves jsonObject null, so the
            // method returns null instead of throwing.
            jsonObject = new JSONObject(bundle.getString("response"));
        } catch (Exception e) {
        }
        FileData data = null;
        if (jsonObject != null) {
            int code = bundle.getInt("code");
            data = code == 200 ? create(jsonObject) : new FileData();
            // 失败时 code 为服务器的 error_code (如 40402 文件不存在)
            data.setCode(code == 200 ? code : jsonObject.optInt("error_code", code));
            data.setErrorCode(jsonObject.optInt("error_code"));
            data.setErrorMsg(jsonObject.optString("error_msg"));
        }
        return data;
    }

    /**
     * Fills eight fields with opt getters, so a missing key gives "" or 0. The JSON key "uuidhash"
     * is stored in uuidHash.
     */
    public static FileData create(JSONObject object) {
        if (object == null) {
            return null;
        }
        FileData data = new FileData();
        data.mountId = object.optInt("mount_id");
        data.fullpath = object.optString("fullpath");
        data.filename = object.optString("filename");
        data.filehash = object.optString("filehash");
        data.filesize = object.optLong("filesize");
        data.dir = object.optInt("dir");
        data.version = object.optString("version");
        data.uuidHash = object.optString("uuidhash");
        return data;
    }

    /**
     * Returns null for a null object; otherwise the result is the same as create(object) with
     * upFullpath set to parentPath.
     */
    public static FileData create(JSONObject object, String parentPath) {
        FileData data = create(object);
        if (data != null) {
            data.upFullpath = parentPath;
        }
        return data;
    }

    public int getMountId() {
        return mountId;
    }

    public void setMountId(int mountId) {
        this.mountId = mountId;
    }

    public String getUpFullpath() {
        return upFullpath;
    }

    public void setUpFullpath(String upFullpath) {
        this.upFullpath = upFullpath;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getFullpath() {
        return fullpath;
    }

    public void setFullpath(String fullpath) {
        this.fullpath = fullpath;
    }

    public String getFilehash() {
        return filehash;
    }

    public void setFilehash(String filehash) {
        this.filehash = filehash;
    }

    public long getFilesize() {
        return filesize;
    }

    public void setFilesize(long filesize) {
        this.filesize = filesize;
    }

    public int getDir() {
        return dir;
    }

    public String getVersion() {
        return version;
    }

    public String getUuidHash() {
        return uuidHash;
    }

    public boolean isSync() {
        return sync;
    }

    public void setSync(boolean sync) {
        this.sync = sync;
    }

    public String getFileUri() {
        return fileUri;
    }

    public void setFileUri(String fileUri) {
        this.fileUri = fileUri;
    }

    public long getPhotoDateline() {
        return photoDateline;
    }

    public void setPhotoDateline(long photoDateline) {
        this.photoDateline = photoDateline;
    }
}
