/*
 * Robolectric tests that drive the payment app's service screens from a signed-in home screen
 * against a local test backend. Before each test the backend is started, an account is registered,
 * signed in and attested over HTTP, and the UI is then signed in to give the MainActivity that
 * every test starts from. Each step clicks a view, takes the Intent the app started with
 * nextStarted, and builds the target screen from it with open. Results are checked through toasts,
 * list rows, decoded QR codes and backend state, and the backend is stopped after each test.
 */
package com.hf.pay.activity;

import static com.hf.pay.activity.AppStartTest.nextStarted;
import static com.hf.pay.activity.AppStartTest.registerAtBackend;
import static com.hf.pay.activity.AppStartTest.signIn;
import static com.hf.pay.activity.AppStartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hf.pay.R;
import com.hf.pay.api.PhonePospApi;
import com.hf.pay.data.FacePayData;
import com.hf.pay.zxing.activity.CaptureActivity;
import com.velvovik.library.net.HttpHelper;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.PhonePospServer;

/** WeChat/Alipay collection and the service screens, each from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class ServiceJobsTest {
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // The shadowed external storage is reported as mounted before any screen is built.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppStartTest.startBackend();
        registerAtBackend("13900000020", "pw20");
        // The saruNum returned by the sign-in servlet identifies the account, and the attestation
        // request below is sent under that value, so registration must come first.
        String saru = post("SignInServlet", "phone", "13900000020", "password", "pw20").getString("saruNum");
        post("NewAttestationServlet", "saruName", saru, "accountName", "张三", "card", "6222020200112233445",
                "idcard", "11010519491231002X", "bankId", "102100099996", "shenfenz", "AA", "shenfenf", "AA",
                "shenfenq", "AA", "yinhangka", "AA");
        // The UI sign-in runs last, after the account has been attested over HTTP.
        main = signIn("13900000020", "pw20");
    }

    @After
    public void tearDown() throws Exception {
        // Each test gets a backend started by setUp and stopped here.
        AppStartTest.stopBackend();
    }

    /**
     * Takes alternating name and value arguments: post("SignInServlet", "phone", p, "password", w)
     * sends two pairs. With an odd count, fields[i + 1] runs past the array and throws. The
     * reply's "response" member is itself a JSON string and is parsed a second time.
     */
    private static JSONObject post(String servlet, String... fields) throws Exception {
        List<NameValuePair> params = new ArrayList<>();
        for (int i = 0; i < fields.length; i += 2) {
            params.add(new BasicNameValuePair(fields[i], fields[i + 1]));
        }
        return new JSONObject(HttpHelper.request(PhonePospApi.baseUrl2 + "/PhonePospInterface/" + servlet, "POST", params, null)
                .getString("response"));
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // Fails early if the app started some other screen than the one the test expects.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() takes the new activity through create, start and resume, so its views are laid
        // out before the test touches them.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** A screen that nothing in the app starts, opened through its manifest entry. */
    private <T extends Activity> T byManifest(Class<T> type) throws Exception {
        main.startActivity(new Intent(main, type));
        // The explicit Intent is queued on main like any other start, so nextStarted hands it back
        // to open.
        return open(type, nextStarted(main));
    }

    /** Lets the fake clock run on (Picasso's dispatcher batches on it). */
    private static boolean idle(long millis) {
        // Always returns true, so a call can sit first in a waitFor condition joined by && and
        // move the clock on at each poll.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        return true;
    }

    private static ListAdapter rows(Activity activity, int id) {
        // Gives null while the list has no adapter yet, and the waiting conditions in the tests
        // check for that.
        ListAdapter adapter = ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView().getAdapter();
        // Header views shift adapter positions, so the inner adapter is unwrapped to make position
        // 0 the first data row.
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    private static String rowText(ListAdapter rows, int position, int id) {
        // A row is built fresh, with no view to recycle and a throwaway ListView as parent, only
        // to read one of its text views.
        View row = rows.getView(position, null, new ListView(RuntimeEnvironment.getApplication()));
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The home tile's PayActivity with an amount typed and the scan or face-to-face tab chosen. */
    private PayActivity payScreen(int tile, String amount, int tab) throws Exception {
        // The order matters: the amount must be typed and a tab chosen before next_step_btn is
        // pressed.
        main.findViewById(tile).performClick();
        PayActivity pay = open(PayActivity.class, nextStarted(main));
        ((EditText) pay.findViewById(R.id.cash_edit)).setText(amount);
        pay.findViewById(tab).performClick();
        pay.findViewById(R.id.next_step_btn).performClick();
        return pay;
    }

    @Test
    public void scanCollectionDecodesThePayersCodeAndTheTradeIsListed() throws Exception {
        // Each row holds the home tile, the code the payer presents, the trade-list screen class,
        // its entry on the account tab, and the id of its list.
        Object[][] channels = {{R.id.weixin_pay_ll, "134567890123456789", WeChatWaterActivity.class,
                R.id.we_chat_trade_water_ll, R.id.wechat_stream_ptrl},
                {R.id.alipay_ll, "281234567890123456", AlipayWaterActivity.class, R.id.alipay_trade_water_ll,
                        R.id.alipay_stream_ptrl}};
        for (Object[] c : channels) {
            PayActivity pay = payScreen((Integer) c[0], "12.34", R.id.scan_tv);
            Intent scan = nextStarted(pay);
            CaptureActivity capture = open(CaptureActivity.class, scan);
            BitMatrix qr = new QRCodeWriter().encode((String) c[1], BarcodeFormat.QR_CODE, 240, 240);
            // The buffer is sized like a 4:2:0 frame, 240*240*3/2 = 86400 bytes. Only the first
            // 57600 luminance bytes are filled, with 0 for a dark module and 255 for a light one,
            // and the rest stay zero.
            byte[] frame = new byte[240 * 240 * 3 / 2];
            for (int y = 0; y < 240; y++) {
                for (int x = 0; x < 240; x++) frame[y * 240 + x] = (byte) (qr.get(x, y) ? 0 : 255);
            }
            assertTrue(capture.decodeFrame(frame, 240, 240));
            assertEquals(c[1], shadowOf(capture).getResultIntent().getStringExtra("result"));
            // The capture result is handed back to PayActivity as if the scanner had finished with
            // RESULT_OK.
            shadowOf(pay).receiveResult(scan, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
            waitFor(pay::isFinishing);
            assertEquals("收款成功！", ShadowToast.getTextOfLatestToast());

            main.findViewById(R.id.yf_zhanghu).performClick();
            main.findViewById((Integer) c[3]).performClick();
            @SuppressWarnings("unchecked")
            Activity water = open((Class<Activity>) c[2], nextStarted(main));
            // Exactly one row is expected because each channel's list shows only the trade made
            // for it in this loop.
            waitFor(() -> rows(water, (Integer) c[4]) != null && rows(water, (Integer) c[4]).getCount() == 1);
            assertEquals("金额：12.34", rowText(rows(water, (Integer) c[4]), 0, R.id.amount_tv));
            assertEquals("交易成功", rowText(rows(water, (Integer) c[4]), 0, R.id.trade_state_tv));
            // Returning to the home tab before the next channel uses its tile.
            main.findViewById(R.id.yf_zhuye).performClick();
        }
    }

    @Test
    public void facePayShowsTheOrdersCodeUnpaidUntilPaidAndBackClosesIt() throws Exception {
        // Four runs: both channels, each with a paid and an unpaid order.
        for (int tile : new int[] {R.id.weixin_pay_ll, R.id.alipay_ll}) {
            for (boolean payerPays : new boolean[] {true, false}) {
                PayActivity pay = payScreen(tile, "8.80", R.id.face_to_face_tv);
                Intent shown = nextStarted(pay);
                // The order travels in the Intent under the simple class name of FacePayData.
                FacePayData order = shown.getParcelableExtra(FacePayData.class.getSimpleName());
                QRCodeActivity qr = open(QRCodeActivity.class, shown);
                assertEquals("扫一扫向我支付8.80元", ((TextView) qr.findViewById(R.id.toast_tv)).getText().toString());
                ImageView code = (ImageView) qr.findViewById(R.id.qr_code_iv);
                // The image loads asynchronously, so each poll moves the fake clock 100 ms until a
                // 200-pixel bitmap is shown.
                waitFor(() -> idle(100) && code.getDrawable() instanceof BitmapDrawable
                        && ((BitmapDrawable) code.getDrawable()).getBitmap().getWidth() == 200);
                int[] pixels = new int[200 * 200];
                ((BitmapDrawable) code.getDrawable()).getBitmap().getPixels(pixels, 0, 200, 0, 0, 200, 200);
                // The decoded QR text must equal the order's out_trade_no.
                assertEquals(order.getOut_trade_no(), new QRCodeReader().decode(new BinaryBitmap(
                        new HybridBinarizer(new RGBLuminanceSource(200, 200, pixels)))).getText());
                Thread.sleep(300); // the first status poll answers unpaid
                idle(100);
                // The screen must still be open after an unpaid status answer.
                assertFalse(qr.isFinishing());
                if (payerPays) {
                    assertTrue(PhonePospServer.markPaid(order.getOut_trade_no()));
                    waitFor(qr::isFinishing);
                    assertEquals("收款成功！", ShadowToast.getTextOfLatestToast());
                } else {
                    qr.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    waitFor(qr::isFinishing);
                    // After back closes the screen, the test expects the backend to refuse to mark
                    // the same order paid.
                    assertFalse(PhonePospServer.markPaid(order.getOut_trade_no()));
                }
            }
        }
    }

    @Test
    public void phoneRechargeCarriesNumberAndAmountToTheConfirmPage() throws Exception {
        main.findViewById(R.id.phone_recharge_ll).performClick();
        PhoneRechargeActvity recharge = open(PhoneRechargeActvity.class, nextStarted(main));
        EditText phone = (EditText) recharge.findViewById(R.id.phone_num_edit);
        phone.setText("15412345678");
        recharge.findViewById(R.id.next_step_btn).performClick();
        // The first number is refused with a toast, and no screen is started.
        assertEquals("请输入正确的手机号！", ShadowToast.getTextOfLatestToast());
        phone.setText("13900000020");
        recharge.findViewById(R.id.next_step_btn).performClick();
        // With a valid number, a missing amount is the next check.
        assertEquals("请选择充值金额", ShadowToast.getTextOfLatestToast());
        recharge.findViewById(R.id.cash_50_tv).performClick();
        recharge.findViewById(R.id.next_step_btn).performClick();
        MobileRechargePaymentActivity confirm = open(MobileRechargePaymentActivity.class, nextStarted(recharge));
        assertEquals("13900000020", ((TextView) confirm.findViewById(R.id.phone_num_tv)).getText().toString());
        assertEquals("50", ((TextView) confirm.findViewById(R.id.make_coll_cash_tv)).getText().toString());
        // The confirm page shows the chosen 50 as the amount and 49.9 as the price.
        assertEquals("49.9", ((TextView) confirm.findViewById(R.id.price_tv)).getText().toString());
    }

    @Test
    public void lifePaymentOpensTheFormOfEachBill() throws Exception {
        LifeChoiceActvity choice = byManifest(LifeChoiceActvity.class);
        String[][] bills = {{"缴纳水费", "确认缴水费"}, {"缴纳电费", "确认缴电费"}, {"缴纳煤气费", "确认缴煤气费"}};
        int[] buttons = {R.id.water_pay_btn, R.id.electric_pay_btn, R.id.gas_pay_btn};
        // buttons[i] is paired with bills[i]: the expected title of the form, then the toast its
        // confirm button shows.
        for (int i = 0; i < 3; i++) {
            choice.findViewById(buttons[i]).performClick();
            LifePayActvity bill = open(LifePayActvity.class, nextStarted(choice));
            assertEquals(bills[i][0], bill.getTitle().toString());
            bill.findViewById(R.id.confirm_pay_btn).performClick();
            assertEquals(bills[i][1], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void lotteryOpensTheLotteryWebPage() throws Exception {
        LotteryChoiceActivity choice = byManifest(LotteryChoiceActivity.class);
        // The button has no id in use here, so it is reached as the first child of the first view
        // under the content root.
        View button = ((ViewGroup) ((ViewGroup) choice.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        button.performClick();
        LotteryActivity lottery = open(LotteryActivity.class, nextStarted(choice));
        WebView web = (WebView) lottery.findViewById(R.id.webview);
        assertEquals("http://www.lecai.com/lottery", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void wealthPurchaseShowsExpectedProfitAndIsListed() throws Exception {
        String saru = PhonePospApi.getInstance2().getUser().getSaruNum();
        // Records a 2000.00 trade for the signed-in account before the product list is opened.
        post("AliMicropayServlet", "device_info", saru, "total_amount", "2000.00", "auth_code", "281234567890123456");
        ManageMoneyActivity money = byManifest(ManageMoneyActivity.class);
        ListView products = (ListView) money.findViewById(R.id.list);
        waitFor(() -> products.getAdapter() != null);
        // Clicking the first product's progress view starts the detail screen.
        products.getAdapter().getView(0, null, products).findViewById(R.id.donut_progress).performClick();
        Intent detailIntent = nextStarted(money);
        ManMoneyDetailActivity detail = open(ManMoneyDetailActivity.class, detailIntent);
        ((EditText) detail.findViewById(R.id.amount_will_buy_cet)).setText("1000");
        TextView profit = (TextView) detail.findViewById(R.id.expect_profit_tv);
        // The profit text for an amount of 1000 is awaited as "预计收益 ￥3.70元".
        waitFor(() -> profit.getText().toString().equals("预计收益 ￥3.70元"));
        detail.findViewById(R.id.buy_btn).performClick();
        waitFor(detail::isFinishing);
        assertEquals("购买成功！", ShadowToast.getTextOfLatestToast());
        // The detail screen's result is delivered back to the list, and the list is then expected
        // to finish.
        shadowOf(money).receiveResult(detailIntent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        assertTrue(money.isFinishing());

        money = byManifest(ManageMoneyActivity.class);
        ((ViewGroup) money.getSupportActionBar().getCustomView().findViewById(R.id.title_bar_function)).getChildAt(0)
                .performClick();
        ManMoneyBuiesActivity bought = open(ManMoneyBuiesActivity.class, nextStarted(money));
        waitFor(() -> rows(bought, R.id.manage_money_plv) != null && rows(bought, R.id.manage_money_plv).getCount() == 1);
        // The single purchased row shows the 1000 that was bought, as "1000.00元".
        assertEquals("1000.00元", rowText(rows(bought, R.id.manage_money_plv), 0, R.id.amount_buied_tv));
    }

    @Test
    public void loanApplicationChecksEachFieldThenIsRecorded() throws Exception {
        LoanActivity loan = byManifest(LoanActivity.class);
        // On an empty form, the name is the first field reported.
        loan.findViewById(R.id.apply_now_btn).performClick();
        assertEquals("姓名不可为空！", ShadowToast.getTextOfLatestToast());
        int[] fields = {R.id.name_edit, R.id.phone_num_edit, R.id.age_edit, R.id.client_classe_edit,
                R.id.live_city_edit, R.id.monthly_salary_edit};
        String[] values = {"李四", "13900000020", "30", "教师", "北京", "8000"};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) loan.findViewById(fields[i])).setText(values[i]);
        }
        // With the six fields filled, the amount is the only one still missing.
        loan.findViewById(R.id.apply_now_btn).performClick();
        assertEquals("申请金额不可为空！", ShadowToast.getTextOfLatestToast());
        ((EditText) loan.findViewById(R.id.amount_apply_edit)).setText("50000");
        loan.findViewById(R.id.apply_now_btn).performClick();
        // With every field filled, the application goes through and the screen closes.
        waitFor(loan::isFinishing);
    }
}
