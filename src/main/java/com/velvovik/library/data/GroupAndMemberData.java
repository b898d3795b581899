package com.velvovik.library.data;

import org.json.JSONObject;

/**
 * A group member or an invitation (the list parser only creates it; the entry is kept as sent)
 */
public class GroupAndMemberData {

    private final JSONObject json;
    private final boolean invite;

    private GroupAndMemberData(JSONObject json, boolean invite) {
        this.json = json;
        this.invite = invite;
    }

    public static GroupAndMemberData create(JSONObject json) {
        return json == null ? null : new GroupAndMemberData(json, false);
    }

    public static GroupAndMemberData createInvite(JSONObject json) {
        return json == null ? null : new GroupAndMemberData(json, true);
    }
}
