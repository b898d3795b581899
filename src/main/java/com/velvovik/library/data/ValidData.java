package com.velvovik.library.data;

import org.json.JSONObject;

/**
 * A valid-list entry (the list parser only creates it; the entry is kept as sent)
 */
public class ValidData {

    private final JSONObject json;

    private ValidData(JSONObject json) {
        this.json = json;
    }

    public static ValidData create(JSONObject json) {
        return json == null ? null : new ValidData(json);
    }
}
