/*
 * Drives the app's money screens under Robolectric against a backend that AppStartTest starts
 * before each test and stops after it. Helpers seed state through PhonePospApi calls and build a
 * signed-in merchant; call waits for each answer. Screens open in one of two ways: open taps a
 * tile and builds the started intent, and byManifest goes through the screen's manifest entry.
 * Tests then wait for asynchronous loads and compare shown texts, list rows and toasts with the
 * sums the seeded trades imply. The trade-list tests share one table, lists, which checkLists
 * walks for both a filled and an empty account.
 */
package com.hf.pay.activity;

import static com.hf.pay.activity.AppStartTest.nextStarted;
import static com.hf.pay.activity.AppStartTest.registerAtBackend;
import static com.hf.pay.activity.AppStartTest.signIn;
import static com.hf.pay.activity.AppStartTest.startBackend;
import static com.hf.pay.activity.AppStartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hf.pay.R;
import com.hf.pay.activity.t0.T0StreamActivity;
import com.hf.pay.activity.t0.T0TakeNowActivity;
import com.hf.pay.api.PhonePospApi;
import com.hf.pay.data.UserData;
import com.velvovik.library.HttpEngine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.Consumer;

import backend.PhonePospServer;

/** The money jobs from the app's start: balance, settlement card, trade lists, T0 withdrawal, transfer. */
@RunWith(RobolectricTestRunner.class)
public class MoneyJobsTest {
    /**
     * Settlement card sent in the real-name auth; the my-bank test expects this exact number back
     * in the card field.
     */
    private static final String CARD = "6222020200112233445";
    /**
     * The API object that both the seeding calls and the app's screens go through; getUser on it
     * gives the signed-in user whose numbers the extra trades are filed under.
     */
    private final PhonePospApi api = PhonePospApi.getInstance2();

    @Before
    public void setUp() throws Exception {
        // Mounted external storage is set before the backend and app start.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        startBackend();
    }

    @After
    public void tearDown() throws Exception {
        AppStartTest.stopBackend();
    }

    /** One PhonePospApi request as the app sends it; its answer. */
    private static Object call(Consumer<HttpEngine.OperationListener> request) throws Exception {
        // One-element arrays, because the anonymous listener can only capture effectively final
        // locals yet must hand back both the result and a done flag.
        Object[] answer = new Object[1];
        boolean[] done = new boolean[1];
        request.accept(new HttpEngine.OperationListener() {
            // Only onSuccess ends the wait; a request that never succeeds leaves done false, so
            // the outcome rests on waitFor alone.
            public void onSuccess(int op, Object result, int code) {
                answer[0] = result;
                done[0] = true;
            }

            public void onRequestStart(int op) { }

            public void onRequestEnd(int op) { }
        });
        // Blocks until the answer arrives, so each call in a helper runs after the one before it
        // has been answered.
        waitFor(() -> done[0]);
        return answer[0];
    }

    /** A merchant through real-name auth (settlement card CARD), with a bound reader and card trades; signed in. */
    private MainActivity merchant(String phone, String... amounts) throws Exception {
        registerAtBackend(phone, "pw");
        // The login answer carries the saru, terminal, iinv and lord numbers that the later
        // requests need.
        UserData u = (UserData) call(l -> api.login(l, phone, "pw", "4"));
        String saru = u.getSaruNum();
        call(l -> api.verifyAccount(l, "AA", "AA", "AA", "AA", "张三", "11010519491231002X", "王府井支行", saru,
                "102100000014", 1, 1, "张三", CARD, "102100099996", "11010519491231002X"));
        call(l -> api.login(l, phone, "pw", "4")); // the backend reviews the auth at sign-in
        // The reader serial is built from the phone, so each merchant's serial differs; the trades
        // below quote the same serial.
        call(l -> api.bindSn(l, "SN-" + phone, saru));
        // One card trade per amount, each sent with consume type "03"; merchant(phone) with no
        // amounts gives an account with no trades.
        for (String money : amounts) {
            call(l -> api.receivePayment(l, saru, u.getTermNum(), "1", u.getIinvnum(), u.getLordnum(), money,
                    "A1B2C3", "SN-" + phone, "", "03", "", "", "", null));
        }
        // Signs in through the app's own screens last, so the app loads the state the calls above
        // left at the backend.
        return signIn(phone, "pw");
    }

