/*
 * Parses a history response bundle into AlbumHistoryData records, one for each entry of the "list"
 * array, each with its nested "files" entries. A response that is not JSON makes the outer catch
 * leave the result null. A 200 code builds the records, and any other code copies error_code and
 * error_msg into the result.
 */
package com.velvovik.library.data;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbumHistoryDataList extends BaseData {

    public final static String KEY_LIST = "list";

    private ArrayList<AlbumHistoryData> list;

    public static AlbumHistoryDataList create(Bundle bundle) {
        AlbumHistoryDataList result = null;
        JSONObject jsonObject = null;
        try {
            // A JSONException from this parse jumps to the outer catch, skipping the creation
            // below, so the method returns null.
            jsonObject = new JSONObject(bundle.getString("response"));
            // The JSONObject constructor either returns an object or throws, so the null check
            // just below always passes once this line is reached.
            result = new AlbumHistoryDataList();
            if (jsonObject != null) {
                int code = bundle.getInt("code");
                result.setCode(code);
                if (code == 200) {
                    ArrayList<AlbumHistoryData> list = new ArrayList<AlbumHistoryData>();
                    JSONArray jsonArr = jsonObject.optJSONArray(KEY_LIST);
                    // A 200 response must carry a "list" array. optJSONArray returns null without
                    // one, and length() then throws NullPointerException, which the JSONException
                    // catch does not handle.
                    int len = jsonArr.length();
                    for (int i = 0; i < len; i++) {
                        AlbumHistoryData historyData = new AlbumHistoryData();
                        JSONObject element = jsonArr.optJSONObject(i);
                        historyData.setRecordId(element.optInt("id"));
                        historyData.setFromId(element.optInt("from_id"));
                        historyData.setFromName(element.optString("from_name"));
                        historyData.setToId(element.optInt("to_id"));
                        historyData.setToName(element.optString("to_name"));
                        // The count comes from "fcount".
                        historyData.setFount(element.optInt("fcount"));
                        historyData.setDateline(element.optInt("dateline"));

                        JSONArray arr = element.optJSONArray("files");
                        ArrayList<HashMap> fileArr = new ArrayList<HashMap>();
                        // Every record likewise needs a "files" array, or length() throws on null.
                        int leng = arr.length();
                        for (int j = 0; j < leng; j++) {
                            JSONObject elem = arr.optJSONObject(j);
                            HashMap hashMap = new HashMap();
                            // opt stores the raw value, or null when the key is absent; HashMap
                            // accepts null values.
                            hashMap.put("fname", elem.opt("fname"));
                            hashMap.put("fhash", elem.opt("fhash"));
                            hashMap.put("fsize", elem.opt("fsize"));
                            fileArr.add(hashMap);
                        }
                        historyData.setFileArr(fileArr);

                        list.add(historyData);
                    }

                    result.setList(list);
                } else {
                    JSONObject errorObject = null;
                    try {
                        // Parses the same string that already parsed above, so the null return
                        // below is reached only if this second parse fails.
                        errorObject = new JSONObject(bundle.getString("response"));
                    } catch (Exception e) {

                    }
                    if (errorObject == null) return null;
                    int error_code = errorObject.optInt("error_code");
                    result.setErrorCode(error_code);
                    String errorMsg = errorObject.optString("error_msg");
                    result.setErrorMsg(errorMsg);

                }
            }
        } catch (JSONException e) {

        }

        // Null when the response was not JSON; otherwise an object carrying the code and either
        // the list or the error fields.
        return result;
    }


    public ArrayList<AlbumHistoryData> getList() {
        return list;
    }

    public void setList(ArrayList<AlbumHistoryData> list) {
        this.list = list;
    }
}
