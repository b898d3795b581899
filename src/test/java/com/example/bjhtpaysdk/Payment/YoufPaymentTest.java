/*
 * Runs the payment SDK's cashier flow under Robolectric against a local pay gateway that is
 * started once for the class and shared by every test. Before each test, openCashier resets the
 * gateway to unpaid and waits for the application's startup config reply. It then starts a payment
 * from a bare host activity and builds the cashier main screen from the intent that payment
 * started. Tests open the channel picker with openPicker, choose a channel by its row tag, and
 * check the result codes the payment callback has appended to results.
 */
package com.example.bjhtpaysdk.Payment;

import static com.example.bjhtpaysdk.Payment.GatewayRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.example.bjhtpaysdk.Application.YoufApplication;
import com.example.bjhtpaysdk.Entity.PayResult;
import com.example.bjhtpaysdk.OrderInfo.YouFOrderInfo;
import com.example.bjhtpaysdk.network.ApiUrls;
import com.example.bjhtpaysdk.util.ResourceUtil;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import gateway.YoufGateway;

@RunWith(RobolectricTestRunner.class)
@Config(application = YoufApplication.class)
public class YoufPaymentTest {
	/**
	 * Shared by all tests in the class; openCashier sets it back to unpaid before each test.
	 */
	private static YoufGateway gateway;
	/**
	 * Result codes from the payment callback in call order; JUnit makes a new instance per test,
	 * so each test starts with an empty list.
	 */
	private final List<String> results = new ArrayList<String>();
	private YoufPayMainActivity main;

	@BeforeClass
	public static void startGateway() throws Exception {
		gateway = GatewayRule.start();
	}

	@AfterClass
	public static void stopGateway() {
		gateway.stop();
	}

	@Before
	public void openCashier() throws Exception {
		gateway.setPaid(false);
		// YoufApplication.onCreate has posted the config request; wait for the reply
		waitFor(() -> ApiUrls.payOrderUrl.endsWith("makeOrder")
				&& !RuntimeEnvironment.getApplication().getSharedPreferences("youfurl", Context.MODE_PRIVATE).getAll().isEmpty());
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// nanoTime makes the order id differ between tests, while a test that confirms twice sends
		// the same id both times.
		YouFOrderInfo order = new YouFOrderInfo("u1", "A" + System.nanoTime() + "_1", "shop", "10", "goods", "desc", "", "", "");
		YoufPayment.getInstance(host).Pay(order, (PayResult r) -> results.add(r.getResultCode()), 0,
				new int[] {0, 0}, new int[] {0, 0});
		// next pops the intent Pay started from the host, so the cashier gets the extras the SDK
		// put on it.
		main = Robolectric.buildActivity(YoufPayMainActivity.class, next(host)).setup().get();
	}

	/**
	 * Removes and returns the oldest intent the activity started, or null when it started none.
	 */
	private static Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * Ids are looked up by name at run time through ResourceUtil.
	 */
	private View view(Activity a, String id) {
		return a.findViewById(ResourceUtil.getResourceId(a, "id", id));
	}

	private YoufPayActivity openPicker() {
		view(main, "ll_main_option_local").performClick();
		return Robolectric.buildActivity(YoufPayActivity.class, next(main)).setup().get();
	}

	/**
	 * Each row is built with getView outside the list, and only the row layout whose tag matches
	 * is clicked; a tag that no row has fails the test.
	 */
	private void clickPayType(YoufPayActivity picker, String tag) {
		ListView list = (ListView) view(picker, "pay_type_listview");
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View item = list.getAdapter().getView(i, null, list);
			if (tag.equals(item.findViewById(ResourceUtil.getResourceId(picker, "id", "item_pay_type_layout")).getTag())) {
				item.findViewById(ResourceUtil.getResourceId(picker, "id", "item_pay_type_layout")).performClick();
				return;
			}
		}
		throw new AssertionError("no pay type " + tag);
	}

	@Test
	public void configAtStartSetsUrlsAndChannels() {
		assertEquals(ApiUrls.cashierXmlUrl.replace("cashierXml", "updatePayType"), ApiUrls.updatePayTypesUrl);
		assertTrue(main.getSharedPreferences("WebpageGame", Context.MODE_PRIVATE).getString("pay_url", "").endsWith("/pay"));
		assertEquals("true", main.getSharedPreferences("unionpay", Context.MODE_PRIVATE).getString("enable", ""));
	}

	@Test
	public void pickerListsChannelsForAmountAndBackCancels() {
		YoufPayActivity picker = openPicker();
		ListView list = (ListView) view(picker, "pay_type_listview");
		// Four channel rows are expected for an order amount of 10.
		assertEquals(4, list.getAdapter().getCount()); // WebpageGame, UnicomWo+, TelecomEsurfing, yinlian
		view(main, "ibtn_titlebar_back").performClick();
		// Backing out of the cashier reports exactly one result, code 19.
		assertEquals("[19]", results.toString());
		assertTrue(main.isFinishing());
	}

	@Test
	public void smsPanelOrdersSendsCodeAndUnpaidGives15() throws Exception {
		YoufPayActivity picker = openPicker();
		clickPayType(picker, "WebpageGame");
		picker.mobileEdit.setText("13800138000");
		view(picker, "pay_get_mobile_key").performClick();
		waitFor(() -> "验证码已发送成功".equals(ShadowToast.getTextOfLatestToast()));
		// The code request has left an order id starting with YF in the SDK's shared order info.
		assertTrue(YoufPayment.orderInfo.getYouf_orderId().startsWith("YF"));
		picker.mobileKeyEdit.setText("123456");
		view(picker, "pay_back_enter").performClick();
		waitFor(() -> !results.isEmpty());
		// The gateway was reset to unpaid, so confirming with the code reports 15.
		assertEquals("[15]", results.toString());
		assertTrue(picker.isFinishing());
		picker.countdownSeconds = -1; // as resetPayState does, so that the code's countdown posts nothing into the next test
		// Waits for the picker's helper thread so that no request from this test is still running
		// when the next test starts.
		picker.payHelper.join();
	}

	@Test
	public void telecomPayAgainOnDuplicateOrderGives0AndFinishes() throws Exception {
		YoufPayActivity picker = openPicker();
		clickPayType(picker, "TelecomEsurfing");
		picker.mobileEdit.setText("13300000000");
		view(picker, "pay_back_enter").performClick();
		waitFor(() -> !results.isEmpty());
		// The gateway is unpaid, so the first confirm reports 15.
		assertEquals("[15]", results.toString());
		view(picker, "pay_back_enter").performClick(); // same order id: the gateway answers ret 2
		waitFor(() -> results.size() == 2);
		assertEquals("[15, 0]", results.toString());
		assertTrue(picker.isFinishing());
	}
}
