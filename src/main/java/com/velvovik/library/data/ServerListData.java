/*
 * Builds a list of ServerData from a result Bundle. On code 200 the response must parse as a JSON
 * array, or null is returned; on any other code the result holds only the code, since no error
 * fields are read and serverList stays null.
 */
package com.velvovik.library.data;

import android.os.Bundle;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 服务器列表数据
 * 
 */
public class ServerListData extends BaseData{

	private ArrayList<ServerData> serverList;
	
	public ServerListData() {
		
	}
	
	public static ServerListData create(Bundle bundle) {
		ServerListData serverListData = new ServerListData();
		int errorCode = bundle.getInt("code");
		serverListData.setCode(errorCode);
	
		if (serverListData.getCode() == 200) {
			JSONArray jsonArray = null;
			try {
				jsonArray = new JSONArray(bundle.getString("response"));
			} catch (Exception e) {
			}
			if (jsonArray == null) {
				return null;
			}
			
			if (jsonArray != null) {
				ArrayList<ServerData> listData = new ArrayList<ServerData>();
				for (int i = 0; i < jsonArray.length(); i++) {
					// Elements that ServerData.create maps to null are dropped, so the list can be
					// shorter than the JSON array.
					ServerData serverData = ServerData.create(jsonArray.optJSONObject(i));
					if (serverData != null) {
						listData.add(serverData);
					}
				}
				serverListData.setServerList(listData);
			} else {
				serverListData.setServerList(new ArrayList<ServerData>());
			}		
		}
		return serverListData;
	}
	
	
	public ArrayList<ServerData> getServerList() {
		return serverList;
	}


	public void setServerList(ArrayList<ServerData> serverList) {
		this.serverList = serverList;
	}
}
