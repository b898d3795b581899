/*
 * Parses one side-panel response Bundle into five lists: share groups, share members, history,
 * remarks and reminder members. create first requires the response to parse as a JSON object,
 * returning null otherwise, then on code 200 hands that object to five private helpers that each
 * read one array key. On any other code it copies error_code and error_msg instead and leaves all
 * five lists null. The helpers share one pattern: a missing or non-array key yields an empty list,
 * and elements the item factory maps to null are dropped.
 */
package com.velvovik.library.data;

import android.os.Bundle;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SideBarDataList extends BaseData {

    private static final String KEY_SHARE_GROUPS = "share_groups";
    private static final String KEY_SHARE_MEMBERS = "share_members";
    private static final String KEY_HISTORY = "history";
    private static final String KEY_REMARK = "remark";
    private static final String KEY_REMIND_MEMBERS = "remind_members";

    private ArrayList<ShareGroup> shareGroupList;
    private ArrayList<ShareMember> shareMemberList;
    private ArrayList<HistoryData> historyList;
    private ArrayList<RemarkData> remarkList;
    private ArrayList<RemindData> remindList;

    public SideBarDataList() {

    }


    public static SideBarDataList create(Bundle bundle) {
        SideBarDataList data = new SideBarDataList();
        int code = bundle.getInt("code");
        // The code is recorded before parsing, yet a null return below discards the whole object.
        data.setCode(code);

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(bundle.getString("response"));
        } catch (Exception e) {
        }

        // Applies to both branches: an error response that is not a JSON object also returns null
        // rather than an object carrying the code.
        if (jsonObject == null) {
            return null;
        }

        // Each helper reads a separate key of the same object, so their call order does not affect
        // the result.
        if (code == 200) {
            data.setShareGroupList(createShareGroup(jsonObject));
            data.setShareMemberList(createShareMember(jsonObject));
            data.setHistoryList(createHistory(jsonObject));
            data.setRemarkList(createRemark(jsonObject));
            data.setRemindList(createRemind(jsonObject));
        } else {
            data.setErrorCode(jsonObject.optInt("error_code"));
            data.setErrorMsg(jsonObject.optString("error_msg"));
        }

        return data;
    }


    /**
     * Both branches build a new list, so the result is never null; e.g. no "share_groups" key
     * gives an empty list, and an array of three items where one maps to null gives two.
     */
    private static ArrayList<ShareGroup> createShareGroup(JSONObject jsonObject) {
        ArrayList<ShareGroup> list;
        JSONArray temp = jsonObject.optJSONArray(KEY_SHARE_GROUPS);
        if (temp != null) {
            list = new ArrayList<>();
            for (int i = 0; i < temp.length(); i++) {
                ShareGroup data = ShareGroup.create(temp.optJSONObject(i));
                if (data != null) {
                    list.add(data);
                }
            }
        } else {
            list = new ArrayList<>();
        }

        return list;
    }

    /**
     * Same pattern as createShareGroup, applied to the "share_members" array through
     * ShareMember.create.
     */
    private static ArrayList<ShareMember> createShareMember(JSONObject jsonObject) {
        ArrayList<ShareMember> list;
        JSONArray temp = jsonObject.optJSONArray(KEY_SHARE_MEMBERS);
        if (temp != null) {
            list = new ArrayList<>();
            for (int i = 0; i < temp.length(); i++) {
                ShareMember data = ShareMember.create(temp.optJSONObject(i));
                if (data != null) {
                    list.add(data);
                }
            }
        } else {
            list = new ArrayList<>();
        }

        return list;
    }

    /**
     * Reads the "history" array through HistoryData.create; a missing key yields an empty list.
     */
    private static ArrayList<HistoryData> createHistory(JSONObject jsonObject) {
        ArrayList<HistoryData> list;
        JSONArray temp = jsonObject.optJSONArray(KEY_HISTORY);
        if (temp != null) {
            list = new ArrayList<>();
            for (int i = 0; i < temp.length(); i++) {
                HistoryData data = HistoryData.create(temp.optJSONObject(i));
                if (data != null) {
                    list.add(data);
                }
            }
        } else {
            list = new ArrayList<>();
        }

        return list;
    }

    /**
     * Reads the "remark" array through RemarkData.create; entries mapped to null are skipped.
     */
    private static ArrayList<RemarkData> createRemark(JSONObject jsonObject) {
        ArrayList<RemarkData> list;
        JSONArray temp = jsonObject.optJSONArray(KEY_REMARK);
        if (temp != null) {
            list = new ArrayList<>();
            for (int i = 0; i < temp.length(); i++) {
                RemarkData data = RemarkData.create(temp.optJSONObject(i));
                if (data != null) {
                    list.add(data);
                }
            }
        } else {
            list = new ArrayList<>();
        }

        return list;
    }

    /**
     * Reads "remind_members" through RemindData.create, which returns a new object for each object
     * element, with selection off.
     */
    private static ArrayList<RemindData> createRemind(JSONObject jsonObject) {
        ArrayList<RemindData> list;
        JSONArray temp = jsonObject.optJSONArray(KEY_REMIND_MEMBERS);
        if (temp != null) {
            list = new ArrayList<>();
            for (int i = 0; i < temp.length(); i++) {
                RemindData data = RemindData.create(temp.optJSONObject(i));
                if (data != null) {
                    list.add(data);
                }
            }
        } else {
            list = new ArrayList<>();
        }

        return list;
    }

    /**
     * The list getters return null until create fills them on code 200; after that each list is
     * non-null, possibly empty.
     */
    public ArrayList<ShareGroup> getShareGroupList() {
        return shareGroupList;
    }

    public ArrayList<ShareMember> getShareMemberList() {
        return shareMemberList;
    }

    public ArrayList<HistoryData> getHistoryList() {
        return historyList;
    }

    public ArrayList<RemarkData> getRemarkList() {
        return remarkList;
    }

    public ArrayList<RemindData> getRemindList() {
        return remindList;
    }

    public void setShareGroupList(ArrayList<ShareGroup> shareGroupList) {
        this.shareGroupList = shareGroupList;
    }

    public void setShareMemberList(ArrayList<ShareMember> shareMemberList) {
        this.shareMemberList = shareMemberList;
    }

    public void setHistoryList(ArrayList<HistoryData> historyList) {
        this.historyList = historyList;
    }

    public void setRemarkList(ArrayList<RemarkData> remarkList) {
        this.remarkList = remarkList;
    }

    public void setRemindList(ArrayList<RemindData> remindList) {
        this.remindList = remindList;
    }

}