    private static TextView balanceOn(MainActivity main) {
        // The tap comes first and balance_tv is filled asynchronously, so callers wait for its
        // text rather than reading it at once.
        main.findViewById(R.id.yf_zhanghu).performClick();
        return (TextView) main.findViewById(R.id.balance_tv);
    }

    private static <T extends Activity> T open(Activity from, View control, Class<T> cls) throws Exception {
        // Robolectric records the started screen but does not launch it, so the recorded intent is
        // checked against cls and the screen is built from it through create, start and resume.
        control.performClick();
        Intent next = nextStarted(from);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    /** A screen that nothing starts, opened through its manifest entry. */
    private static <T extends Activity> T byManifest(Activity from, Class<T> cls) {
        Intent intent = new Intent().setClassName(from, cls.getName());
        // Fails when cls has no manifest entry, since resolveActivity then returns null.
        assertNotNull(from.getPackageManager().resolveActivity(intent, 0));
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    @Test
    public void balanceIsTheSumOfTheTradesLessFeesAndRefreshes() throws Exception {
        MainActivity main = merchant("13900000021", "100.00", "50.00");
        TextView balance = balanceOn(main);
        // Trades of 100.00 and 50.00 show as 149.10, which is 0.90 (0.6 %) below their 150.00 sum.
        waitFor(() -> "149.10".contentEquals(balance.getText()));

        UserData u = api.getUser();
        // This extra trade is filed straight at the backend; the screen shows it only after the
        // refresh tap.
        call(l -> api.receivePayment(l, u.getSaruNum(), u.getTermNum(), "1", u.getIinvnum(), u.getLordnum(), "10.00",
                "A1B2C3", "SN", "", "03", "", "", "", null));
        main.findViewById(R.id.refresh_balance_iv).performClick();
        // 10.00 less 0.6 % is 9.94, so the balance rises from 149.10 to 159.04.
        waitFor(() -> "159.04".contentEquals(balance.getText()));

        BalanceQueryActivity form = byManifest(main, BalanceQueryActivity.class);
        // the PIN field's clear icon shows while it holds text; a tap on the icon empties it
        EditText pin = (EditText) form.findViewById(R.id.bank_card_pass_cedit);
        pin.setText("123456");
        // A 400 by 80 layout gives the field a width, so the tap below lands at x = 399 less the
        // right padding, one pixel left of that padding, at mid-height y = 40.
        pin.layout(0, 0, 400, 80);
        long t = SystemClock.uptimeMillis();
        pin.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 399 - pin.getPaddingRight(), 40, 0));
        assertEquals("", pin.getText().toString());
        assertNotNull(form.findViewById(R.id.bank_card_num_edit));
        // With the PIN just emptied, the next-step tap must start no screen.
        form.findViewById(R.id.next_step_btn).performClick();
        assertEquals(null, shadowOf(form).getNextStartedActivity());
        StringBuilder shown = new StringBuilder();
        // Collects every text under the balance-query screen's content view; a single TextView
        // holding its title is expected.
        texts(byManifest(main, QueryAccountBalanceActivity.class).findViewById(android.R.id.content), shown);
        assertEquals("余额查询|", shown.toString());
    }

    @Test
    public void myBankShowsTheSettlementCardOfTheRealNameAuth() throws Exception {
        MainActivity main = merchant("13900000022");
        balanceOn(main);
        MyBankActivity bank = open(main, main.findViewById(R.id.my_bank_card_ll), MyBankActivity.class);
        EditText card = (EditText) bank.findViewById(R.id.card_num_edit);
        waitFor(() -> CARD.contentEquals(card.getText()));
        assertEquals("张三", ((EditText) bank.findViewById(R.id.account_name_edit)).getText().toString());
        assertEquals("中国工商银行", ((EditText) bank.findViewById(R.id.bank_name_edit)).getText().toString());
    }

