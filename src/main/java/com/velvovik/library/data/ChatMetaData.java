/*
 * Describes the file attached to a chat message: mount id, path, hashes, size, version and a
 * directory flag. It can be built from JSON through create or the full constructor, and sent
 * between Android components as a Parcelable. toJsonString serialises it with Gson, and
 * getThumbSmall builds a thumbnail URL. createFromParcel must read the fields in the exact order
 * writeToParcel writes them.
 */
package com.velvovik.library.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.velvovik.library.AppConfig;
import com.google.gson.Gson;

import org.json.JSONObject;

public class ChatMetaData implements Parcelable {
    public static final String META_DATA_TYPE_FILE = "file";
    public static final String META_DATA_TYPE_IMAGE = "image";
    public static final String META_DATA_TYPE_AUDIO = "audio";
    public static final String META_DATA_TYPE_VIDEO = "video";
    public static final String META_DATA_TYPE_TEXT = "text";

    /**
     * JSON keys read by create. Each string equals the matching field name, so Gson output from
     * toJsonString uses the same keys.
     */
    private static final String KEY_MOUNT_ID = "mount_id";
    private static final String KEY_FULLPATH = "fullpath";
    private static final String KEY_FILEHASH = "filehash";
    private static final String KEY_HASH = "hash";
    private static final String KEY_FILESIZE = "filesize";
    private static final String KEY_VERSION = "version";
    private static final String KEY_DIR = "dir";

    private int mount_id;
    private String fullpath;
    private String filehash;
    private String hash;
    private long filesize;
    private String version;
    /**
     * getFullpath treats the value 1 as a directory and appends a trailing slash.
     */
    private int dir;

    public ChatMetaData() {

    }

    public ChatMetaData(int mount_id, String fullpath, String filehash, String hash, long filesize, String version, int dir) {
        this.mount_id = mount_id;
        this.fullpath = fullpath;
        this.filehash = filehash;
        this.hash = hash;
        this.filesize = filesize;
        this.version = version;
        this.dir = dir;
    }

    /**
     * Returns null for null input. Absent keys become "" for strings and 0 for numbers through the
     * opt getters.
     */
    public static ChatMetaData create(JSONObject jsonObject) {
        if (jsonObject == null) return null;
        ChatMetaData chatMetaData = new ChatMetaData();
        String filehash = jsonObject.optString(KEY_FILEHASH);
        chatMetaData.setFilehash(filehash);
        int mount_id = jsonObject.optInt(KEY_MOUNT_ID);
        chatMetaData.setMount_id(mount_id);
        String hash = jsonObject.optString(KEY_HASH);
        chatMetaData.setHash(hash);
        long filesize = jsonObject.optLong(KEY_FILESIZE);
        chatMetaData.setFilesize(filesize);
        String version = jsonObject.optString(KEY_VERSION);
        chatMetaData.setVersion(version);
        String fullpath = jsonObject.optString(KEY_FULLPATH);
        chatMetaData.setFullpath(fullpath);
        int dir = jsonObject.optInt(KEY_DIR);
        chatMetaData.setDir(dir);
        return chatMetaData;
    }

    public int getDir() {
        return dir;
    }

    public void setDir(int dir) {
        this.dir = dir;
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

    /**
     * Reads int, three strings, long, string, int, the same sequence writeToParcel writes.
     * Reordering either side alone misaligns every later field.
     */
    public static final Parcelable.Creator<ChatMetaData> CREATOR = new Parcelable.Creator<ChatMetaData>() {
        public ChatMetaData createFromParcel(Parcel in) {
            ChatMetaData chatMetaData = new ChatMetaData();
            chatMetaData.mount_id = in.readInt();
            chatMetaData.fullpath = in.readString();
            chatMetaData.filehash = in.readString();
            chatMetaData.hash = in.readString();
            chatMetaData.filesize = in.readLong();
            chatMetaData.version = in.readString();
            chatMetaData.dir = in.readInt();
            return chatMetaData;
        }

        public ChatMetaData[] newArray(int size) {
            return new ChatMetaData[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written to the parcel.
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mount_id);
        dest.writeString(fullpath);
        dest.writeString(filehash);
        dest.writeString(hash);
        dest.writeLong(filesize);
        dest.writeString(version);
        dest.writeInt(dir);
    }

    public String toJsonString() {
        // Gson writes instance fields under their own names and leaves out static fields such as
        // CREATOR. It emits the stored fullpath, not the slash-appended form from getFullpath.
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    public int getMount_id() {
        return mount_id;
    }

    public void setMount_id(int mount_id) {
        this.mount_id = mount_id;
    }

    public String getFullpath() {
        String fullpath = this.fullpath;
        // Only when dir is 1 a slash is added if missing: "docs" becomes "docs/", while "docs/" is
        // returned unchanged.
        if (dir == 1) fullpath = this.fullpath + (this.fullpath.endsWith("/") ? "" : "/");
        return fullpath;
    }

    public void setFullpath(String fullpath) {
        this.fullpath = fullpath;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getThumbSmall() {
        // Supplies hash first and filehash second, so the placeholders in AppConfig.thumbUrlFormat
        // must expect that order.
        return String.format(AppConfig.thumbUrlFormat, hash, filehash);
    }
}
