/*
 * Builds a list of ValidData from a result Bundle. On code 200 the response must parse as a JSON
 * array, or null is returned. Any other code always returns an object holding the code, with
 * error_msg and error_code added when the response parses as a JSON object.
 */
package com.velvovik.library.data;

import android.os.Bundle;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ValidListData extends BaseData{
	
	private ArrayList<ValidData> list;

	public static ValidListData create(Bundle response) {
		ValidListData dataList = new ValidListData();
		
		int code = response.getInt("code");
		dataList.setCode(code);
		
		if(code == 200){
			JSONArray jsonArray = null;			
			try{
				jsonArray = new JSONArray(response.getString("response"));
			}catch(Exception e){
				
			}
			
			if(jsonArray == null){
				return null;
			}	
			 
			ArrayList<ValidData> list = new ArrayList<>();			
	        for(int i=0; i < jsonArray.length(); i++){
	            // Entries that ValidData.create maps to null are skipped, so the list may be
	            // shorter than the array.
	            ValidData data = ValidData.create(jsonArray.optJSONObject(i));
	            if(data != null)
	                list.add(data);
	        }
	        dataList.setList(list);
		}else{
			JSONObject response_obj=null;
			try { //错误返回数据处理
                 // If this parse fails, the exception is printed and both error fields keep their
                 // defaults; unlike the success branch, a parse failure here still returns the
                 // object.
                 response_obj=new JSONObject(response.getString("response"));
                 dataList.setErrorMsg(response_obj.optString("error_msg"));
                 dataList.setErrorCode(response_obj.optInt("error_code"));
                 
            } catch (JSONException e) {
                  e.printStackTrace();
            }
		}
		
		return dataList;
	}

	public ArrayList<ValidData> getList() {
		return list;
	}

	public void setList(ArrayList<ValidData> list) {
		this.list = list;
	}
	

}
