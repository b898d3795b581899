/*
 * Parses a friends response bundle into member records, each holding a phone number, gender and
 * avatar. When the "response" string is not JSON, create returns null. Only a 200 code reads the
 * "friends" array. Any other code leaves the list empty and reads no error fields.
 */
package com.velvovik.library.data;

import android.os.Bundle;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlbumFriendsListData extends BaseData {

    /**
     * Starts as an empty list, so getAlbumMemberInfoDatas returns an empty list, not null, for
     * non-200 codes or a missing "friends" array.
     */
    private ArrayList<AlbumMemberInfoData> albumMemberInfoDatas = new ArrayList<AlbumMemberInfoData>();
    public static AlbumFriendsListData create(Bundle data) {
        AlbumFriendsListData albumFriendsListData = null;
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(data.getString("response"));
        } catch (Exception e) {
        }
        if (jsonObject != null) {
            // The instance exists only once the JSON has parsed; otherwise the method falls
            // through and returns null.
            albumFriendsListData = new AlbumFriendsListData();
            int code = data.getInt("code");
            albumFriendsListData.setCode(code);
            if (code == 200) {
                JSONArray jsonArray = jsonObject.optJSONArray("friends");
                if(jsonArray!=null){
                    int len = jsonArray.length();
                    JSONObject jsonObjectInfo;
                    for(int i=0;i<len;i++){
                        jsonObjectInfo = jsonArray.optJSONObject(i);
                        AlbumMemberInfoData albumMemberInfoData = new AlbumMemberInfoData();
                        // optString gives "" for any of these keys that is absent.
                        albumMemberInfoData.setPhoneNum(jsonObjectInfo.optString("phone"));
                        albumMemberInfoData.setGender(jsonObjectInfo.optString("gender"));
                        albumMemberInfoData.setHeadImage(jsonObjectInfo.optString("avatar"));
                        // Adds straight into the new instance's private field, which create may do
                        // because it is a member of the same class.
                        albumFriendsListData.albumMemberInfoDatas.add(albumMemberInfoData);
                    }
                }
            }
        }

        return albumFriendsListData;
    }

    public ArrayList<AlbumMemberInfoData> getAlbumMemberInfoDatas() {
        return albumMemberInfoDatas;
    }

    /**
     * Swaps the whole list; any earlier list reference held by a caller no longer reflects this
     * object.
     */
    public void setAlbumMemberInfoDatas(ArrayList<AlbumMemberInfoData> albumMemberInfoDatas) {
        this.albumMemberInfoDatas = albumMemberInfoDatas;
    }
}
