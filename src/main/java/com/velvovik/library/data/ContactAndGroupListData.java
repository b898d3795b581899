/*
 * Parses one server response into three lists: groups, contacts and organization members, each
 * built element by element through that type's own create method. A Bundle supplies the status
 * code and the response JSON text. A 200 code fills all three lists, while any other code stores
 * error_code and error_msg instead. A response that doesn't parse as a JSON object yields null.
 */
package com.velvovik.library.data;

import android.os.Bundle;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 联系人、群组与成员列表数据
 */
public class ContactAndGroupListData extends BaseData {
    private final static String KEY_CONTACT_LIST = "contacts";
    private final static String KEY_GROUP_LIST = "groups";
    private final static String KEY_ORG_LIST = "org_members";

    private ArrayList<ContactData> contactList;
    private ArrayList<GroupData> groupList;
    private ArrayList<MemberData> memberList;

    public static ContactAndGroupListData create(Bundle bundle) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(bundle.getString("response"));
        } catch (Exception e) {

        }

        // Returns null before the code is read, so no status or error details survive a parse
        // failure.
        if (jsonObject == null) {
            return null;
        }

        ContactAndGroupListData data = new ContactAndGroupListData();

        int code = bundle.getInt("code");

        data.setCode(code);

        // Each of the three arrays is handled on its own, and a missing array becomes an empty
        // list, so on success none of the getters returns null.
        if (code == 200) {// 数据无异常
            JSONArray groupJsonArray = jsonObject.optJSONArray(KEY_GROUP_LIST);

            if (groupJsonArray != null) {
                ArrayList<GroupData> groupList = new ArrayList<GroupData>();

                for (int i = 0; i < groupJsonArray.length(); i++) {
                    GroupData groupData = GroupData.create(groupJsonArray.optJSONObject(i));
                    // Elements for which GroupData.create returns null are dropped, so the list
                    // can be shorter than the JSON array; contacts and members follow the same
                    // rule.
                    if (groupData != null) {
                        groupList.add(groupData);
                    }
                }
                data.setGroupList(groupList);
            } else {
                data.setGroupList(new ArrayList<GroupData>());
            }

            JSONArray contactJsonArray = jsonObject.optJSONArray(KEY_CONTACT_LIST);
            if (contactJsonArray != null) {
                ArrayList<ContactData> contactList = new ArrayList<ContactData>();
                for (int i = 0; i < contactJsonArray.length(); i++) {
                    ContactData contactData = ContactData.create(contactJsonArray.optJSONObject(i));
                    if (contactData != null) {
                        contactList.add(contactData);
                    }
                }
                data.setContactList(contactList);
            } else {
                data.setContactList(new ArrayList<ContactData>());
            }

            JSONArray memberListArray = jsonObject.optJSONArray(KEY_ORG_LIST);
            if (memberListArray != null) {
                ArrayList<MemberData> orgMemberList = new ArrayList<MemberData>();
                for (int i = 0; i < memberListArray.length(); i++) {
                    MemberData memberData = MemberData.create(memberListArray.optJSONObject(i));
                    if (memberData != null) {
                        orgMemberList.add(memberData);
                    }
                }
                data.setMemberList(orgMemberList);
            } else {
                data.setMemberList(new ArrayList<MemberData>());
            }
        } else {// 数据异常
            // The lists are left unset on this path, so their getters return null after an error
            // response.
            data.setErrorCode(jsonObject.optInt("error_code"));
            data.setErrorMsg(jsonObject.optString("error_msg"));
        }
        return data;
    }


    /**
     * Null after an error response; otherwise a list, possibly empty.
     */
    public ArrayList<ContactData> getContactList() {
        return contactList;
    }

    public ArrayList<GroupData> getGroupList() {
        return groupList;
    }

    public ArrayList<MemberData> getMemberList() {
        return memberList;
    }

    public void setContactList(ArrayList<ContactData> contactList) {
        this.contactList = contactList;
    }

    public void setGroupList(ArrayList<GroupData> groupList) {
        this.groupList = groupList;
    }

    public void setMemberList(ArrayList<MemberData> memberList) {
        this.memberList = memberList;
    }
}
