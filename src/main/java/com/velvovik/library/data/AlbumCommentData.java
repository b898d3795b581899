/*
 * Holds one album comment: its id, sender, message text and dateline. Each value is filled in
 * through its own setter, and nothing is read back in this class.
 */
package com.velvovik.library.data;

/**
 * A comment on an album entry
 */
public class AlbumCommentData {

    private String id;
    private String sender;
    private String message;
    private long dateline;

    public void setId(String id) {
        this.id = id;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setDateline(long dateline) {
        this.dateline = dateline;
    }
}
