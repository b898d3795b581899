package com.velvovik.library.data;

import android.os.Bundle;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取相关链接列表信息数据
 * 
 */
public class RelativeShareListData extends BaseData{
	
	private ArrayList<RelativeShareData> list;
	
	public RelativeShareListData(){
		
	};
	
	/**
	 * Builds the list from a Bundle with "code" and "response". When the code is 200, a response
	 * that is not a JSON array returns null; otherwise, one that is not a JSON object does.
	 */
	public static RelativeShareListData create(Bundle bundle) {
		
		JSONArray jsonArray = null;
		
		try {
			jsonArray = new JSONArray(bundle.getString("response"));
		} catch (Exception e) {
		}
		if (jsonArray == null && bundle.getInt("code") == 200) {
			return null;
		}
		
		RelativeShareListData result = new RelativeShareListData();
		
		int code = bundle.getInt("code");
		result.setCode(code);
		
		if (code == 200) {
			if (jsonArray != null) {
				ArrayList<RelativeShareData> listData = new ArrayList<RelativeShareData>();
				for (int i = 0; i < jsonArray.length(); i++) {
					// Elements for which RelativeShareData.create returns null are skipped, so the
					// list can be shorter than the array.
					RelativeShareData data = RelativeShareData.create(jsonArray.optJSONObject(i));
					if (data != null) {
						listData.add(data);
					}
				}
				result.setList(listData);
			}
		} else {
			
			JSONObject jsonObject= null;
			
			try {
				jsonObject = new JSONObject(bundle.getString("response"));
			} catch (Exception e) {
			}
			if (jsonObject == null) {
				return null;
			}
			result.setErrorCode(jsonObject.optInt("error_code"));
			result.setErrorMsg(jsonObject.optString("error_msg"));			
		}
	
	return result;
	
	}

	public ArrayList<RelativeShareData> getList() {
		return list;
	}

	public void setList(ArrayList<RelativeShareData> list) {
		this.list = list;
	}
	
	
}
