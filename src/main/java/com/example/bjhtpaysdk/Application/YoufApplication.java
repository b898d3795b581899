/*
 * Custom Android application that, when created, reads APPID and APPKEY from the manifest
 * meta-data, initialises ApiUrls, then posts the app id to ApiUrls.cashierXmlUrl. The reply goes
 * to AppConfigCallback, which saves the configuration and then calls restoreUrls. restoreUrls
 * copies three URLs from the youfurl preferences into ApiUrls' static fields. The class also holds
 * the current order and the pay result listener, which other screens read through the getters.
 */
package com.example.bjhtpaysdk.Application;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.example.bjhtpaysdk.OrderInfo.YouFOrderInfo;
import com.example.bjhtpaysdk.Payment.OnPayCallBackListener;
import com.example.bjhtpaysdk.network.ApiUrls;
import com.example.bjhtpaysdk.network.PostTask;

import java.util.HashMap;
import java.util.Map;

public class YoufApplication extends Application {
	private YouFOrderInfo orderInfo;
	private String appId = "";
	private String appKey = "";
	public int timeout = 30;
	public int readTimeout = 30;
	public int retryCount = 15;


	private OnPayCallBackListener payCallBackListener;
	private void loadServerUrls() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("appId", getAppId());
		// imsi and imei are sent as empty strings; only appId carries a value.
		params.put("imsi", "");
		params.put("imei", "");
		new PostTask(params, new AppConfigCallback(this)).execute(ApiUrls.cashierXmlUrl);
	}

	/**
	 * 从本地读取地址配置参数
	 */
	void restoreUrls() {
		// Missing keys yield empty strings, so until a configuration has been saved each of the
		// three URLs becomes "".
		SharedPreferences sp = this.getSharedPreferences("youfurl", Context.MODE_PRIVATE);
		ApiUrls.payOrderUrl = sp.getString("MAKEORDER_URL", "");
		ApiUrls.updatePayTypesUrl = sp.getString("UPDATEPAYTYPE_URL", "");
		ApiUrls.webPayUrl = sp.getString("WEBPAYTYPE_URL", "");
	}

	/**
	 * 读取AndroidNifest.xml中添加的application key/value
	 */
	private void readMetaData() {
		try {
			ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			setAppId(info.metaData.getString("APPID"));
			setAppKey(info.metaData.getString("APPKEY"));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	public OnPayCallBackListener getPayCallBackListener() {
		return payCallBackListener;
	}

	public void setOrderInfo(YouFOrderInfo orderInfo) {
		this.orderInfo = orderInfo;
	}

	public void setPayCallBackListener(OnPayCallBackListener payCallBackListener) {
		this.payCallBackListener = payCallBackListener;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public YouFOrderInfo getOrderInfo() {
		return orderInfo;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public String getAppId() {
		return appId;
	}

	public String getAppKey() {
		return appKey;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Meta-data is read first because loadServerUrls sends getAppId(), which would otherwise
		// still be the empty default.
		readMetaData();
		ApiUrls.init(this);
		loadServerUrls();
	}
}
