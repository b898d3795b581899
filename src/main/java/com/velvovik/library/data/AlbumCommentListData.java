/*
 * Turns a response bundle, holding a JSON string under "response" and an HTTP-style status under
 * "code", into a comment list or error details. When the string is not valid JSON, create returns
 * null. A code of 200 fills the list from the "topic" array. Any other code fills the error code
 * and message from the same JSON. The list itself is reachable only through getList.
 */
package com.velvovik.library.data;

import android.os.Bundle;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlbumCommentListData extends BaseData {

    /**
     * JSON key of the array of comment objects.
     */
    public static final String KEY_LIST = "topic";
    private ArrayList<AlbumCommentData> list;

    public static AlbumCommentListData create(Bundle bundle) {
        AlbumCommentListData result = null;
        // Built up front but handed back only if the response parses, so a non-JSON response
        // yields null rather than an empty object.
        AlbumCommentListData commentListData = new AlbumCommentListData();
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(bundle.getString("response"));
        } catch (Exception e) {
        }
        if (jsonObject != null) {
            int code = bundle.getInt("code");
            commentListData.setCode(code);
            if (code == 200) {
                String count = jsonObject.optString("count");
                // The "count" field is stored through setKey as a string, "" when absent.
                commentListData.setKey(count);
                ArrayList<AlbumCommentData> list = new ArrayList<AlbumCommentData>();
                JSONArray array = jsonObject.optJSONArray(KEY_LIST);
                // The null check sits in the loop condition, so a response without "topic" still
                // gets an empty list.
                for (int i = 0; array != null && i < array.length(); i++) {
                    JSONObject element = array.optJSONObject(i);
                    AlbumCommentData albumCommentData = new AlbumCommentData();
                    String timeline = element.optString("timeline");
                    // The comment's "timeline" value serves as its id.
                    albumCommentData.setId(timeline);
                    String sender = element.optString("sender");
                    albumCommentData.setSender(sender);
                    String message = element.optString("message");
                    albumCommentData.setMessage(message);
                    String dateline = element.optString("dateline");
                    // dateline must be a numeric string; optString gives "" when it is absent, and
                    // Long.valueOf then throws NumberFormatException, which nothing here catches.
                    albumCommentData.setDateline(Long.valueOf(dateline));
                    list.add(albumCommentData);
                }
                commentListData.setList(list);
            } else
            {
                int error_code = jsonObject.optInt("error_code");
                commentListData.setErrorCode(error_code);
                String errorMsg = jsonObject.optString("error_msg");
                commentListData.setErrorMsg(errorMsg);
            }
            result = commentListData;
        }
        return result;
    }

    public ArrayList<AlbumCommentData> getList() {
        return list;
    }

    /**
     * Private, so only create fills the list; on a non-200 code getList returns null.
     */
    private void setList(ArrayList<AlbumCommentData> list) {
        this.list = list;
    }
}
