package com.velvovik.library.data;

import org.json.JSONObject;

/**
 * A server entry (the list parser only creates it; the entry is kept as sent)
 */
public class ServerData {

    private final JSONObject json;

    private ServerData(JSONObject json) {
        this.json = json;
    }

    public static ServerData create(JSONObject json) {
        return json == null ? null : new ServerData(json);
    }
}
