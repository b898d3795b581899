package com.velvovik.library.data;

import org.json.JSONObject;

/**
 * A mount's property object (the list parser only creates it; the entry is kept as sent)
 */
public class MountPropertyData {

    private final JSONObject json;

    private MountPropertyData(JSONObject json) {
        this.json = json;
    }

    public static MountPropertyData create(JSONObject json) {
        return json == null ? null : new MountPropertyData(json);
    }
}
