/*
 * Drives credit-card repayment, no-card pay and the pay SDK's cashier under Robolectric, each from
 * a signed-in merchant. Seeding goes straight to the backend servlets through post, while waitFor
 * advances the main looper's clock so background answers, timers and countdowns run. Robolectric
 * records starts and results without acting on them, so started catches a screen the app starts,
 * open builds it and returnResult hands results back. The reader path sets the card DeviceApi
 * reports and sends a Bluetooth discovery broadcast; the SDK tests run YoufGateway on a free local
 * port with ApiUrls pointed at it. setUp starts the backend for each test, and tearDown stops it
 * along with any gateway.
 */
package com.hf.pay.activity;

import static com.hf.pay.activity.AppStartTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.example.bjhtpaysdk.Application.YoufApplication;
import com.example.bjhtpaysdk.Payment.YoufPayActivity;
import com.example.bjhtpaysdk.Payment.YoufPayMainActivity;
import com.example.bjhtpaysdk.Payment.YoufPayQrcodeActivity;
import com.example.bjhtpaysdk.network.ApiUrls;
import com.example.bjhtpaysdk.util.ResourceUtil;
import com.cylalix.bluetooth.manage.util.BlueToothUtil;
import com.cylalix.tymposapi.DeviceApi;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hf.pay.R;
import com.hf.pay.data.CreditWaterData;
import com.jungly.gridpasswordview.GridPasswordView;
import com.hf.pay.TYMpos.ui.Activity_Pay_TY;
import com.hf.pay.api.PhonePospApi;
import com.velvovik.library.net.HttpHelper;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Duration;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import backend.PhonePospServer;
import gateway.YoufGateway;

/**
 * Credit-card repayment, no-card pay and the pay SDK's checkout, each from the app's start against
 * the backend stand-in (and the TY reader, gateway and UnionPay stand-ins).
 */
