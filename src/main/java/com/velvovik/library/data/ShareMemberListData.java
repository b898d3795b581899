/*
 * Wraps a result Bundle as a list of ShareMemberData or an error record. On code 200 the response
 * must parse as a JSON array, and a parse failure returns null. Otherwise a JSON error object
 * supplies error_code and error_msg, again returning null if it does not parse.
 */
package com.velvovik.library.data;

import android.os.Bundle;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareMemberListData extends BaseData {
	private ArrayList<ShareMemberData> mlist;
	
	
	public static ShareMemberListData create(Bundle bundle) {
		ShareMemberListData data = new ShareMemberListData();
		int code = bundle.getInt("code");
		if (code == 200) {
			// setCode is called only in this branch, not in the error branch below.
			data.setCode(code);
			try {
				JSONArray array = new JSONArray(bundle.getString("response"));
				if(array != null){
					ArrayList<ShareMemberData> list = new ArrayList<>();
					for(int i=0; i<array.length(); i++){
						// ShareMemberData.create returns null when optJSONObject finds no object
						// at an index, so such elements are dropped.
						ShareMemberData smData = ShareMemberData.create(array.optJSONObject(i));
						if(smData != null){
							list.add(smData);
						}
					}
					data.setList(list);
				}	
				
								
			} catch (JSONException e) {
				return null;
			}					
			
		}else{
			JSONObject jsonObject = null;
			try{
				jsonObject = new JSONObject(bundle.getString("response"));
			}catch(Exception e){
				
			}
			
			if(jsonObject == null){
				return null;
			}
			
			data.setErrorCode(jsonObject.optInt("error_code"));
			data.setErrorMsg(jsonObject.optString("error_msg"));
		}
		return data;
	}

	public ArrayList<ShareMemberData> getList() {
		return mlist;
	}

	public void setList(ArrayList<ShareMemberData> list) {
		this.mlist = list;
	}
	
	
}
