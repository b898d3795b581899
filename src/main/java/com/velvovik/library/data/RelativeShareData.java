package com.velvovik.library.data;

import org.json.JSONObject;

/**
 * A relative share entry (the list parser only creates it; the entry is kept as sent)
 */
public class RelativeShareData {

    private final JSONObject json;

    private RelativeShareData(JSONObject json) {
        this.json = json;
    }

    public static RelativeShareData create(JSONObject json) {
        return json == null ? null : new RelativeShareData(json);
    }
}