@RunWith(RobolectricTestRunner.class)
public class NoCardJobsTest {
    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppStartTest.startBackend();
        // The reader screen's device search needs an enabled adapter; the repayment test later
        // feeds it a found device.
        BluetoothAdapter.getDefaultAdapter().enable();
    }

    /**
     * Set only by cashier and null in the other tests, hence the check in tearDown.
     */
    private YoufGateway gateway;

    @After
    public void tearDown() throws Exception {
        AppStartTest.stopBackend();
        if (gateway != null) gateway.stop();
    }

    /** A merchant whose real-name auth passed and who bound a reader; signed in, on the tabs. */
    static MainActivity verifiedMerchant(String phone) throws Exception {
        AppStartTest.registerAtBackend(phone, "pw");
        // The sign-in answer is JSON, and its saruNum files the auth and the reader binding below.
        String saru = JsonParser.parseString(post("SignInServlet", "phone", phone, "password", "pw", "barnd", "4"))
                .getAsJsonObject().get("saruNum").getAsString();
        // Real-name auth with the same card and id number that MoneyJobsTest's merchants use.
        post("NewAttestationServlet", "saruName", saru, "accountName", "张三", "card", "6222020200112233445",
                "idcard", "11010519491231002X", "bankId", "102100099996", "shenfenz", "AA", "shenfenf", "AA",
                "shenfenq", "AA", "yinhangka", "AA");
        // A reader serial built from the phone, so each merchant's serial differs.
        post("productSNServlet", "sn", "SN-" + phone, "saru", saru);
        // App sign-in comes after seeding so the app loads the seeded state.
        return signIn(phone, "pw");
    }

    static String post(String servlet, String... fields) {
        List<NameValuePair> params = new ArrayList<>();
        // Fields alternate name and value; an odd count throws ArrayIndexOutOfBoundsException at
        // fields[i + 1].
        for (int i = 0; i < fields.length; i += 2) {
            params.add(new BasicNameValuePair(fields[i], fields[i + 1]));
        }
        // Posts the fields as a form to the servlet under baseUrl2 and returns the answer's
        // response member as a string.
        return HttpHelper.request(PhonePospApi.baseUrl2 + "/PhonePospInterface/" + servlet, "POST", params, null).getString("response");
    }

    /**
     * Lets background work, timers and the main looper's clock run until done says so (at most
     * 60 s: the pay SDK's config request at app start may hold the serial AsyncTask queue 30 s).
     */
    static void waitFor(Callable<Boolean> done) throws Exception {
        // The deadline is wall-clock time, not looper time.
        long end = System.currentTimeMillis() + 60000;
        // A condition that is already true returns at once, without running the looper.
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            // The real sleep gives background threads time; idleFor then moves the looper clock
            // 100 ms so postDelayed work falls due. A 5 s delay, for example, runs after about 50
            // rounds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** The next screen of class cls that any screen started (for a result or not). */
    static ShadowActivity.IntentForResult started(Activity by, Class<?> cls) throws Exception {
        ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        waitFor(() -> {
            // Each call takes the next recorded start off the queue, and starts of other classes
            // are dropped, so a later lookup cannot see them.
            ShadowActivity.IntentForResult i = shadowOf(by).getNextStartedActivityForResult();
            if (i != null && i.intent.getComponent().getClassName().equals(cls.getName())) next[0] = i;
            // Once a match is found, the next check returns true before any more starts are taken.
            return next[0] != null;
        });
        return next[0];
    }

    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    static <T extends Activity> T next(Activity by, Class<T> cls) throws Exception {
        return open(cls, started(by, cls).intent);
    }

    static void returnResult(Activity caller, ShadowActivity.IntentForResult sent, Activity callee) {
        // The caller gets the callee's result code and data together with the intent it sent, by
        // which Robolectric matches the pending request.
        shadowOf(caller).receiveResult(sent.intent, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Adds a card through CreditAddActivity (the bank picked in CreditBankActivity when bankRow >= 0). */
    private CreditAddActivity addCard(Activity host, String number, int bankRow) throws Exception {
        // The caller must already have tapped the control that starts CreditAddActivity.
        ShadowActivity.IntentForResult sent = started(host, CreditAddActivity.class);
        CreditAddActivity add = open(CreditAddActivity.class, sent.intent);
        type(add, R.id.bank_card_num_edit, number);
        type(add, R.id.card_holder_name_edit, "李 四");
        if (bankRow >= 0) {
            add.findViewById(R.id.bank_choice_ll).performClick();
            ShadowActivity.IntentForResult pick = started(add, CreditBankActivity.class);
            CreditBankActivity banks = open(CreditBankActivity.class, pick.intent);
            ListView list = (ListView) banks.findViewById(R.id.list);
            // Clicks with the row view the adapter builds for bankRow, so the picker's listener
            // receives a real row.
            list.performItemClick(list.getAdapter().getView(bankRow, null, list), bankRow, bankRow);
            // The bank is handed back before confirm, so the add screen holds it when it submits.
            returnResult(add, pick, banks);
        }
        add.findViewById(R.id.confirm_btn).performClick();
        // The add screen finishes once the card is accepted.
        waitFor(add::isFinishing);
        // Handing the result to host is what lets it reload its card list.
        returnResult(host, sent, add);
        return add;
    }

    @Test
    public void creditCardRepaymentFromCardListThroughTheReaderToItsRecord() throws Exception {
        MainActivity main = verifiedMerchant("13900000020");
        // nothing in the app starts the repayment screens: their manifest entries are the join
        CreditCardPaymentsActivity host = open(CreditCardPaymentsActivity.class,
                new Intent(main, CreditCardPaymentsActivity.class));
        View addPanel = host.findViewById(R.id.credit_add_fragment), listPanel = host.findViewById(R.id.credit_list_fragment);
        // With no card on file, the add panel shows and the list panel is hidden.
        waitFor(() -> listPanel.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, addPanel.getVisibility());

        addPanel.findViewById(R.id.credit_add_ll).performClick();
        CreditAddActivity add = addCard(host, "6225880000000001", 1);
        // The shown bank name is entry 1 of R.array.credits, the row picked in addCard.
        assertEquals(add.getResources().getStringArray(R.array.credits)[1],
                ((TextView) add.findViewById(R.id.bank_name_tv)).getText().toString());
        waitFor(() -> listPanel.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, addPanel.getVisibility());
        ListView cards = (ListView) listPanel.findViewById(R.id.banks_ptrl);
        waitFor(() -> cards.getAdapter() != null && cards.getAdapter().getCount() == 1);

        for (String number : new String[] {"6225880000000002", "6225880000000003"}) {
            listPanel.findViewById(R.id.add_btn).performClick();
            // These two cards skip the bank picker.
            addCard(host, number, -1);
        }
        waitFor(() -> cards.getAdapter().getCount() == 3);

        // swipe-menu delete of the first card, then the row's own delete button on the last
        ViewGroup row = (ViewGroup) cards.getAdapter().getView(0, null, cards);
        ((ViewGroup) row.getChildAt(1)).getChildAt(0).performClick();
        waitFor(() -> cards.getAdapter().getCount() == 2);
        // Of the two rows left, index 1 is the last card added.
        cards.getAdapter().getView(1, null, cards).findViewById(R.id.delete_button).performClick();
        waitFor(() -> cards.getAdapter().getCount() == 1);

        cards.performItemClick(cards.getAdapter().getView(0, null, cards), 0, 0);
        CreditCardPaymentActivity pay = next(host, CreditCardPaymentActivity.class);
        // Only the middle card, 6225880000000002, remains.
        assertEquals("6225880000000002", ((TextView) pay.findViewById(R.id.card_num_tv)).getText().toString());
        type(pay, R.id.amount_pay_edit, "300");
        pay.findViewById(R.id.payment_btn).performClick();
        // no reader type stored: the TY reader screen, consume type "05" (repayment)
        Intent reader = started(pay, Activity_Pay_TY.class).intent;
        // The consume type travels as an extra keyed by ConsumeTypeChoiceActivity's class name,
        // and the pay screen closes once it hands off.
        assertEquals("05", reader.getStringExtra(ConsumeTypeChoiceActivity.class.getName()));
        assertTrue(pay.isFinishing());

        // the TY reader stand-in reads the paying card; its PIN sends the repayment
        DeviceApi.setCard("6222021234567890123", "6222021234567890123D2512101");
        Activity_Pay_TY ty = open(Activity_Pay_TY.class, reader);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:66");
        // A found-device broadcast makes BlueToothUtil show its device dialog; clicking item 0
        // takes this device.
        ty.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        waitFor(() -> BlueToothUtil.mDialog != null);
        shadowOf((AlertDialog) BlueToothUtil.mDialog).clickOnItem(0);
        // The PIN pad shows once the card has been read.
        waitFor(() -> ty.findViewById(R.id.input_pass_layout).getVisibility() == View.VISIBLE);
        ((GridPasswordView) ty.findViewById(R.id.pass_gpv)).setText("123456");
        // Waits until the reader screen starts SignActivity, the sign that the repayment was sent.
        started(ty, SignActivity.class);

        // CreditPayWaterActivity: nothing starts it, its manifest entry is the join
        CreditPayWaterActivity water = open(CreditPayWaterActivity.class, new Intent(main, CreditPayWaterActivity.class));
        ListView rows = ((PullToRefreshListView) water.findViewById(R.id.blance_stream_ptrl)).getRefreshableView();
        // Waits for the adapter and for more than one entry before position 1 is read as the
        // record checked below.
        waitFor(() -> rows.getAdapter() != null && rows.getCount() > 1);
        CreditWaterData repaid = (CreditWaterData) rows.getItemAtPosition(1);
        assertEquals("6225880000000002", repaid.getTrade_card_in());
        // The record keeps the card repaid into and the typed 300 as 300.00.
        assertEquals("300.00", repaid.getTrade_money());
    }

    /** Gets the SMS code on the pay screen, confirms it and waits for the final-result poll. */
    private void confirmWithCode(NoCardPayActivity pay, boolean rightCode) throws Exception {
        // The order number keys the SMS code at the backend, so the right code is read with
        // PhonePospServer.smsCode(order).
        String order = ((TextView) pay.findViewById(R.id.order_num_tv)).getText().toString();
        pay.findViewById(R.id.obtian_auth_code_btn).performClick();
        // the button is locked from the tap on; the countdown text shows that the code's answer came
        waitFor(() -> ((TextView) pay.findViewById(R.id.obtian_auth_code_btn)).getText().toString().startsWith("重发验证码("));
        // The wrong code ends in an x.
        type(pay, R.id.msg_auth_code_edit, rightCode ? PhonePospServer.smsCode(order) : "000000x");
        pay.findViewById(R.id.confirm_pay_btn).performClick();
    }

    /** The no-card tile of a merchant whose auth is under review re-logs in, then opens the no-card form. */
    private NewNoCardPay openNoCardForm(String phone) throws Exception {
        MainActivity main = verifiedMerchant(phone);
        // Sets RenMark to "3" on the signed-in user after sign-in, before the tile is tapped.
        PhonePospApi.getInstance2().getUser().setRenMark("3");
        main.findViewById(R.id.no_card_pay_ll).performClick();
        return next(main, NewNoCardPay.class);
    }

    @Test
    public void noCardPayByCreditCardSubmitsConfirmsAndPollsToPaid() throws Exception {
        NewNoCardPay form = openNoCardForm("13900000021");
        // A lone point fails the amount's format check, which shows a toast and leaves the form
        // open.
        type(form, R.id.amount_pay_edit, ".");
        type(form, R.id.credit_num_edit, "6225880000000003");
        type(form, R.id.cvv2_edit, "123");
        type(form, R.id.phone_num_edit, "13900000021");
        form.findViewById(R.id.commit_pay_btn).performClick();
        assertTrue(ShadowToast.showedToast("支付金额格式不正确！"));
        assertFalse(form.isFinishing());
        type(form, R.id.amount_pay_edit, "12.34");
        form.findViewById(R.id.commit_pay_btn).performClick();
        NoCardPayActivity pay = next(form, NoCardPayActivity.class);
        // The amount reaches the pay screen unchanged.
        assertEquals("12.34", ((TextView) pay.findViewById(R.id.order_amount_tv)).getText().toString());
        confirmWithCode(pay, true);
        waitFor(() -> pay.findViewById(R.id.no_card_pay_success_ll).getVisibility() == View.VISIBLE);
        // The success panel replaces the content panel.
        assertEquals(View.GONE, pay.findViewById(R.id.content_ll).getVisibility());
        waitFor(pay::isFinishing); // closes itself 5 s after the result
    }

    @Test
    public void noCardPayByDebitCardGoesThroughTheSavingsPage() throws Exception {
        NewNoCardPay form = openNoCardForm("13900000022");
        // The savings title switches the form to its debit-card fields.
        form.findViewById(R.id.savings_card_title_txt).performClick();
        type(form, R.id.saving_amount_pay_edit, "50");
        type(form, R.id.saving_card_num_edit, "6222020200112233446");
        type(form, R.id.card_holder_id_edit, "11010519491231002X");
        type(form, R.id.name_edit, "张三");
        type(form, R.id.saving_card_phone_num_edit, "13900000022");
        form.findViewById(R.id.saving_commit_pay_btn).performClick();
        NoCardPayActivity pay = next(form, NoCardPayActivity.class);
        // The card is shown masked: the first four digits 6222, four stars, then the last four
        // 3446.
        assertEquals("6222****3446", ((TextView) pay.findViewById(R.id.card_num_tv)).getText().toString());
        confirmWithCode(pay, true);
        waitFor(() -> pay.findViewById(R.id.no_card_pay_success_ll).getVisibility() == View.VISIBLE);
        waitFor(pay::isFinishing);
    }

    @Test
    public void aWrongSmsCodeLeavesTheCreditOrderUnpaid() throws Exception {
        MainActivity main = verifiedMerchant("13900000023");
        // NoCardPayCheckActivity: nothing starts it, its manifest entry is the join
        NoCardPayCheckActivity check = open(NoCardPayCheckActivity.class, new Intent(main, NoCardPayCheckActivity.class));
        type(check, R.id.amount_pay_edit, "8");
        type(check, R.id.credit_num_edit, "6225880000000004");
        type(check, R.id.cvv2_edit, "321");
        type(check, R.id.phone_num_edit, "13900000023");
        check.findViewById(R.id.commit_pay_btn).performClick();
        NoCardPayActivity pay = next(check, NoCardPayActivity.class);
        confirmWithCode(pay, false);
        waitFor(() -> ShadowToast.showedToast("验证码错误"));
        // After the refused code the success panel stays hidden and the form stays shown.
        assertEquals(View.GONE, pay.findViewById(R.id.no_card_pay_success_ll).getVisibility());
        assertEquals(View.VISIBLE, pay.findViewById(R.id.content_ll).getVisibility());
        String order = ((TextView) pay.findViewById(R.id.order_num_tv)).getText().toString();
        // The order's final result is asked of the backend directly, and resultCode 1 is expected
        // there.
        assertTrue(post("FreeCardPayFinalResultServlet", "orderid", order).contains("\"resultCode\":1"));
    }

    /**
     * The pay gateway stand-in on a free port; the SDK's config is fetched from it the way
     * YoufApplication does at start. Then the no-card tile, an amount typed by keys, and the SDK's cashier.
     */
    private YoufPayMainActivity cashier(String phone, int... keys) throws Exception {
        int port;
        // Port 0 makes the system pick a free port; the socket closes at the end of the try so the
        // gateway can bind it.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        gateway = new YoufGateway(port, "testapp01", "testkey01");
        // Every SDK URL set here shares this base, which the check below relies on.
        String base = "http://127.0.0.1:" + port + "/youfpay/";
        // Only these two URLs are set by hand; loadServerUrls fills the rest from the config it
        // fetches.
        ApiUrls.cashierXmlUrl = base + "cashierXml";
        ApiUrls.modifyOrderUrl = base + "modifyOrder";
        Method load = YoufApplication.class.getDeclaredMethod("loadServerUrls");
        load.setAccessible(true);
        // loadServerUrls is private, so it is reached by reflection and run on the app's
        // application object, as at start.
        load.invoke(RuntimeEnvironment.getApplication());
        // The config has loaded once payOrderUrl points at this gateway.
        waitFor(() -> ApiUrls.payOrderUrl.startsWith(base));

        MainActivity main = verifiedMerchant(phone);
        main.findViewById(R.id.no_card_pay_ll).performClick();
        MakeNoCardActivity keypad = next(main, MakeNoCardActivity.class);
        for (int key : keys) {
            // Each key goes through the keypad's own onClick, building the amount one key at a
            // time.
            keypad.onClick(keypad.findViewById(key));
        }
        // The collect button submits the typed amount and opens the SDK's cashier.
        keypad.onClick(keypad.findViewById(R.id.make_coll_btn));
        return next(keypad, YoufPayMainActivity.class);
    }

    private static View sdkView(Activity a, String id) {
        // The SDK looks its ids up by name at run time through ResourceUtil rather than through R.
        return a.findViewById(ResourceUtil.getResourceId(a, "id", id));
    }

    @Test
    public void sdkCheckoutByUnionPayShowsTheUnpaidResult() throws Exception {
        // The keys 1, 2, point, 5 give the amount 12.5.
        YoufPayMainActivity main = cashier("13900000024", R.id.num_1_btn, R.id.num_2_btn, R.id.point_btn, R.id.num_5_btn);
        sdkView(main, "ll_main_option_local").performClick();
        YoufPayActivity picker = next(main, YoufPayActivity.class);
        assertEquals("12.5元", ((TextView) sdkView(picker, "pay_prop_price")).getText().toString());
        ListView types = (ListView) sdkView(picker, "pay_type_listview");
        int id = ResourceUtil.getResourceId(picker, "id", "item_pay_type_layout");
        for (int i = 0; i < types.getAdapter().getCount(); i++) {
            View item = types.getAdapter().getView(i, null, types).findViewById(id);
            // Taps the item tagged yinlian, the tag that chooses UnionPay.
            if ("yinlian".equals(item.getTag())) item.performClick();
        }
        ShadowActivity.IntentForResult sent = started(picker, com.unionpay.uppay.PayActivity.class);
        Activity union = open(com.unionpay.uppay.PayActivity.class, sent.intent);
        // The UnionPay screen's result goes back unchanged; the picker turns it into the failure
        // toast and the cashier closes.
        returnResult(picker, sent, union);
        assertTrue(ShadowToast.showedToast("支付失败"));
        assertTrue(main.isFinishing());
    }

    @Test
    public void sdkQrCodePayPollsUntilTheOrderIsPaid() throws Exception {
        YoufPayMainActivity main = cashier("13900000025", R.id.num_1_btn, R.id.num_2_btn, R.id.num_3_btn, R.id.num_4_btn,
                R.id.num_5_btn, R.id.num_6_btn, R.id.num_7_btn, R.id.point_btn, R.id.num_8_btn, R.id.num_9_btn);
        String saru = PhonePospApi.getInstance2().getUser().getSaruNum();
        // Before the QR step the backend already holds the typed 1234567.89 as payfee.
        assertTrue(post("YoufuPayQueryServlet", "saru_lruid", saru).contains("\"payfee\":\"1234567.89\""));
        sdkView(main, "ll_main_option_qrcode").performClick();
        YoufPayQrcodeActivity qr = next(main, YoufPayQrcodeActivity.class);
        YoufApplication app = (YoufApplication) RuntimeEnvironment.getApplication();
        // The order id arrives asynchronously, so the test polls until it is set.
        waitFor(() -> !TextUtils.isEmpty(app.getOrderInfo().getYouf_orderId()));
        TextView tips = (TextView) sdkView(qr, "tv_qr_tips");
        String waiting = tips.getText().toString();
        // The QR screen polls the gateway, so a status set here reaches it.
        gateway.setQrStatus(app.getOrderInfo().getYouf_orderId(), "4");
        waitFor(() -> !waiting.equals(tips.getText().toString()));
        // The first status changes only the tip, with no success toast.
        assertFalse(ShadowToast.showedToast("支付成功"));
        gateway.setQrStatus(app.getOrderInfo().getYouf_orderId(), "0");
        waitFor(() -> ShadowToast.showedToast("支付成功"));
        // The success toast comes with the screen closing.
        assertTrue(qr.isFinishing());
    }
}
