package com.velvovik.library.data;

import org.json.JSONObject;

/**
 * A history entry of the side bar (the list parser only creates it; the entry is kept as sent)
 */
public class HistoryData {

    private final JSONObject json;

    private HistoryData(JSONObject json) {
        this.json = json;
    }

    public static HistoryData create(JSONObject json) {
        return json == null ? null : new HistoryData(json);
    }
}
