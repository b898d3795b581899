/*
 * Builds a file listing from a response Bundle, reading the status from "code" and the JSON body
 * from "response". The caller's parent path, start offset, mount id and mode value are stored
 * alongside the body's count, auth, local and org_share values. The mode decides the shape of the
 * result: mode 1 fills separate personal and team lists, and any other value fills a single list.
 * A non-200 status keeps only the body's error code and message, in the status and error fields
 * inherited from BaseData.
 */
package com.velvovik.library.data;

import android.os.Bundle;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FileListData extends BaseData{
   
	private static final String KEY_LIST = "list";
	private static final String KEY_MY_FILES="my_files";
	private static final String KEY_TEAM_FILES="team_files";
	private static final String KEY_COUNT = "count";
	private static final String KEY_AUTH = "auth";
	private static final String KEY_LOCAL= "local";
	private static final String KEY_ORG_SHARE = "org_share";
	
	private ArrayList<FileData> fileList;
	private ArrayList<FileData> myList;
	private ArrayList<FileData> teamList;
	/**
	 * Defaults to an empty string for instances built without create. create overwrites it with
	 * the caller's value, which may be null.
	 */
	private String parentPath = "";
	private int count;
	private int auth;
	private int local;
	private int orgShare;
	private int mountId;
	/**
	 * Starts at -1 and is never touched by create, so it changes only through setFlag.
	 */
	private int flag = -1;
	private int bool;
	private int start;
	
	/**
	 * Returns null if the response text fails to parse. In each branch, entries for which
	 * FileData.create returns null are dropped. Any list the chosen branch fills becomes empty
	 * rather than null when its array is missing.
	 */
	public static FileListData create(Bundle bundle, String parentPath, int start, int bool, int mountId){
		
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(bundle.getString("response"));
		} catch (Exception e) {
		}
		FileListData data = null;
		if(jsonObject!=null){
			data = new FileListData();
			int code=bundle.getInt("code");
			data.setCode(code);
			if(code==200){
				data.setCount(jsonObject.optInt(KEY_COUNT));
				data.setStart(start);
				data.setAuth(jsonObject.optInt(KEY_AUTH));
				data.setLocal(jsonObject.optInt(KEY_LOCAL));
				data.setOrgShare(jsonObject.optInt(KEY_ORG_SHARE));
				data.setParentPath(parentPath);
				data.setMountId(mountId);
				data.setBool(bool);
				// Mode 1 reads both my_files and team_files and keeps them apart. fileList is left
				// null in this branch.
				if(bool==1){
					JSONArray myArray = jsonObject.optJSONArray(KEY_MY_FILES);
					if(myArray!=null){
						int myLength = myArray.length();
						ArrayList<FileData> myList = new ArrayList<FileData>();
						for(int i = 0;i<myLength;i++){
							JSONObject object = myArray.optJSONObject(i);
							FileData fileData = FileData.create(object, parentPath);
							if(fileData!=null){
								myList.add(fileData);
							}
						}
						data.setMyList(myList);
					}else{
						data.setMyList(new ArrayList<FileData>());
					}
					
					JSONArray teamArray = jsonObject.optJSONArray(KEY_TEAM_FILES);
					if(teamArray!=null){
						int teamLength = teamArray.length();
						ArrayList<FileData> teamList = new ArrayList<FileData>();
						for(int j = 0;j<teamLength;j++){
							JSONObject object = teamArray.optJSONObject(j);
							FileData fileData = FileData.create(object, parentPath);
							if(fileData!=null){
								teamList.add(fileData);
							}
						}
						data.setTeamList(teamList);
					}else{
						data.setTeamList(new ArrayList<FileData>());
					}
					
					
					
				}else{
					JSONArray jsonArray;
					
					// Otherwise one array is chosen by key priority: my_files, then team_files,
					// then list. For example, a body holding both team_files and list yields only
					// the team_files entries. A key that exists but does not hold an array is
					// still chosen and gives an empty list.
					if(jsonObject.has(KEY_MY_FILES)){
						
						jsonArray = jsonObject.optJSONArray(KEY_MY_FILES);
						
					}else if(jsonObject.has(KEY_TEAM_FILES)){
						jsonArray = jsonObject.optJSONArray(KEY_TEAM_FILES);
					}else{
						jsonArray = jsonObject.optJSONArray(KEY_LIST);	
					}
					
					if(jsonArray!=null){
						int length = jsonArray.length();
						
							ArrayList<FileData> myList = new ArrayList<FileData>();
							for(int i = 0;i<length;i++){
								JSONObject object = jsonArray.optJSONObject(i);
								FileData fileData = FileData.create(object, parentPath);
								if(fileData!=null){
									myList.add(fileData);
								}
							}
							data.setFileList(myList);
					
					}else{
						data.setFileList(new ArrayList<FileData>());
					}
				}
				
				
			}else{
				// On the error path none of the listing fields or lists are set, so count, auth,
				// start and the lists keep their defaults.
				data.setErrorCode(jsonObject.optInt("error_code"));
				data.setErrorMsg(jsonObject.optString("error_msg"));
			}
		}
		
		return data;
	}

	public int getAuth() {
		return auth;
	}

	public int getBool() {
		return bool;
	}
	
	@Override
	public int getCode() {
		return code;
	}

	public int getCount() {
		return count;
	}

	@Override
	public int getErrorCode() {
		return error_code;
	}

	@Override
	public String getErrorMsg() {
		return error_msg;
	}

	public ArrayList<FileData> getFileList() {
		return fileList;
	}

	public int getFlag() {
		return flag;
	}

	public int getLocal() {
		return local;
	}

	public int getMountId() {
		return mountId;
	}

	public ArrayList<FileData> getMyList() {
		return myList;
	}
	public int getOrgShare() {
		return orgShare;
	}
	public String getParentPath() {
		return parentPath;
	}
	public int getStart() {
		return start;
	}
	public ArrayList<FileData> getTeamList() {
		return teamList;
	}
	public void setAuth(int auth) {
		this.auth = auth;
	}
	public void setBool(int bool) {
		this.bool = bool;
	}
	@Override
	public void setCode(int code) {
		this.code = code;
	}
	public void setCount(int count) {
		this.count = count;
	}
	@Override
	public void setErrorCode(int error_code) {
		this.error_code = error_code;
	}
	@Override
	public void setErrorMsg(String error_msg) {
		this.error_msg = error_msg;
	}
	public void setFileList(ArrayList<FileData> fileList) {
		this.fileList = fileList;
	}
	public void setFlag(int flag) {
		this.flag = flag;
	}
	public void setLocal(int local) {
		this.local = local;
	}
	public void setMountId(int mountId) {
		this.mountId = mountId;
	}
	public void setMyList(ArrayList<FileData> myList) {
		this.myList = myList;
	}
	public void setOrgShare(int orgShare) {
		this.orgShare = orgShare;
	}
	public void setParentPath(String parentPath) {
		this.parentPath = parentPath;
	}
	public void setStart(int start) {
		this.start = start;
	}
	public void setTeamList(ArrayList<FileData> teamList) {
		this.teamList = teamList;
	}
}
