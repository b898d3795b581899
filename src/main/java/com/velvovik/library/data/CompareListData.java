/*
 * Parses a directory-compare response bundle for a given path into FileData items, plus the
 * server's dateline and version. A "response" that is not JSON makes create return null. Dateline,
 * version, code and the request path are recorded whatever the code is. A 200 code fills the list,
 * and any other code copies the error fields.
 */
package com.velvovik.library.data;

import android.os.Bundle;

import com.velvovik.library.util.Logger2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CompareListData extends BaseData {

    private final static String KEY_LIST = "list";
    private final static String KEY_DATELINE = "dateline";
    private static final String KEY_VERSION = "version";

    private long dateline;
    private int version;
    private ArrayList<FileData> list;
    /**
     * Holds the path passed to create; empty until set.
     */
    private String requestPath = "";

    public static CompareListData create(Bundle data, String path) {
        Logger2.e("sql", "CompareListData create");
        CompareListData c = null;
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(data.getString("response"));
        } catch (Exception e) {

        }
        if (jsonObject != null) {
            c = new CompareListData();
            int code = data.getInt("code");
            c.setRequestPath(path);
            // Read before the code check, so error responses also carry dateline and version, 0
            // when absent.
            c.setDateline(jsonObject.optLong(KEY_DATELINE));
            c.setVersion(jsonObject.optInt(KEY_VERSION));
            c.setCode(code);
            if (code == 200) {
                JSONArray jsonArray = jsonObject.optJSONArray(KEY_LIST);
                // A missing "list" array still yields an empty list, so on a 200 code getList
                // never returns null.
                if (jsonArray != null) {
                    ArrayList<FileData> list = new ArrayList<FileData>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        FileData data1 = FileData.create(jsonArray.optJSONObject(i));
                        // Entries for which FileData.create returns null are skipped.
                        if (data1 != null) {
                            list.add(data1);

                        }
                    }
                    c.setList(list);
                } else {
                    c.setList(new ArrayList<FileData>());
                }

            } else
            {
                // On a non-200 code the list is left null and only the error fields are filled.
                int errorCode = jsonObject.optInt("error_code");
                c.setErrorCode(errorCode);
                String errorMsg = jsonObject.optString("error_msg");
                c.setErrorMsg(errorMsg);
            }
        }
        // Null exactly when the response string failed to parse as a JSON object.
        return c;
    }

    public long getDateline() {
        return dateline;
    }

    public void setDateline(long dateline) {
        this.dateline = dateline;
    }

    public ArrayList<FileData> getList() {
        return list;
    }

    public String getRequestPath() {
        return requestPath;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setList(ArrayList<FileData> list) {
        this.list = list;
    }

    public void setRequestPath(String requestPath) {
        this.requestPath = requestPath;
    }
}
