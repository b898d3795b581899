/*
 * Parses one share entry from JSON: a rights level, an add flag, a count, a rights name and
 * description, and nested lists of member contacts and groups. create fills every field and
 * replaces a missing or non-array members or groups key with an empty list, so objects built by
 * create never hold null lists. The two array getters flatten those lists into string arrays of
 * member emails and group ids for callers that need plain strings.
 */
package com.velvovik.library.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShareMemberData {

    private static final String KEY_RIGHTS = "rights";
    private static final String KEY_ADD_ENABLE = "add_enable";
    private static final String KEY_COUNT = "count";
    private static final String KEY_RIGHTS_NAME = "rights_name";
    private static final String KEY_RIGHTS_DESCRIPTION = "rights_description";
    private static final String KEY_MEMBERS = "members";
    private static final String KEY_GROUPS = "groups";
    /**
     * Raw value taken from JSON; getRights clamps it when read.
     */
    private int rights;
    private boolean addEnable;
    private int count;
    private String rightsName;
    private String rightsDescription;
    private ArrayList<ContactData> memberList;
    private ArrayList<GroupData> groupList;

    /**
     * Returns null only for a null argument; missing keys become 0, false or empty strings through
     * the opt calls.
     */
    public static ShareMemberData create(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        ShareMemberData data = new ShareMemberData();
        data.setRights(jsonObject.optInt(KEY_RIGHTS));
        // True only for the integer 1; 0, 2 or a missing key all give false.
        data.setAddEnable(jsonObject.optInt(KEY_ADD_ENABLE) == 1);
        data.setCount(jsonObject.optInt(KEY_COUNT));
        data.setRightsName(jsonObject.optString(KEY_RIGHTS_NAME));
        data.setRightsDescription(jsonObject.optString(KEY_RIGHTS_DESCRIPTION));

        JSONArray jsonArray = jsonObject.optJSONArray(KEY_MEMBERS);
        if (jsonArray != null) {
            ArrayList<ContactData> listData = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                // Elements for which ContactData.createShareMemeber returns null are skipped, so
                // the list may be shorter than the JSON array.
                ContactData contractData = ContactData.createShareMemeber(jsonArray.optJSONObject(i));
                if (contractData != null) {
                    listData.add(contractData);
                }
            }
            data.setMemberList(listData);
        } else {
            data.setMemberList(new ArrayList<ContactData>());
        }

        // Reuses the same local for the groups array; the members list has already been stored.
        jsonArray = jsonObject.optJSONArray(KEY_GROUPS);
        if (jsonArray != null) {
            ArrayList<GroupData> listData = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                GroupData groupData = GroupData.createShareGroupData(jsonArray.optJSONObject(i));
                if (groupData != null) {
                    listData.add(groupData);
                }
            }
            data.setGroupList(listData);
        } else {
            data.setGroupList(new ArrayList<GroupData>());
        }
        return data;
    }

    public int getRights() {
        // Values outside 0 to 2 fall back to 0; e.g. a stored 3 or -1 returns 0, while 2 returns
        // 2.
        if(rights < 0 || rights > 2){
            return 0;
        }
        return rights;
    }

    public boolean isAddEnable() {
        return addEnable;
    }

    public int getCount() {
        return count;
    }

    public String getRightsName() {
        return rightsName;
    }

    public String getRightsDescription() {
        return rightsDescription;
    }

    public ArrayList<ContactData> getMemberList() {
        return memberList;
    }

    public ArrayList<GroupData> getGroupList() {
        return groupList;
    }

    public void setRights(int rights) {
        this.rights = rights;
    }

    public void setAddEnable(boolean addEnable) {
        this.addEnable = addEnable;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setRightsName(String rightsName) {
        this.rightsName = rightsName;
    }

    public void setRightsDescription(String rightsDescription) {
        this.rightsDescription = rightsDescription;
    }

    public void setMemberList(ArrayList<ContactData> memberList) {
        this.memberList = memberList;
    }

    public void setGroupList(ArrayList<GroupData> groupList) {
        this.groupList = groupList;
    }

    public String[] getMemberEmailArray(){
        // Sized to the list, so a null or empty memberList yields a zero-length array rather than
        // null.
        String[] array = new String[memberList == null ? 0 : memberList.size()];
        if(memberList != null && memberList.size() > 0){
            for(int i = 0; i < memberList.size(); i++){
                array[i] = memberList.get(i).getEmail();
            }
        }
        return array;
    }

    public String[] getGroupiddArray(){
        String[] array = new String[groupList == null ? 0 : groupList.size()];
        if(groupList != null && groupList.size() > 0){
            for(int i = 0; i < groupList.size(); i++){
                // String concatenation converts each group id to its text form, keeping the order
                // of groupList.
                array[i] = groupList.get(i).getGroupId() + "";
            }
        }
        return array;
    }
}
