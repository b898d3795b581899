/*
 * Wraps the server's JSON object for a contact and reads fields from it only when asked.
 * createShareMemeber builds exactly the same wrapper as create.
 */
package com.velvovik.library.data;

import org.json.JSONObject;

/**
 * A contact, or a member of a share
 */
public class ContactData {

    private final JSONObject json;

    private ContactData(JSONObject json) {
        this.json = json;
    }

    public static ContactData create(JSONObject json) {
        return json == null ? null : new ContactData(json);
    }

    public static ContactData createShareMemeber(JSONObject json) {
        return create(json);
    }

    public String getEmail() {
        // Returns an empty string when the object has no "email" key.
        return json.optString("email");
    }
}
