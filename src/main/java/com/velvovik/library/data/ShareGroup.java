package com.velvovik.library.data;

import org.json.JSONObject;

/**
 * A share group of the side bar (the list parser only creates it; the entry is kept as sent)
 */
public class ShareGroup {

    private final JSONObject json;

    private ShareGroup(JSONObject json) {
        this.json = json;
    }

    public static ShareGroup create(JSONObject json) {
        return json == null ? null : new ShareGroup(json);
    }
}
