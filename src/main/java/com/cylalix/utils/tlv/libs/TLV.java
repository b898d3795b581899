/*
 * Holds one tag-length-value item as a plain mutable bean with a string tag, an int length and a
 * byte array. len is stored on its own and is never checked against data's length. setData keeps
 * the caller's array itself, not a copy.
 */
package com.cylalix.utils.tlv.libs;

public class TLV {
    private String tag;
    private int len;
    private byte[] data;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getLen() {
        return len;
    }

    public void setLen(int len) {
        this.len = len;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
