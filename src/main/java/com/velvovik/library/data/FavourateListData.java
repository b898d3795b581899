/*
 * Turns a response Bundle holding a status under "code" and a JSON body under "response" into a
 * favourites result: on status 200 the body's "list" array becomes FileData entries, otherwise the
 * body's error code and message are kept.
 */
package com.velvovik.library.data;

import android.os.Bundle;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FavourateListData {

	private static final String KEY_LIST="list";
	private ArrayList<FileData> fileList;
	private static final String KEY_ERRORCODE="error_code";
    private static final String KEY_ERRORMSG="error_msg";
    
	private int code;
	private int count;
	private int error_code;
	private String error_msg;
	
	/**
	 * Returns null when the response text does not parse as JSON, since the parse exception is
	 * swallowed. The count is stored whatever the status, and when "list" is absent or not an
	 * array the file list stays null rather than empty.
	 */
	public static FavourateListData create(Bundle bundle){
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(bundle.getString("response"));
		} catch (Exception e) {
		}
		FavourateListData data = null;
		if(jsonObject!=null){
			data = new FavourateListData();
			int code = bundle.getInt("code");
			int count = jsonObject.optInt("count");
			data.setCode(code);
			data.setCount(count);
			if(code == 200){
				JSONArray jsonArray = jsonObject.optJSONArray(KEY_LIST);
				if(jsonArray!=null){
					int length = jsonArray.length();
					ArrayList<FileData> fileList = new ArrayList<FileData>();
					for(int i = 0;i<length;i++){
						// Every array slot adds one entry, whatever FileData.create returns for
						// it, so the list size always equals the array length.
						fileList.add(FileData.create(jsonArray.optJSONObject(i)));
					}
					data.setFileList(fileList);
				}
				
				
			}else{
				data.setError_code(jsonObject.optInt(KEY_ERRORCODE));
				data.setError_msg(jsonObject.optString(KEY_ERRORMSG));
			}
			
		}
		
		return data;
	}

	public int getCode() {
		return code;
	}

	public int getCount() {
		return count;
	}

	public int getError_code() {
		return error_code;
	}

	public String getError_msg() {
		return error_msg;
	}



	public ArrayList<FileData> getFileList() {
	
		return fileList;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setError_code(int error_code) {
		this.error_code = error_code;
	}

	public void setError_msg(String error_msg) {
		this.error_msg = error_msg;
	}



	public void setFileList(ArrayList<FileData> fileList) {
		this.fileList = fileList;
	}
}
