/*
 * A mutable record of one file shown in the album. It holds the sender and receiver, the dateline,
 * the file hash and uuid hash, the refer and search id values, the cipher type, the comment count
 * and the avatar. Every field has a setter, but only sender and dateline have getters.
 */
package com.velvovik.library.data;

/**
 * A file shown in the album
 */
public class AlbumShowData {

    private String sender;
    private String receiver;
    private long dateline;
    private String filehash;
    private String uuidHash;
    private String refer;
    private String searchId;
    /**
     * This is an int code taken as it is given; this class does not check its range.
     */
    private int cipherType;
    private int commentCount;
    private String avatar;

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public long getDateline() {
        return dateline;
    }

    public void setDateline(long dateline) {
        this.dateline = dateline;
    }

    public void setFilehash(String filehash) {
        this.filehash = filehash;
    }

    public void setUuidHash(String uuidHash) {
        this.uuidHash = uuidHash;
    }

    public void setRefer(String refer) {
        this.refer = refer;
    }

    public void setSearchId(String searchId) {
        this.searchId = searchId;
    }

    public void setCipherType(int cipherType) {
        this.cipherType = cipherType;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
