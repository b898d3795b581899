/*
 * Parses a response Bundle into two lists of GroupAndMemberData: current members from the
 * "members" array and pending invites from the "invites" array. Members go through
 * GroupAndMemberData.create and invites through createInvite, and null results are skipped. The
 * status comes from the Bundle's "code" entry; any non-200 status stores the body's error code and
 * message instead.
 */
package com.velvovik.library.data;

import android.os.Bundle;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupAndMemberListData extends BaseData {

    public static final String KEY_MEMBERS = "members";
    public static final String KEY_INVITES = "invites";
    private ArrayList<GroupAndMemberData> list;
    private ArrayList<GroupAndMemberData> inviteList;

    public GroupAndMemberListData() {

    }

    /**
     * Returns null when the response text is not valid JSON.
     */
    public static GroupAndMemberListData create(Bundle bundle) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(bundle.getString("response"));
        } catch (Exception e) {
        }
        GroupAndMemberListData listData = null;
        if (jsonObject != null) {
            listData = new GroupAndMemberListData();
            int code = bundle.getInt("code");
            listData.setCode(code);

            if (code == 200) {
                try {
                    // isNull is true for a missing key or a JSON null, and either case gives an
                    // empty list. Any other non-array value makes getJSONArray throw.
                    JSONArray jsonArray = jsonObject.isNull(KEY_MEMBERS) ? null : jsonObject.getJSONArray(KEY_MEMBERS);
                    if (jsonArray != null) {
                        int size = jsonArray.length();
                        ArrayList<GroupAndMemberData> list = new ArrayList<GroupAndMemberData>();
                        for (int i = 0; i < size; i++) {
                            JSONObject object = jsonArray.optJSONObject(i);
                            GroupAndMemberData data = GroupAndMemberData.create(object);
                            if (data != null) {
                                list.add(data);
                            }
                        }
                        listData.setList(list);
                    } else {
                        listData.setList(new ArrayList<GroupAndMemberData>());
                    }

                    // Invites are parsed only after the members block completes, so this order
                    // decides which lists survive an exception.
                    JSONArray inviteArray = jsonObject.isNull(KEY_INVITES) ? null : jsonObject.getJSONArray(KEY_INVITES);
                    if (inviteArray != null) {
                        int size = inviteArray.length();
                        ArrayList<GroupAndMemberData> inviteList = new ArrayList<GroupAndMemberData>();
                        for (int j = 0; j < size; j++) {
                            JSONObject object = inviteArray.optJSONObject(j);
                            GroupAndMemberData memberData = GroupAndMemberData.createInvite(object);
                            if (memberData != null) {
                                inviteList.add(memberData);
                            }
                        }
                        listData.setInviteList(inviteList);
                    } else {
                        listData.setInviteList(new ArrayList<GroupAndMemberData>());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                listData.setErrorCode(jsonObject.optInt("error_code"));
                listData.setErrorMsg(jsonObject.optString("error_msg"));
            }
        }
        return listData;
    }

    public ArrayList<GroupAndMemberData> getInviteList() {
        return inviteList;
    }

    public ArrayList<GroupAndMemberData> getList() {
        return list;
    }

    public void setInviteList(ArrayList<GroupAndMemberData> inviteList) {
        this.inviteList = inviteList;
    }

    public void setList(ArrayList<GroupAndMemberData> list) {
        this.list = list;
    }

}
