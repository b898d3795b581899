package com.velvovik.library.data;

import org.json.JSONObject;

/**
 * An organisation member (the list parser only creates it; the entry is kept as sent)
 */
public class MemberData {

    private final JSONObject json;

    private MemberData(JSONObject json) {
        this.json = json;
    }

    public static MemberData create(JSONObject json) {
        return json == null ? null : new MemberData(json);
    }
}
