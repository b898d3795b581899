package com.velvovik.library.data;

import org.json.JSONObject;

/**
 * A contact group, or a group a file is shared with
 */
public class GroupData {

    private final JSONObject json;

    private GroupData(JSONObject json) {
        this.json = json;
    }

    public static GroupData create(JSONObject json) {
        return json == null ? null : new GroupData(json);
    }

    public static GroupData createShareGroupData(JSONObject json) {
        return create(json);
    }

    public int getGroupId() {
        return json.optInt("group_id");
    }
}
