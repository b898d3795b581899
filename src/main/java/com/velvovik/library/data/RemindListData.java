/*
 * Turns a result Bundle, holding an int "code" and a "response" string, into a list of RemindData
 * or an error record. create expects a JSON array of reminders on code 200 and a JSON error object
 * otherwise. remindCreate only needs a JSON object and copies its error fields on non-200 codes.
 * Both return null when the response text does not parse as the JSON shape they expect, so callers
 * must check for null before reading the code or the list.
 */
package com.velvovik.library.data;

import android.os.Bundle;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RemindListData {

    private static final String KEY_ERRORCODE = "error_code";
    private static final String KEY_ERRORMSG = "error_msg";

    private int code;
    private int error_code;
    private String error_msg;
    private ArrayList<RemindData> fileList;

    public RemindListData() {

    }

    /**
     * The code is stored before parsing, but a null return discards it; e.g. code 200 with
     * response "{}" fails the array parse and returns null.
     */
    public static RemindListData create(Bundle bundle) {
        RemindListData remindListData = new RemindListData();
        int errorCode = bundle.getInt("code");
        remindListData.setCode(errorCode);
        if (errorCode == 200) {
            JSONArray array = null;
            try {
                array = new JSONArray(bundle.getString("response"));
            } catch (Exception e) {
            }
            if (array == null) {
                return null;
            }

            ArrayList<RemindData> fileList = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                // RemindData.create always returns a new object, so each object element of the
                // array adds one entry.
                RemindData fileData = RemindData.create(array.optJSONObject(i));
                if (fileData != null) {
                    fileList.add(fileData);
                }
            }
            remindListData.setFileList(fileList);
        } else {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(bundle.getString("response"));
            } catch (Exception e) {
            }
            if (jsonObject == null) {
                return null;
            }
            remindListData.setError_code(jsonObject.optInt(KEY_ERRORCODE));
            remindListData.setError_msg(jsonObject.optString(KEY_ERRORMSG));
        }
        return remindListData;
    }


    /**
     * Meant for results that carry no list: the response must still parse as a JSON object, and
     * fileList stays null in every object this method returns.
     */
    public static RemindListData remindCreate(Bundle bundle) {
        JSONObject jsonObject = null;
        try{
            jsonObject = new JSONObject(bundle.getString("response"));
        }catch(Exception e){
        }

        if(jsonObject == null){
            return null;
        }

        RemindListData remindListData = new RemindListData();
        int errorCode = bundle.getInt("code");
        remindListData.setCode(errorCode);
        // On code 200 the parsed object is not read at all; error_code stays 0 and error_msg stays
        // null.
        if( errorCode != 200){
            remindListData.setError_code(jsonObject.optInt(KEY_ERRORCODE));
            remindListData.setError_msg(jsonObject.optString(KEY_ERRORMSG));
        }

        return remindListData;
    }

    public int getCode() {
        return code;
    }

    public int getError_code() {
        return error_code;
    }

    public String getError_msg() {
        return error_msg;
    }

    public ArrayList<RemindData> getFileList() {
        return fileList;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setError_code(int error_code) {
        this.error_code = error_code;
    }

    public void setError_msg(String error_msg) {
        this.error_msg = error_msg;
    }

    public void setFileList(ArrayList<RemindData> fileList) {
        this.fileList = fileList;
    }

}
