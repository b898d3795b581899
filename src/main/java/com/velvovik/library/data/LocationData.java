package com.velvovik.library.data;

import org.json.JSONObject;

/**
 * A location entry (the list parser only creates it; the entry is kept as sent)
 */
public class LocationData {

    private final JSONObject json;

    private LocationData(JSONObject json) {
        this.json = json;
    }

    public static LocationData create(JSONObject json) {
        return json == null ? null : new LocationData(json);
    }
}
