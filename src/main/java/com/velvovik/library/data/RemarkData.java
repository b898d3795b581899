package com.velvovik.library.data;

import org.json.JSONObject;

/**
 * A remark entry of the side bar (the list parser only creates it; the entry is kept as sent)
 */
public class RemarkData {

    private final JSONObject json;

    private RemarkData(JSONObject json) {
        this.json = json;
    }

    public static RemarkData create(JSONObject json) {
        return json == null ? null : new RemarkData(json);
    }
}
