/*
 * Checks PayUtils in three areas. It covers phone-number validation messages and operator codes by
 * number prefix. It covers saving a config XML into SharedPreferences per operator and service,
 * and choosing a pay channel by amount and operator. It also covers sorted query strings and
 * sorted value concatenation.
 */
package com.example.bjhtpaysdk.Payment;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PayUtilsTest {
	/**
	 * Mobile has two enabled channels, MobileMarket_Wap of type up with MaxTariff 30 and
	 * WebpageGame of type sms with MaxTariff 20, plus a disabled channel named Off. Unicom and
	 * telecom are disabled.
	 */
	private static final String CONFIG = "<Config><HelpContent content=\"h\"/>"
			+ "<YoufURL><url name=\"MAKEORDER_URL\">http://127.0.0.1/o</url></YoufURL>"
			+ "<NumberSection><mobile imsiflag=\"0\">134</mobile><unicom imsiflag=\"0\">130</unicom><telecom imsiflag=\"0\">133</telecom></NumberSection>"
			+ "<Operator><mobile enable=\"true\">"
			+ "<Channel enable=\"true\" name=\"MobileMarket_Wap\" type=\"up\" MaxTariff=\"30\" url=\"u\"><Tariff code=\"M10\">10</Tariff></Channel>"
			+ "<Channel enable=\"false\" name=\"Off\" type=\"sms\" MaxTariff=\"30\"/>"
			+ "<Channel enable=\"true\" name=\"WebpageGame\" type=\"sms\" MaxTariff=\"20\"><Tariff code=\"W10\">10</Tariff>"
			+ "<Tariff code=\"W0.5\">0.5</Tariff></Channel></mobile>"
			+ "<unicom enable=\"false\"/><telecom enable=\"false\"/></Operator>"
			+ "<ThirdParties><Channel name=\"Unionpay\" enable=\"true\" TN_URL=\"http://127.0.0.1/tn\" key=\"\"/></ThirdParties></Config>";

	@Test
	public void phoneNumberAndOperatorRules() {
		// An empty input gets the message asking for a phone number, a wrong number gets the one
		// asking for a correct number, and a valid number gets an empty string.
		assertEquals("请输入手机号码", PayUtils.validatePhoneNumber(""));
		// Ten digits fail, and so does an 11-digit number starting with 12.
		assertEquals("请输入正确手机号码", PayUtils.validatePhoneNumber("1380013800"));
		assertEquals("请输入正确手机号码", PayUtils.validatePhoneNumber("12800138000"));
		assertEquals("", PayUtils.validatePhoneNumber("13800138000"));
		// In these cases 138 maps to 1, 186 to 2, 189 to 3 and 145 to 0.
		assertEquals(1, PayUtils.getOperatorType("13800138000"));
		assertEquals(2, PayUtils.getOperatorType("18600138000"));
		assertEquals(3, PayUtils.getOperatorType("18900138000"));
		assertEquals(0, PayUtils.getOperatorType("14500138000"));
	}

	@Test
	public void configXmlIsSavedAndPicksChannelByAmountAndOperator() {
		Activity activity = Robolectric.buildActivity(Activity.class).get();
		YoufPayment.activity = activity;
		PayUtils.saveConfigFromXml(CONFIG, activity);
		SharedPreferences mobile = activity.getSharedPreferences("mobile", Context.MODE_PRIVATE);
		// Enabled channel names are comma-joined in document order and their types follow the same
		// order; the disabled Off channel is left out.
		assertEquals("MobileMarket_Wap,WebpageGame", mobile.getString("UseChnname", ""));
		assertEquals("up,sms", mobile.getString("type", ""));
		assertEquals("134", mobile.getString("mobileNumSection", ""));
		// The default x is not returned, so an empty UseChnname is actually stored for the
		// disabled unicom.
		assertEquals("", activity.getSharedPreferences("unicom", Context.MODE_PRIVATE).getString("UseChnname", "x"));
		assertEquals("http://127.0.0.1/o", activity.getSharedPreferences("youfurl", Context.MODE_PRIVATE).getString("MAKEORDER_URL", ""));
		assertEquals("http://127.0.0.1/tn", activity.getSharedPreferences("unionpay", Context.MODE_PRIVATE).getString("TN_URL", ""));
		// "up" channels only for their own operator; then the first channel whose tariff has the amount
		assertEquals("MobileMarket_Wap", PayUtils.findAvailableChannel(10.0, "mobile", 1));
		// Operator 2 may not use the up channel, so WebpageGame, which has a tariff of 10, is
		// chosen.
		assertEquals("WebpageGame", PayUtils.findAvailableChannel(10.0, "mobile", 2));
		// 0.5 appears only among WebpageGame's tariffs, so it is picked even for operator 1.
		assertEquals("WebpageGame", PayUtils.findAvailableChannel(0.5, "mobile", 1));
		// MaxTariff is 20 here; MobileMarket_Wap's 30 does not apply because operator 2 may not
		// use the up channel.
		assertEquals("", PayUtils.findAvailableChannel(25.0, "mobile", 2)); // over WebpageGame's MaxTariff
		assertEquals("", PayUtils.findAvailableChannel(15.0, "mobile", 2)); // no tariff code
		// Unicom is disabled and has no channels, so nothing is found.
		assertEquals("", PayUtils.findAvailableChannel(10.0, "unicom", 2));
	}

	@Test
	public void sortedQueryAndValues() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("orderId", "7");
		params.put("appId", "a");
		params.put("price", "1.5");
		// Keys are sorted alphabetically and joined as key=value with &, whatever the HashMap
		// order.
		assertEquals("appId=a&orderId=7&price=1.5", PayUtils.buildSortedQuery(params));
		// Only the values, in key order: a, then 7, then 1.5.
		assertEquals("a71.5", PayUtils.concatSortedValues(params));
	}
}
