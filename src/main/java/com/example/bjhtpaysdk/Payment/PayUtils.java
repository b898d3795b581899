/*
 * Static helpers for the payment SDK. saveConfigFromXml turns a configuration XML string into
 * SharedPreferences files: help text, named endpoints, one file per operator, one per enabled
 * billing channel named after that channel, and one per third-party payment. findAvailableChannel
 * and isAnyMobileEnabled later read those files back through YoufPayment.activity, so the save
 * must run first. getOperatorType maps a phone number's prefix to 1, 2 or 3, the same numbers
 * findAvailableChannel takes as its operator argument. The other helpers validate phone numbers,
 * check connectivity, read a channel tag from the APK's entry names, and flatten maps into
 * key-sorted strings using the two key comparators.
 */
package com.example.bjhtpaysdk.Payment;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PayUtils {
	/**
	 * These are comma-joined three-digit prefixes read by getOperatorType. Every entry has three
	 * digits, so a three-digit prefix can match only a whole entry through String.contains.
	 */
	private static String mobilePrefixes = "134,135,136,137,138,139,150,151,152,157,158,159,187,188,147,182";
	private static String unicomPrefixes = "130,131,132,155,156,185,186";
	private static String telecomPrefixes = "133,153,180,189";
	public static String mobileOperatorCodes = "46000,46002,46007";
	public static String unicomOperatorCodes = "46001,46006";
	public static String telecomOperatorCodes = "46003,46005";

	/**
	 * Picks the first enabled channel in the given operator file ("mobile", "unicom" or "telecom")
	 * that can bill the amount. Its type flag must allow the chosen operator, money must not
	 * exceed its MaxTariff, and its channel file must hold a tariff code keyed by the amount.
	 * Returns "" when no channel qualifies. Requires YoufPayment.activity to be set and
	 * saveConfigFromXml to have stored the files.
	 */
	public static String findAvailableChannel(Double money, String type,
			int operator) {
		String result = "";

		SharedPreferences mobile = YoufPayment.activity.getSharedPreferences(
				type, Context.MODE_PRIVATE);
		String UseChnname = mobile.getString("UseChnname", "");
		if (UseChnname.equals(""))
			return result; // 该类型运营商没有开启的计费点
		String priceType = mobile.getString("type", "");
		if (priceType.equals(""))
			return result;

		// saveConfigFromXml wrote both lists in the same order, so types[i] is meant to be the
		// type flag of UseChns[i].
		String[] UseChns = UseChnname.split(",");
		String[] types = priceType.split(",");

		for (int i = 0; i < UseChns.length; i++) {
			// && binds tighter than ||, so a channel passes when its flag is not "up", or when the
			// operator number matches this file (1 mobile, 2 unicom, 3 telecom). Example: type
			// "unicom", flag "up" and operator 1 fail the unicom check, so the channel is skipped.
			if (!types[i].equals("up") || (!type.equals("mobile") || operator == 1)
					&& (!type.equals("unicom") || operator == 2)
					&& (!type.equals("telecom") || operator == 3)) { // 不使用up计费或使用了up计费但与已选运营商相匹配
				result = UseChns[i];
			} else {
				continue;
			}

			// Each channel has its own preferences file named after the channel, holding MaxTariff
			// and the amount-to-code entries.
			SharedPreferences config_SP = YoufPayment.activity
					.getSharedPreferences(result, Context.MODE_PRIVATE);
			// When the key is absent, the default 0 makes any positive amount skip this channel.
			// Example: money 15.0 with MaxTariff "10" is rejected below and the loop moves on.
			int maxTariff = Integer.parseInt(config_SP.getString("MaxTariff", "0"));

			if (money > maxTariff) {// 金额超过当前计费点所设置的最大值
				result = "";
				continue; 
			}

			if (result.equals("UnicomWo+"))
				// 该计费点无需检查计费代码
				break;

			// Keys are the Tariff texts from the XML. The first lookup uses the Double.toString
			// form, so 10.0 gives "10.0". If that key is absent and the fraction is "0", the
			// integer form "10" is tried. 0.5 gives "0.5" with fraction "5", so there is no second
			// lookup.
			String code = config_SP.getString(money + "", "");
			if (code.equals("")) {
				if (money.toString()
						.substring(money.toString().lastIndexOf(".") + 1)
						.equals("0"))
					code = config_SP.getString(money.intValue() + "", "");

				if (code.equals("")) {
					result = "";
					continue;
				}
			}
			// A code was found, so this channel is the result. Every rejection resets result to
			// "", so finishing the loop without a break returns "".
			break;
		}

		return result;
	}

	/**
	 * Sorts the entries by key with EntryKeyComparator and joins the values with no separator,
	 * e.g. {b=2, a=1} gives "12", and an empty map gives "". Keys must be Strings, or the
	 * comparator's casts throw ClassCastException.
	 */
	public static String concatSortedValues(Map map) {
		List<Map.Entry<String, String>> infoIds = new ArrayList<Map.Entry<String, String>>(
				map.entrySet());
		Collections.sort(infoIds, new EntryKeyComparator());
		String values = "";
		for (Iterator<Map.Entry<String, String>> it = infoIds.iterator(); it
				.hasNext();) {
			values += it.next().getValue();
		}
		return values;
	}

	/**
	 * 从配置文件中存储入sp中(包括了帮助、接口地址，各运营商开启状态、开放计费点名称、号段、分流标识、计费点的代码，以及第三方支付的设置)
	 * 
	 * @param configXml
	 *            配置文件
	 * @param context
	 */
	public static void saveConfigFromXml(String configXml, Context context) {
		// Each target file is opened up front. The sections below write to them through separate
		// editors, and each editor is committed on its own.
		SharedPreferences help = context.getSharedPreferences("help", Context.MODE_PRIVATE); // 帮助内容
		SharedPreferences url = context.getSharedPreferences("youfurl", Context.MODE_PRIVATE); // 接口地址
		SharedPreferences mobile = context.getSharedPreferences("mobile", Context.MODE_PRIVATE); // 移动运营商
		SharedPreferences unicom = context.getSharedPreferences("unicom", Context.MODE_PRIVATE); // 联通运营商
		SharedPreferences telecom = context.getSharedPreferences("telecom", Context.MODE_PRIVATE); // 电信运营商
		SharedPreferences alipay = context.getSharedPreferences("alipay", Context.MODE_PRIVATE); // 支付宝
		SharedPreferences wxpay = context.getSharedPreferences("wxpay", Context.MODE_PRIVATE); // 微信支付
		SharedPreferences unionpay = context.getSharedPreferences("unionpay", Context.MODE_PRIVATE); // 银联支付
		SharedPreferences jdpay = context.getSharedPreferences("jdpay", Context.MODE_PRIVATE); // 京东网银支付

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		Document document;
		Element root;
		try {
	        // The text is encoded as UTF-8 for the parser. Any exception from here on is caught at
	        // the end and printed, including one from a missing element or child node. Files
	        // already committed keep their new values, and later sections are not written.
	        InputStream is2 = new ByteArrayInputStream(configXml.getBytes("UTF-8"));
			DocumentBuilder db = factory.newDocumentBuilder();
			document = db.parse(is2);
			root = document.getDocumentElement();
			
			// 初始化帮助内容
			NodeList help_nodes = root.getElementsByTagName("HelpContent");
			// getElementsByTagName searches all descendants. Each HelpContent element clears the
			// help file and rewrites it, so the last one wins.
			for (int i = 0; i < help_nodes.getLength(); i++) {
				Element help_element = (Element) help_nodes.item(i);
				SharedPreferences.Editor help_editor = help.edit();
				help_editor.clear();
				help_editor.putString("help", help_element.getAttribute("content"));
				help_editor.commit();
			}

			// 初始化接口地址
			NodeList url_nodes = root.getElementsByTagName("YoufURL");
			for (int i = 0; i < url_nodes.getLength(); i++) {
				Element urls = (Element) url_nodes.item(i);
				NodeList urlList = urls.getElementsByTagName("url");
				SharedPreferences.Editor url_editor = url.edit();
				// Each url element stores its name attribute as the key and its first child's text
				// as the value. This file is not cleared, so keys absent from the XML keep their
				// earlier values.
				for (int j = 0; j < urlList.getLength(); j++) {
					Element url_e = (Element) urlList.item(j);
					url_editor.putString(url_e.getAttribute("name"),
							url_e.getFirstChild().getNodeValue());
				}
				url_editor.commit();
			}
			
			// 初始化号段和分流标识
			NodeList numberSection_nodes = root.getElementsByTagName("NumberSection");
			for (int i = 0; i < numberSection_nodes.getLength(); i++) {
				Element eleNumberSection = (Element) numberSection_nodes.item(i);
				// item(0) takes the first matching descendant of this NumberSection only. The
				// prefix text and the imsiflag attribute go into the same operator files that the
				// Operator section fills below.
				Element eleMobile = (Element) eleNumberSection
						.getElementsByTagName("mobile").item(0);
				Element eleUnicom = (Element) eleNumberSection
						.getElementsByTagName("unicom").item(0);
				Element eleTelecom = (Element) eleNumberSection
						.getElementsByTagName("telecom").item(0);
				SharedPreferences.Editor mobileEdit = mobile.edit();
				mobileEdit.putString("mobileNumSection", eleMobile
						.getFirstChild().getNodeValue());
				mobileEdit.putString("mobileimsi",
						eleMobile.getAttribute("imsiflag"));
				mobileEdit.commit();

				SharedPreferences.Editor unicomEdit = unicom.edit();
				unicomEdit.putString("unicomNumSection", eleUnicom
						.getFirstChild().getNodeValue());
				unicomEdit.putString("unicomimsi",
						eleUnicom.getAttribute("imsiflag"));
				unicomEdit.commit();

				SharedPreferences.Editor telecomEdit = telecom.edit();
				telecomEdit.putString("telecomNumSection", eleTelecom
						.getFirstChild().getNodeValue());
				telecomEdit.putString("telecomimsi",
						eleTelecom.getAttribute("imsiflag"));
				telecomEdit.commit();
			}

			/*初始化各运营商各渠道开关状况 计费点名称 计费点价格信息相关的标识*/
			NodeList operator_nodes = root.getElementsByTagName("Operator");
			for (int a = 0; a < operator_nodes.getLength(); a++) {
				Element e_Operator = (Element) operator_nodes.item(a);
				Element eleMobile = (Element) e_Operator.getElementsByTagName(
						"mobile").item(0);
				Element eleUnicom = (Element) e_Operator.getElementsByTagName(
						"unicom").item(0);
				Element eleTelecom = (Element) e_Operator
						.getElementsByTagName("telecom").item(0);

				/*初始化移动运营商的各项*/
				SharedPreferences.Editor mobileEdit = mobile.edit();
				// The raw enable attribute is stored, but only an exact, case-sensitive "true"
				// enables the operator. Each Channel's flag instead goes through
				// Boolean.parseBoolean, which ignores case.
				mobileEdit.putString("enable", eleMobile.getAttribute("enable"));
				mobileEdit.commit();
				if (eleMobile.getAttribute("enable").equals("true")) {// 开启了移动
					NodeList mobileChannel_nodes = eleMobile
							.getElementsByTagName("Channel");
					String mobileChnname = "";
					String mobileType = "";
					for (int b = 0; b < mobileChannel_nodes.getLength(); b++) {
						Element Channel = (Element) mobileChannel_nodes
								.item(b);
						String enable = Channel.getAttribute("enable"); // 计费点使用状态
						String chnname = Channel.getAttribute("name"); // 计费点名称
						String type = Channel.getAttribute("type"); // 计费标识
						if (Boolean.parseBoolean(enable)) {
							// Name and type flag are appended together, each with a trailing
							// comma, so position i in both lists describes the same channel.
							// findAvailableChannel reads them back in that pairing.
							mobileChnname += chnname + ",";
							mobileType += type + ",";

							// 这里以计费点名称作为sp名称
							SharedPreferences stcChannel = context
									.getSharedPreferences(chnname,
											Context.MODE_PRIVATE);
							SharedPreferences.Editor stcChnEdit = stcChannel
									.edit();
							// The channel file is cleared before writing, so tariffs removed from
							// the XML disappear. Files of disabled channels are left as they are.
							stcChnEdit.clear();
							stcChnEdit.putString("MaxTariff",
									Channel.getAttribute("MaxTariff")); // 最大金额

							// Only these two mobile channel names store extra connection
							// parameters.
							if (chnname.equals("MobileMarket_Wap")) {
								/*设置移动mm参数*/
								stcChnEdit.putString("cpid",
										Channel.getAttribute("cpid"));
								stcChnEdit.putString("key",
										Channel.getAttribute("key"));
								stcChnEdit.putString("url",
										Channel.getAttribute("url"));
							} else if (chnname.equals("WebpageGame")) {
								stcChnEdit.putString("cpid",
										Channel.getAttribute("cpid"));
								stcChnEdit.putString("key",
										Channel.getAttribute("key"));
								stcChnEdit.putString("getmobilekey_url",
										Channel.getAttribute("getmobilekey_url"));
								stcChnEdit.putString("pay_url",
										Channel.getAttribute("pay_url"));
							}

							NodeList mobileCodes = Channel
									.getElementsByTagName("Tariff");
							// Each Tariff maps its text to its code attribute.
							// findAvailableChannel looks the amount up in its Double.toString or
							// integer form, so the text must match one of those.
							for (int c = 0; c < mobileCodes.getLength(); c++) {
								Element mobileCode = (Element) mobileCodes
										.item(c);
								stcChnEdit
										.putString(
												mobileCode.getFirstChild()
														.getNodeValue(),
												mobileCode
														.getAttribute("code"));
							}
							stcChnEdit.commit();
						}
					}
					SharedPreferences.Editor mobileEdit1 = mobile.edit();
					// Math.max keeps the cut at 0 when no channel was enabled, so "" is stored
					// instead of throwing. For example, "A,B," becomes "A,B".
					mobileEdit1.putString("UseChnname", mobileChnname.substring(
							0, Math.max(0, mobileChnname.length() - 1)));
					mobileEdit1.putString("type",
							mobileType.substring(0, Math.max(0, mobileType.length() - 1)));
					mobileEdit1.commit();
				} else {// 关闭了移动
					// A disabled operator stores empty lists, which makes findAvailableChannel
					// return "" at once.
					SharedPreferences.Editor mobileEdit1 = mobile.edit();
					mobileEdit1.putString("UseChnname", "");
					mobileEdit1.putString("type", "");
					mobileEdit1.commit();
				}

				/*初始化联通运营商的各项*/
				SharedPreferences.Editor unicomEdit = unicom.edit();
				unicomEdit.putString("enable", eleUnicom.getAttribute("enable"));
				unicomEdit.commit();
				// Same steps as the mobile block; here UnicomWoStore and UnicomWo+ are the
				// channels that store extra parameters.
				if (eleUnicom.getAttribute("enable").equals("true")) {// 开启了联通
					NodeList unicomChannel_nodes = eleUnicom
							.getElementsByTagName("Channel");
					String unicomChnname = "";
					String unicomType = "";
					for (int b = 0; b < unicomChannel_nodes.getLength(); b++) {
						Element Channel = (Element) unicomChannel_nodes
								.item(b);
						String enable = Channel.getAttribute("enable");
						String chnname = Channel.getAttribute("name");
						String type = Channel.getAttribute("type");
						if (Boolean.parseBoolean(enable)) {
							unicomChnname += chnname + ",";
							unicomType += type + ",";

							SharedPreferences stcChannel = context
									.getSharedPreferences(chnname,
											Context.MODE_PRIVATE);
							SharedPreferences.Editor stcChnEdit = stcChannel
									.edit();
							stcChnEdit.clear();
							stcChnEdit.putString("MaxTariff",
									Channel.getAttribute("MaxTariff"));

							if (chnname.equals("UnicomWoStore")) {
								stcChnEdit.putString("appid",
										Channel.getAttribute("appid"));
								stcChnEdit.putString("cpid",
										Channel.getAttribute("cpid"));
								stcChnEdit.putString("channel",
										Channel.getAttribute("channel"));
								stcChnEdit.putString("code",
										Channel.getAttribute("code"));
							} else if (chnname.equals("UnicomWo+")) {
								stcChnEdit.putString("appid",
										Channel.getAttribute("appid"));
								stcChnEdit.putString("cpid",
										Channel.getAttribute("cpid"));
								stcChnEdit.putString("channel",
										Channel.getAttribute("channel"));
								stcChnEdit.putString("getmobilekey_url",
										Channel.getAttribute("getmobilekey_url"));
								stcChnEdit.putString("pay_url",
										Channel.getAttribute("pay_url"));
							}

							NodeList unicomCodes = Channel
									.getElementsByTagName("Tariff");
							for (int c = 0; c < unicomCodes.getLength(); c++) {
								Element unicomCode = (Element) unicomCodes
										.item(c);
								stcChnEdit.putString(
										unicomCode.getFirstChild()
												.getNodeValue(),
										unicomCode.getAttribute("code"));
							}
							stcChnEdit.commit();
						}
					}

					SharedPreferences.Editor unicomEdit1 = unicom.edit();
					unicomEdit1.putString("UseChnname", unicomChnname.substring(
							0, Math.max(0, unicomChnname.length() - 1)));
					unicomEdit1.putString("type",
							unicomType.substring(0, Math.max(0, unicomType.length() - 1)));
					unicomEdit1.commit();
				} else {
					SharedPreferences.Editor unicomEdit2 = unicom.edit();
					unicomEdit2.putString("UseChnname", "");
					unicomEdit2.putString("type", "");
					unicomEdit2.commit();
				}

				/*初始化电信运营商的各项*/
				SharedPreferences.Editor telecomEdit = telecom.edit();
				telecomEdit.putString("enable", eleTelecom.getAttribute("enable"));
				telecomEdit.commit();
				// Same steps for telecom; only TelecomEsurfing stores extra parameters.
				if (eleTelecom.getAttribute("enable").equals("true")) {// 开启了电信
					NodeList telecomChannel_nodes = eleTelecom
							.getElementsByTagName("Channel");
					String telecomChnname = "";
					String telecomType = "";
					for (int b = 0; b < telecomChannel_nodes.getLength(); b++) {
						Element Channel = (Element) telecomChannel_nodes
								.item(b);
						String enable = Channel.getAttribute("enable");
						String chnname = Channel.getAttribute("name");
						String type = Channel.getAttribute("type");

						if (Boolean.parseBoolean(enable)) {
							telecomChnname += chnname + ",";
							telecomType += type + ",";

							SharedPreferences stcChannel = context
									.getSharedPreferences(chnname,
											Context.MODE_PRIVATE);
							SharedPreferences.Editor stcChnEdit = stcChannel
									.edit();
							stcChnEdit.clear();
							stcChnEdit.putString("MaxTariff",
									Channel.getAttribute("MaxTariff"));
							
							if (chnname.equals("TelecomEsurfing")) {
								stcChnEdit
										.putString("key", Channel.getAttribute("key"));
								stcChnEdit
										.putString("cpid", Channel.getAttribute("cpid"));
								stcChnEdit.putString("getmobilekey_url",
										Channel.getAttribute("getmobilekey_url"));
								stcChnEdit.putString("pay_url",
										Channel.getAttribute("pay_url"));
								stcChnEdit.putString("callBackPath",
										Channel.getAttribute("callBackPath"));
							}

							NodeList telecomCodes = Channel
									.getElementsByTagName("Tariff");
							for (int c = 0; c < telecomCodes.getLength(); c++) {
								Element telecomCode = (Element) telecomCodes
										.item(c);
								stcChnEdit.putString(
										telecomCode.getFirstChild()
												.getNodeValue(),
										telecomCode.getAttribute("code"));
							}
							stcChnEdit.commit();
						}

					}

					SharedPreferences.Editor telecomEdit1 = telecom.edit();
					telecomEdit1.putString("UseChnname", telecomChnname.substring(
							0, Math.max(0, telecomChnname.length() - 1)));
					telecomEdit1.putString("type",
							telecomType.substring(0, Math.max(0, telecomType.length() - 1)));
					telecomEdit1.commit();
				} else {
					SharedPreferences.Editor telecomEdit2 = telecom.edit();
					telecomEdit2.putString("UseChnname", "");
					telecomEdit2.putString("type", "");
					telecomEdit2.commit();
				}
			}
			
			/*初始化支付的第三方相关的设置*/
			NodeList thirdparties_nodes = root.getElementsByTagName("ThirdParties");
			// Third-party channels are chosen by exact name, and other names are ignored. These
			// files are not cleared, so keys keep earlier values unless rewritten. enable is
			// stored as the raw attribute text.
			for (int i = 0; i < thirdparties_nodes.getLength(); i++) {
				Element e_Operator = (Element) thirdparties_nodes.item(i);
				NodeList channel_nodes = e_Operator.getElementsByTagName("Channel");
				for (int j = 0; j < channel_nodes.getLength(); j++) {
					Element channel = (Element) channel_nodes.item(j);
					String type = channel.getAttribute("name");
					String enable = channel.getAttribute("enable");
					if (type.equals("Alipay")) {
						SharedPreferences.Editor alipayEdit = alipay.edit();
						alipayEdit.putString("enable", enable);
						alipayEdit.putString("DEFAULT_PARTNER", channel.getAttribute("DEFAULT_PARTNER"));
						alipayEdit.putString("DEFAULT_SELLER", channel.getAttribute("DEFAULT_SELLER"));
						alipayEdit.putString("PRIVATE", channel.getAttribute("PRIVATE"));
						alipayEdit.putString("PUBLIC", channel.getAttribute("PUBLIC"));
						alipayEdit.putString("callBackPath", channel.getAttribute("callBackPath"));
						alipayEdit.commit();
					} else if (type.equals("Wxpay")) {
						SharedPreferences.Editor wxpayEdit = wxpay.edit();
						wxpayEdit.putString("enable", enable);
						wxpayEdit.putString("APP_ID", channel.getAttribute("APP_ID"));
						wxpayEdit.putString("MCH_ID", channel.getAttribute("MCH_ID"));
						wxpayEdit.putString("API_KEY", channel.getAttribute("API_KEY"));
						wxpayEdit.putString("NOTIFY_URL", channel.getAttribute("NOTIFY_URL"));
						wxpayEdit.commit();
					} else if (type.equals("Unionpay")) {
						SharedPreferences.Editor unionpayEdit = unionpay.edit();
						unionpayEdit.putString("enable", enable);
						unionpayEdit.putString("TN_URL", channel.getAttribute("TN_URL"));
		        		unionpayEdit.putString("key", channel.getAttribute("key"));
		        		unionpayEdit.commit();
					} else if (type.equals("JDpay")) {
						SharedPreferences.Editor jdpayEdit = jdpay.edit();
						jdpayEdit.putString("enable", enable);
						jdpayEdit.commit();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true when any of the three operator files holds exactly "true" under enable. An
	 * absent key reads as "" and counts as disabled. Requires YoufPayment.activity to be set.
	 */
	public static boolean isAnyMobileEnabled() {
		SharedPreferences mobile = YoufPayment.activity.getSharedPreferences(
				"mobile", Context.MODE_PRIVATE);
		SharedPreferences unicom = YoufPayment.activity.getSharedPreferences(
				"unicom", Context.MODE_PRIVATE);
		SharedPreferences telecom = YoufPayment.activity.getSharedPreferences(
				"telecom", Context.MODE_PRIVATE);

		if (mobile.getString("enable", "").equals("true")
				|| unicom.getString("enable", "").equals("true")
				|| telecom.getString("enable", "").equals("true"))
			return true;
		else
			return false;
	}

	/*检查网络是否正常*/
	public static boolean isNetworkConnected(Context context) {
		// 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Returns true at the first network reported CONNECTED. A null service or a null network
		// list gives false.
		if (connectivity != null) {
			// 获取网络连接管理的对象
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Null or empty input gives false. Otherwise matches() needs the whole string to be 11 digits:
	 * 1, then 3, 4, 5 or 8. Example: "13812345678" passes, while "12812345678" and "1381234567"
	 * fail.
	 */
	public static boolean isValidPhoneNumber(String phone) {
		if (TextUtils.isEmpty(phone)) {
			return false;
		} else {
			return phone.matches("[1][3458]\\d{9}");
		}
	}

	/**
	 * Maps the first three characters to 1, 2 or 3 using the prefix lists, or to 0 when none
	 * match; e.g. "13812345678" gives "138" and 1. phone must be non-null with at least three
	 * characters, or substring throws. The 1/2/3 values are what findAvailableChannel takes as
	 * operator.
	 */
	public static int getOperatorType(String phone) {
		int type = 0;
		String perfix = phone.substring(0, 3);
		if (mobilePrefixes.contains(perfix))
			type = 1; // 移动
		else if (unicomPrefixes.contains(perfix))
			type = 2; // 联通
		else if (telecomPrefixes.contains(perfix))
			type = 3; // 电信
		return type;
	}
	
	/** 
	 * 获取包渠道号，从apk包中META-INF/channel_xxx文件的名称读取
	 * @param context 
	 * @return 渠道号，没有channel_xxx文件时返回null
	 */  
	public static String getChannelFromApk(Context context) {  
		//从apk包中获取
		ApplicationInfo appinfo = context.getApplicationInfo();
		// sourceDir is the installed APK file, which is opened below as a zip archive.
		String sourceDir = appinfo.sourceDir;
		//默认放在meta-inf/里， 所以需要再拼接一下
		String key = "META-INF/channel_";  
		String ret = "";  
		ZipFile zipfile = null;
		try {  
			zipfile = new ZipFile(sourceDir);
			Enumeration<?> entries = zipfile.entries();  
			while (entries.hasMoreElements()) {  
				ZipEntry entry = ((ZipEntry) entries.nextElement());  
				String entryName = entry.getName();  
				// The test uses contains rather than startsWith, so the first entry whose name
				// holds the key anywhere is taken. replace removes every occurrence, e.g.
				// "META-INF/channel_abc" gives "abc".
				if (entryName.contains(key)) {  
					ret = entryName.replace(key, "");  
					break;
				}  
			}  
		} catch (IOException e) {  
			e.printStackTrace();  
		} finally {
			// The archive is closed in finally, so it is released whether the scan ends by break,
			// by exception or by running out of entries.
			if(zipfile != null) {
				try {
					zipfile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// ret starts as "" and only replace assigns it, so it is never null here. An empty
		// remainder, no matching entry, or an IOException all give null.
		return ret != null && ret.length() > 0 ? ret : null;  
	}

	/**
	 * Sorts the entries by key with ParamKeyComparator and joins them as key=value pairs separated
	 * by &, e.g. {b=2, a=1} gives "a=1&b=2". Keys and values are joined as given.
	 */
	public static String buildSortedQuery(Map params) {
		List<Map.Entry<String, String>> infoIds = new ArrayList<Map.Entry<String, String>>(
				params.entrySet());
		Collections.sort(infoIds, new ParamKeyComparator());
		String query = "";
		for (Iterator<Map.Entry<String, String>> it = infoIds.iterator(); it
				.hasNext();) {
			Map.Entry<String, String> m = it.next();
			query += m.getKey() + "=" + m.getValue() + "&";
		}
		// Drops the trailing &. With an empty map, query is "" and substring(0, -1) throws
		// StringIndexOutOfBoundsException, so callers must pass at least one entry.
		query = query.substring(0, query.length() - 1);
		return query;
	}

	/**
	 * 校验手机号码，返回错误提示，号码正确时返回空串
	 */
	public static String validatePhoneNumber(String phone) {
		// Returns the first escaped message for an empty string and the second when
		// isValidPhoneNumber rejects the number. phone must not be null, since equals is called on
		// it.
		String error = "";
		if (phone.equals("")) {
			error = "\u8bf7\u8f93\u5165\u624b\u673a\u53f7\u7801";
		} else if (!PayUtils.isValidPhoneNumber(phone)) {
			error = "\u8bf7\u8f93\u5165\u6b63\u786e\u624b\u673a\u53f7\u7801";
		}
		return error;
	}
}
