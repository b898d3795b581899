package com.velvovik.library.data;

import org.json.JSONObject;

/**
 * A share member of the side bar (the list parser only creates it; the entry is kept as sent)
 */
public class ShareMember {

    private final JSONObject json;

    private ShareMember(JSONObject json) {
        this.json = json;
    }

    public static ShareMember create(JSONObject json) {
        return json == null ? null : new ShareMember(json);
    }
}
