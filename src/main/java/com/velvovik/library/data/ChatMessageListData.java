/*
 * Turns a chat response bundle whose "response" is a top-level JSON array into ChatMessageData
 * items. The code is checked before any parsing. With 200, the list is always set, empty if the
 * array fails to parse. Any other code gives an object holding only the code, with a null list.
 * create never returns null and reads no error fields.
 */
package com.velvovik.library.data;

import android.os.Bundle;

import java.util.ArrayList;

import org.json.JSONArray;

public class ChatMessageListData extends BaseData {

    private ArrayList<ChatMessageData> list;

    public static ChatMessageListData create(Bundle bundle) {
        ChatMessageListData result;
        int code = bundle.getInt("code");

        if (code == 200) {
            JSONArray jsonArray = null;
            try {
                // A parse failure is swallowed, leaving jsonArray null, which the branch below
                // turns into an empty list.
                jsonArray = new JSONArray(bundle.getString("response"));
            } catch (Exception e) {
            }
            result = new ChatMessageListData();
            if (jsonArray != null) {
                ArrayList<ChatMessageData> list = new ArrayList<ChatMessageData>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    ChatMessageData data = ChatMessageData.create(jsonArray.optJSONObject(i));
                    // Entries for which ChatMessageData.create returns null are dropped, so the
                    // list can be shorter than the array.
                    if (data != null) {
                        list.add(data);
                    }
                }
                result.setList(list);
            } else {
                result.setList(new ArrayList<ChatMessageData>());
            }
            result.setCode(code);
        } else {
            // No list is set here, so getList returns null for non-200 codes.
            result = new ChatMessageListData();
            result.setCode(code);
        }

        return result;
    }

    public ArrayList<ChatMessageData> getList() {
        return list;
    }

    public void setList(ArrayList<ChatMessageData> list) {
        this.list = list;
    }
}
