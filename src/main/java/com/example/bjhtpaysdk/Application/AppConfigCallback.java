/*
 * Receives the server's configuration response, passes it with the application to
 * PayUtils.saveConfigFromXml, and only afterwards calls restoreUrls so ApiUrls is refilled from
 * the stored preferences.
 */
package com.example.bjhtpaysdk.Application;

import com.example.bjhtpaysdk.Payment.PayUtils;
import com.example.bjhtpaysdk.network.ResultCallback;

/**
 * 从服务器获取支付配置文件后的回调方法
 */
 class AppConfigCallback implements ResultCallback {
		final YoufApplication application;

		 AppConfigCallback(YoufApplication application) {
			this.application = application;
		}

		@Override
		public void onResponse(String result) {
			PayUtils.saveConfigFromXml(result, application);
			application.restoreUrls();
		}
	}
