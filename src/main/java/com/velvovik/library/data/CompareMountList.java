/*
 * Parses a server response into a list of CompareMount entries. The response is either a JSON
 * object whose "list" array holds full mount records or, for search, a top-level JSON array of
 * search records. Each element goes through the matching CompareMount factory, and any element
 * that factory returns null for is left out.
 */
package com.velvovik.library.data;

import android.os.Bundle;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CompareMountList extends BaseData {

    public static final String KEY_LIST = "list";
    private ArrayList<CompareMount> list;

    // 实例化收件夹
    public static CompareMountList create(Bundle bundle) {
        CompareMountList compareMountList = new CompareMountList();
        JSONObject response = null;
        try {
            response = new JSONObject(bundle.getString("response"));
        } catch (Exception e) {

        }

        // An unparseable response returns null here, so callers must check for null before reading
        // the code.
        if (response == null) {
            return null;
        }

        int code = bundle.getInt("code");
        compareMountList.setCode(code);

        // Non-200 codes produce an empty list, not null, and no error fields are read from the
        // body.
        if (code == 200) {// 数据无异常
            JSONArray list = response.optJSONArray(KEY_LIST);
            ArrayList<CompareMount> compareMounts = new ArrayList<CompareMount>();
            if (list != null) {
                for (int i = 0; i < list.length(); i++) {
                    // optJSONObject gives null for elements that aren't objects,
                    // CompareMount.create then returns null, and such elements are skipped.
                    CompareMount compareMount = CompareMount.create(list.optJSONObject(i));
                    if (compareMount != null) {
                        compareMounts.add(compareMount);
                    }
                }
            }
            compareMountList.setList(compareMounts);
        } else {
            compareMountList.setList(new ArrayList<CompareMount>());
        }
        return compareMountList;
    }

    /**
     * 创建搜索结果收件夹列表
     *
     * @param bundle
     * @return
     */
    public static CompareMountList createSearch(Bundle bundle) {
        CompareMountList compareMountList = new CompareMountList();

        JSONArray response = null;
        try {
            response = new JSONArray(bundle.getString("response"));
        } catch (Exception e) {

        }

        // Unlike create, a parse failure here doesn't return null: with code 200 the result is
        // simply an empty list.
        int code = bundle.getInt("code");
        compareMountList.setCode(code);

        if (code == 200) {// 数据无异常
            ArrayList<CompareMount> compareMounts = new ArrayList<CompareMount>();
            if (response != null) {
                for (int i = 0; i < response.length(); i++) {
                    CompareMount compareMount = CompareMount.createSearch(response
                            .optJSONObject(i));
                    if (compareMount != null) {
                        compareMounts.add(compareMount);
                    }
                }
            }
            compareMountList.setList(compareMounts);
        } else {
            compareMountList.setList(new ArrayList<CompareMount>());
        }
        return compareMountList;
    }

    public ArrayList<CompareMount> getList() {
        return list;
    }

    public void setList(ArrayList<CompareMount> list) {
        this.list = list;
    }

}