    /** Drags a list up from its end as a finger does, past the footer: the screen's pull-up. */
    private static void pullUp(PullToRefreshListView list) {
        long t = SystemClock.uptimeMillis();
        // Starts 5 px above the list's bottom edge at its horizontal centre; every event uses the
        // same time t.
        float x = list.getWidth() / 2f, y = list.getHeight() - 5;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Sixty moves of 10 px, 600 px in all, carry the drag past the footer so the pull-up
        // fires.
        for (int dy = 10; dy <= 600; dy += 10) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y - dy, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y - 600, 0));
    }

    private static int rows(ListView list) {
        // Zero while no adapter is set, that is before the first load. Otherwise the header and
        // footer views that getCount includes are taken off: a count of 5 with one header and one
        // footer gives 3 rows.
        return list.getAdapter() == null ? 0
                : list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The texts of a list's first row as its adapter draws it. */
    private static String firstRow(ListView list) {
        StringBuilder b = new StringBuilder();
        // The first data row follows the header views, hence the header count as its position; a
        // null convert view makes the adapter build a fresh row.
        texts(list.getAdapter().getView(list.getHeaderViewsCount(), null, list), b);
        return b.toString();
    }

    private static void texts(View v, StringBuilder b) {
        // Depth first: a TextView's text, EditText and Button included as subclasses, is followed
        // by '|', then each child of a ViewGroup in order; an empty text still adds a bare '|'.
        if (v instanceof TextView) b.append(((TextView) v).getText()).append('|');
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            texts(((ViewGroup) v).getChildAt(i), b);
        }
    }

    /** Each trade list: how it is opened, its list, the rows a filled account shows, the last-page toast (then an empty list's, where it differs). */
    private static Object[][] lists(MainActivity main) {
        // Makes the same tap as balanceOn before any tile below is clicked by id.
        balanceOn(main);
        // A tile id of 0 marks a screen that no tile starts. The two StreamActivity entries differ
        // only by tile, and the balance one expects no rows even for an account with trades.
        return new Object[][] {
                {StreamActivity.class, R.id.trade_auery_ll, R.id.blance_stream_ptrl, 3, "金额：15.00", "已无更多交易信息"},
                {StreamActivity.class, R.id.balance_auery_ll, R.id.blance_stream_ptrl, 0, null, "已无更多交易信息"},
                {NoCardPayWaterActivity.class, R.id.no_card_trade_water_ll, R.id.alipay_stream_ptrl, 1, "14.00", "已无更多交易信息"},
                {WeChatWaterActivity.class, R.id.we_chat_trade_water_ll, R.id.wechat_stream_ptrl, 1, "12", "已无更多交易信息"},
                {AlipayWaterActivity.class, R.id.alipay_trade_water_ll, R.id.alipay_stream_ptrl, 1, "13", "已无更多交易信息"},
                {T0StreamActivity.class, R.id.t0_balance_auery_ll, R.id.t0_blance_stream_ptrl, 1, "17.00", "已无更多交易信息"},
                {CreditPayWaterActivity.class, 0, R.id.blance_stream_ptrl, 1, "15.00", "未查询到任何数据"},
                {TransAccountWaterActivity.class, 0, R.id.blance_stream_ptrl, 1, "16.00", "已无更多转账信息！", "未查询到任何数据"},
        };
    }

    @SuppressWarnings("unchecked")
    private static void checkLists(MainActivity main, boolean filled) throws Exception {
        for (Object[] l : lists(main)) {
            Class<? extends Activity> cls = (Class<? extends Activity>) l[0];
            // Cleared for each screen, so the toast checked below belongs to this screen and not
            // to the one before.
            ShadowToast.reset();
            Activity screen = (int) l[1] == 0 ? byManifest(main, cls)
                    : open(main, main.findViewById((int) l[1]), cls);
            PullToRefreshListView ptr = (PullToRefreshListView) screen.findViewById((int) l[2]);
            ListView list = ptr.getRefreshableView();
            int expected = filled ? (int) l[3] : 0;
            // The tile id joins the class name in messages because StreamActivity appears twice.
            String name = cls.getSimpleName() + " " + l[1];
            if (expected > 0) {
                waitFor(() -> rows(list) == expected);
                assertTrue(name + ": " + firstRow(list), firstRow(list).contains((String) l[4]));
                // A filled list shows the no-more toast only after a pull-up asks for a next page;
                // an empty list shows its toast from the first load, so no pull is made.
                pullUp(ptr);
            }
            // Waiting for the refresh to end as well keeps the row count below from being read
            // mid-load.
            waitFor(() -> ShadowToast.getLatestToast() != null && !ptr.isRefreshing());
            // Only the transfer list has a seventh entry, so it alone expects a different toast
            // when empty.
            assertEquals(name, filled || l.length < 7 ? l[5] : l[6], ShadowToast.getTextOfLatestToast());
            // An unchanged row count means the last-page load added nothing.
            assertEquals(name, expected, rows(list));
        }
    }

    @Test
    public void tradeListsShowTheRecordedItemsThenNoMore() throws Exception {
        MainActivity main = merchant("13900000023", "100.00", "50.00");
        UserData u = api.getUser();
        String saru = u.getSaruNum();
        // The wechat and no-card amounts go out as 1200 and 1400, and their rows are expected to
        // hold 12 and 14.00; the alipay amount goes out as 13.00.
        call(l -> api.wechatScanPay(l, saru, "1200", "134567890123456789"));
        call(l -> api.alipayScanPay(l, saru, "13.00", "284567890123456789"));
        call(l -> api.noCardSubmitPay(l, saru, "1400", "4367480012345678", "13900000023", "123", "1228"));
        // The credit card is added before the consume-type "05" trade that names it;
        // CreditPayWaterActivity expects that 15.00 trade.
        call(l -> api.addCreditCard(l, "李四", "4367480012345678", saru, "中国建设银行"));
        call(l -> api.receivePayment(l, saru, u.getTermNum(), "1", u.getIinvnum(), u.getLordnum(), "15.00",
                "A1B2C3", "SN", "", "05", "", "", "", "4367480012345678"));
        // The transfer is sent with the code the backend issued for this saru, read from
        // PhonePospServer.
        call(l -> api.verifyTransferSms(l, saru));
        call(l -> api.transfer(l, saru, "16.00", "中国工商银行", "王府井支行", "6222020200998877665", "王五",
                PhonePospServer.smsCode(saru)));
        call(l -> api.t0Withdraw(l, saru, "17.00"));
        // The card trades are now 100.00, 50.00 and 15.00, the three rows StreamActivity expects,
        // with 15.00 in the first row.
        checkLists(main, true);

        WaterBillActivity bills = byManifest(main, WaterBillActivity.class);
        ListView bank = ((PullToRefreshListView) bills.findViewById(R.id.bank_card_water_bill_ptrl)).getRefreshableView();
        // The bank-card bill list shows the same three card trades.
        waitFor(() -> rows(bank) == 3);
        // Tapping the history title moves the pager to its second page, index 1.
        bills.findViewById(R.id.history_waybill_title_txt).performClick();
        assertEquals(1, ((android.support.v4.view.ViewPager) bills.findViewById(R.id.vPager)).getCurrentItem());
    }

    @Test
    public void tradeListsOfANewUserAreEmpty() throws Exception {
        // Registered at the backend but with no auth, reader or trades, so every list loads empty.
        registerAtBackend("13900000024", "pw");
        checkLists(signIn("13900000024", "pw"), false);
    }

    @Test
    public void t0WithdrawalShowsTheAvailableSumAndRateAndLowersTheBalance() throws Exception {
        MainActivity main = merchant("13900000025", "100.00", "50.00");
        T0TakeNowActivity t0 = open(main, main.findViewById(R.id.t0_take_now_ll), T0TakeNowActivity.class);
        TextView available = (TextView) t0.findViewById(R.id.t0_balance_txt);
        // The available sum carries a trailing space and equals the 149.10 balance.
        waitFor(() -> "149.10 ".contentEquals(available.getText()));
        EditText amount = (EditText) t0.findViewById(R.id.take_now_amount_edit);
        View button = t0.findViewById(R.id.take_now_btn);
        assertFalse(button.isEnabled()); // an empty amount cannot be sent
        amount.setText("150");
        // Typing 150 against 149.10 available replaces the text with 149.1, without the trailing
        // zero.
        assertEquals("149.1", amount.getText().toString()); // over the available sum: cut to it
        amount.setText("100");
        // A fee of 0.50 on 100 is 0.5 %.
        assertEquals("参考手续费 ￥0.50 元", ((TextView) t0.findViewById(R.id.t0_rate_amount_tv)).getText().toString());
        button.performClick();
        assertFalse(button.isEnabled()); // locked while the withdrawal runs
        waitFor(() -> "取现成功".equals(ShadowToast.getTextOfLatestToast()));

        TextView balance = balanceOn(main);
        main.findViewById(R.id.refresh_balance_iv).performClick();
        // 149.10 less the 100 withdrawn is 49.10; the 0.50 fee is not taken from it.
        waitFor(() -> "49.10".contentEquals(balance.getText()));
    }

    /** Picks a row of a pick-list screen and hands its answer back to the screen that asked. */
    private static void pick(Activity from, Activity list, int listId, int row) throws Exception {
        ListView rows = (ListView) list.findViewById(listId);
        // Waits until the adapter has more entries than row, so the clicked position exists.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > row);
        rows.performItemClick(rows, row, row);
        // The click must finish the picker with its answer set.
        assertTrue(list.isFinishing());
        // Robolectric does not deliver results, so the picker's code and data are handed over
        // here. receiveResult matches the intent the caller started, which is the one the picker
        // was built from.
        shadowOf(from).receiveResult(list.getIntent(), shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
    }

    @Test
    public void transferToABankCardIsRecordedAfterTheSmsCheck() throws Exception {
        MainActivity main = merchant("13900000026", "100.00", "50.00");
        String saru = api.getUser().getSaruNum();
        TransAccountCheckActivity check = byManifest(main, TransAccountCheckActivity.class);
        TextView available = (TextView) check.findViewById(R.id.available_balance_tv);
        // The amount available for transfer is the same 149.1 as the balance.
        waitFor(() -> "可转账金额为149.1元".contentEquals(available.getText()));
        ((EditText) check.findViewById(R.id.trans_account_name_edit)).setText("王五");
        ((EditText) check.findViewById(R.id.bank_card_num_edit)).setText("6222020200998877665");
        // Row 0 of the bank list is expected to be 中国工商银行.
        pick(check, open(check, check.findViewById(R.id.bank_name_ll), BanksObtainActivity.class), R.id.banks_list, 0);
        assertEquals("中国工商银行", ((TextView) check.findViewById(R.id.bank_name_tv)).getText().toString());
        SearchBankActivity search = open(check, check.findViewById(R.id.branch_name_ll), SearchBankActivity.class);
        EditText keyword = (EditText) search.findViewById(R.id.search_edit);
        keyword.setText("王府井");
        // The search runs on the keyboard's search action, not on typing.
        keyword.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        pick(check, search, R.id.bank_list, 0);
        // The first hit for the keyword becomes the branch name.
        assertEquals("中国工商银行北京王府井支行", ((TextView) check.findViewById(R.id.branch_name_tv)).getText().toString());
        ((EditText) check.findViewById(R.id.transfer_amount_edit)).setText("100");

        TransAccountActivity sms = open(check, check.findViewById(R.id.next_step_btn), TransAccountActivity.class);
        sms.findViewById(R.id.obtian_auth_code_btn).performClick();
        EditText code = (EditText) sms.findViewById(R.id.msg_auth_code_edit);
        TextView sentNotice = (TextView) sms.findViewById(R.id.toast_tv);
        // The notice becomes visible once the code request has been answered.
        waitFor(() -> sentNotice.getVisibility() == View.VISIBLE);
        String sent = PhonePospServer.smsCode(saru);
        assertEquals("", code.getText().toString()); // the user types the code from the SMS
        // Chooses a code that surely differs from the issued one: 111111 if the issued code is
        // 000000, else 000000.
        code.setText("000000".equals(sent) ? "111111" : "000000");
        View confirm = sms.findViewById(R.id.confirm_trans_account_btn);
        confirm.performClick();
        assertFalse(confirm.isEnabled()); // locked while the transfer runs: a second tap sends nothing
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(confirm.isEnabled()); // a refused code frees it for another try
        View form = sms.findViewById(R.id.trans_account_ll);
        assertEquals(View.VISIBLE, form.getVisibility());
        code.setText(sent);
        confirm.performClick();
        assertFalse(confirm.isEnabled());
        // Success is shown by hiding the form.
        waitFor(() -> form.getVisibility() == View.GONE);

        TextView balance = balanceOn(main);
        main.findViewById(R.id.refresh_balance_iv).performClick();
        // 149.10 less the 100 transferred leaves 49.10.
        waitFor(() -> "49.10".contentEquals(balance.getText()));
    }
}
