/*
 * Parses a file list response into AlbumShowData items. Each item gets its sender, receiver, time,
 * hashes, cipher type and comment count, plus an avatar looked up by sender in the response's
 * "members" object. A "response" that is not JSON makes create return null. A non-200 code copies
 * the error code and message instead. A nested comparator orders items by dateline, newest first.
 */
package com.velvovik.library.data;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlbumShowListData extends BaseData {

    /**
     * JSON key of the array of file entries.
     */
    public static final String KEY_LIST = "files";

    private ArrayList<AlbumShowData> list;

    public static AlbumShowListData create(Bundle data) {
        AlbumShowListData result = null;
        AlbumShowListData albumShowListData = new AlbumShowListData();
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(data.getString("response"));
        } catch (Exception e) {
        }
        if (jsonObject != null) {
            int code = data.getInt("code");
            albumShowListData.setCode(code);
            if (code == 200) {
                ArrayList<AlbumShowData> list = new ArrayList<AlbumShowData>();
                JSONArray jsonArray = jsonObject.optJSONArray(KEY_LIST);
                // Map of per-sender member details. getAvatar indexes it by each item's sender
                // value.
                JSONObject jsonObjectMem = jsonObject.optJSONObject("members");
                for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                    AlbumShowData albumShowData = new AlbumShowData();
                    JSONObject jsonObjectChild = jsonArray.optJSONObject(i);
                    String sender = jsonObjectChild.optString("sender");
                    albumShowData.setSender(sender);
                    // The key is read exactly as "recevier", so it must match the server's
                    // spelling.
                    String receiver = jsonObjectChild.optString("recevier");
                    albumShowData.setReceiver(receiver);
                    long dateline = jsonObjectChild.optLong("dateline");
                    albumShowData.setDateline(dateline);
                    String fileHash = jsonObjectChild.optString("filehash");
                    albumShowData.setFilehash(fileHash);
                    String uuidHash = jsonObjectChild.optString("hash");
                    albumShowData.setUuidHash(uuidHash);
                    String refer = jsonObjectChild.optString("refer");
                    albumShowData.setRefer(refer);
                    String searchId = jsonObjectChild.optString("id");
                    albumShowData.setSearchId(searchId);
                    // Every entry needs a "property" object; optJSONObject returns null otherwise,
                    // and the optString call below then throws NullPointerException.
                    JSONObject jsonObjectProperty = jsonObjectChild.optJSONObject("property");
                    String cipher = jsonObjectProperty.optString("secret");
                    // A missing or empty "secret" defaults to "0", so Integer.valueOf yields
                    // cipher type 0. A non-numeric value throws NumberFormatException.
                    if(cipher.equals("")==true)
                    {
                        cipher = "0";
                    }
                    albumShowData.setCipherType(Integer.valueOf(cipher));
                    // optInt gives 0 when "topic_number" is absent.
                    int cc = jsonObjectProperty.optInt("topic_number");
                    albumShowData.setCommentCount(cc);

                    // The avatar is looked up after setSender, keyed by the sender string.
                    String avatar = getAvatar(jsonObjectMem,albumShowData.getSender());
                    albumShowData.setAvatar(avatar);
                    list.add(albumShowData);
                }

                albumShowListData.setList(list);
            } else {
                int errorCode = jsonObject.optInt("error_code");
                albumShowListData.setErrorCode(errorCode);
                String errorMsg = jsonObject.optString("error_msg");
                albumShowListData.setErrorMsg(errorMsg);
            }
            result = albumShowListData;
        }
        return result;
    }

    /**
     * Returns "" when the members object or the entry for phoneNum is missing. optJSONObject then
     * gives null, and the NullPointerException from optString is caught and printed. For example,
     * a sender "a" with no "a" key in members yields "".
     */
    public static String getAvatar(JSONObject jsonObjectMem,String phoneNum){
        String avatar = "";
        try {
            JSONObject jsonObjectAvatar = jsonObjectMem.optJSONObject(phoneNum);
            avatar = jsonObjectAvatar.optString("avatar");
        }catch (Exception e){
            e.printStackTrace();
        }
        return avatar;
    }



    public ArrayList<AlbumShowData> getList() {
        return list;
    }

    public void setList(ArrayList<AlbumShowData> list) {
        this.list = list;
    }


    /**
     * Sorts by dateline, largest first. With lhs 200 and rhs 100 it returns -1, so 200 comes
     * first; equal datelines return 0.
     */
    private static class MyComparator implements Comparator<AlbumShowData> {
        @Override
        public int compare(AlbumShowData lhs, AlbumShowData rhs) {
            if (lhs.getDateline() > rhs.getDateline()) {
                return -1;
            } else if (lhs.getDateline() < rhs.getDateline()) {
                return 1;
            } else {
                return 0;
            }
        }
    }
}
