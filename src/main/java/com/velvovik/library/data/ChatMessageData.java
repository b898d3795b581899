/*
 * Holds one chat message. create copies seven fields from a JSON object, and the setters let a
 * caller build a message field by field. Each value is read with the opt getters, so a missing key
 * gives an empty string or 0 instead of an exception. A null object gives a null message.
 */
package com.velvovik.library.data;

import org.json.JSONObject;

/**
 * A chat message; a file upload is sent as a "file" message carrying the file's meta data
 */
public class ChatMessageData {

    /**
     * The field is spelled "meteData", but it is filled from the JSON key "metadata".
     */
    private String meteData;
    private int status;
    private long time;
    private String type;
    private String receiver;
    private String sender;
    private String content;

    /**
     * Keys are read one at a time with no check between them. For example,
     * {"type":"file","time":5} gives type "file", time 5, status 0, and empty strings for the
     * rest.
     */
    public static ChatMessageData create(JSONObject json) {
        if (json == null) {
            return null;
        }
        ChatMessageData data = new ChatMessageData();
        data.meteData = json.optString("metadata");
        data.status = json.optInt("status");
        data.time = json.optLong("time");
        data.type = json.optString("type");
        data.receiver = json.optString("receiver");
        data.sender = json.optString("sender");
        data.content = json.optString("content");
        return data;
    }

    public void setMeteData(String meteData) {
        this.meteData = meteData;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
