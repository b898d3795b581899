/*
 * Static URL fields that the whole SDK shares. init fills only the cashier XML and modify-order
 * URLs from the gateway root and leaves the other three as they are.
 */
package com.example.bjhtpaysdk.network;

import android.content.Context;

import java.io.InputStream;
import java.util.Properties;

/**
 * 支付网关的接口地址. 网关根地址取自 assets/app_config.properties 的 url_pay_gateway;
 * 下单、更新支付类型和网页支付地址由服务器配置文件下发 (YoufApplication.restoreUrls).
 */
public class ApiUrls {
	public static String cashierXmlUrl = "";
	public static String modifyOrderUrl = "";
	public static String payOrderUrl = "";
	public static String updatePayTypesUrl = "";
	public static String webPayUrl = "";

	public static void init(Context context) {
		Properties config = new Properties();
		try {
			InputStream is = context.getAssets().open("app_config.properties");
			config.load(is);
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// If the file cannot be read, the error is printed and the root is empty. The root is
		// joined with no separator, so a root of "x/" gives "x/cashierXml".
		String gateway = config.getProperty("url_pay_gateway", "");
		cashierXmlUrl = gateway + "cashierXml";
		modifyOrderUrl = gateway + "modifyOrder";
	}
}
