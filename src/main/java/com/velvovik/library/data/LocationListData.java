/*
 * Turns a response Bundle into a list of LocationData parsed from the body's "list" array, plus
 * its search_distance value. When the "code" status is not 200, it keeps the body's error code and
 * message instead.
 */
package com.velvovik.library.data;

import android.os.Bundle;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocationListData extends BaseData {

	private static final String KEY_LIST = "list";
	private static final String KEY_SEARCH_DISTANCE="search_distance";
	
	private ArrayList<LocationData> list;
	private int searchDistance;
	
	/**
	 * Returns null when the response text fails to parse.
	 */
	public static LocationListData create(Bundle bundle){
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(bundle.getString("response"));
		} catch (Exception e) {
		}
		LocationListData listData = null;
		if(jsonObject!=null){
			listData = new LocationListData();
			int code = bundle.getInt("code");
			// search_distance is read before the status check, so it is also set on error
			// responses, and it becomes 0 when absent.
			listData.setSearchDistance(jsonObject.optInt(KEY_SEARCH_DISTANCE));
			listData.setCode(code);
			if(code==200){
				JSONArray jsonArray = jsonObject.optJSONArray(KEY_LIST);
				// A missing or non-array list leaves list null, not empty. Null results from
				// LocationData.create are skipped.
				if(jsonArray!=null){
					int size = jsonArray.length();
					ArrayList<LocationData> list = new ArrayList<LocationData>();
					for(int i = 0;i<size;i++){
						JSONObject object = jsonArray.optJSONObject(i);
						LocationData data = LocationData.create(object);
						if(data!=null){
							list.add(data);
						}
					}
					
					listData.setList(list);
				}
			} else {
				listData.setErrorCode(jsonObject.optInt("error_code"));
				listData.setErrorMsg(jsonObject.optString("error_msg"));
			}
		
		}
		return listData;
	}
	
	public ArrayList<LocationData> getList() {
		return list;
	}
	public int getSearchDistance() {
		return searchDistance;
	}
	public void setList(ArrayList<LocationData> list) {
		this.list = list;
	}
	public void setSearchDistance(int searchDistance) {
		this.searchDistance = searchDistance;
	}
}
