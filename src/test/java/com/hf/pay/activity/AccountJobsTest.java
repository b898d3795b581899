/*
 * Drives account screens end to end under Robolectric against the local backend that AppStartTest
 * starts before each test and stops after it. Most tests register a phone at the backend, sign in
 * through the shared helpers, then click through screens. Each hop uses open, which takes the
 * intent the previous screen started and builds the next activity from it. Results between screens
 * are handed back by hand with receiveResult, and asynchronous replies are awaited with waitFor or
 * toastAfter. The backend helper posts straight to servlets to set up server state before the app
 * sees it.
 */
package com.hf.pay.activity;

import static com.hf.pay.activity.AppStartTest.nextStarted;
import static com.hf.pay.activity.AppStartTest.registerAtBackend;
import static com.hf.pay.activity.AppStartTest.signIn;
import static com.hf.pay.activity.AppStartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hf.pay.QPos.QPos_PayActivity;
import com.hf.pay.R;
import com.hf.pay.api.PhonePospApi;
import com.hf.pay.authenticator.AuthenticatorActivity;
import com.hf.pay.util.PreferenceStore;
import com.velvovik.library.AppConfig;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import backend.PhonePospServer;

/** Account jobs from the app's start: register, passwords, real-name auth, reader, messages, banners, updates, pages, log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppStartTest.startBackend();
    }

    @After
    public void tearDown() throws Exception {
        AppStartTest.stopBackend();
    }

    /**
     * Takes the intent the from activity started, fails unless it targets cls, and builds the next
     * screen from that intent so its extras arrive.
     */
    static <T extends Activity> T open(Class<T> cls, Activity from) throws Exception {
        Intent next = nextStarted(from);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Clears earlier toasts first so that the wait ends only on a toast shown after the action; if
     * the action shows several toasts, the text returned is the latest at the moment the wait
     * ends.
     */
    static String toastAfter(Runnable action) throws Exception {
        ShadowToast.reset();
        action.run();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Starts from a fresh boot screen each time, so each test that calls it begins with no other
     * screen in the way.
     */
    static AuthenticatorActivity loginScreen() throws Exception {
        BootActivity boot = Robolectric.buildActivity(BootActivity.class).setup().get();
        boot.findViewById(R.id.login_btn).performClick();
        return open(AuthenticatorActivity.class, boot);
    }

    @Test
    public void registerStopsAtThePhoneCheck() throws Exception {
        AuthenticatorActivity login = loginScreen();
        login.findViewById(R.id.register_tv).performClick();
        RegisterActivity register = open(RegisterActivity.class, login);
        register.findViewById(R.id.user_protocol_tv).performClick();
        open(UserProtocolActivity.class, register);
        type(register, R.id.phone_num_edit, "13900000020");
        // This number gets the phone-check toast instead of a code request.
        assertEquals("请输入正确的手机号码",
                toastAfter(() -> register.findViewById(R.id.obtian_auth_code_btn).performClick()));
    }

    @Test
    public void forgotPasswordSetsANewOne() throws Exception {
        registerAtBackend("13900000021", "old21");
        AuthenticatorActivity login = loginScreen();
        login.findViewById(R.id.forget_password_tv).performClick();
        PhoneActiviy phone = open(PhoneActiviy.class, login);
        type(phone, R.id.phone_num_edit, "13900000021");
        phone.findViewById(R.id.obtian_auth_code_btn).performClick();
        // The code is read from what the backend recorded for that phone, once the request has
        // reached it.
        waitFor(() -> PhonePospServer.smsCode("13900000021") != null);
        type(phone, R.id.auth_code_edit, PhonePospServer.smsCode("13900000021"));
        phone.findViewById(R.id.next_step_btn).performClick();
        ResetPasswordActivity reset = open(ResetPasswordActivity.class, phone);
        type(reset, R.id.password_edit, "new21");
        type(reset, R.id.confirm_password_edit, "new21");
        reset.findViewById(R.id.finish_btn).performClick();
        waitFor(reset::isFinishing);
        // Signing in with the new password shows that the reset reached the backend.
        signIn("13900000021", "new21");
    }

    @Test
    public void changePasswordRefusesAWrongOldOne() throws Exception {
        registerAtBackend("13900000022", "old22");
        MainActivity main = signIn("13900000022", "old22");
        main.findViewById(R.id.yf_sezhi).performClick();
        main.findViewById(R.id.modify_password_ll).performClick();
        ModifyPasswordActivity modify = open(ModifyPasswordActivity.class, main);
        type(modify, R.id.old_pass_edit, "wrong");
        type(modify, R.id.new_pass_edit, "new22");
        type(modify, R.id.confirm_pass_edit, "new22");
        // The toast text is not checked; waiting for it only makes sure the backend reply has been
        // handled before the screen is checked.
        toastAfter(() -> modify.findViewById(R.id.submit_btn).performClick());
        assertTrue(!modify.isFinishing());
        type(modify, R.id.old_pass_edit, "old22");
        assertEquals("修改密码成功！", toastAfter(() -> modify.findViewById(R.id.submit_btn).performClick()));
        assertTrue(modify.isFinishing());
    }

    @Test
    public void messagesListOpensAMessage() throws Exception {
        registerAtBackend("13900000023", "pw23");
        MainActivity main = signIn("13900000023", "pw23");
        main.getSupportActionBar().getCustomView().findViewById(R.id.iv_function).performClick();
        MessageActivity messages = open(MessageActivity.class, main);
        PullToRefreshListView pull = (PullToRefreshListView) messages.findViewById(R.id.msg_stream_ptrl);
        ListView list = pull.getRefreshableView();
        // More than one row is needed so that position 1 exists for the click below.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        int rows = list.getAdapter().getCount();
        // Down at y 100, then moves to 130, 140, 150 and 700, pull the list down far enough to
        // start a refresh before the pointer is lifted.
        pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 100, 0)); // pulled from the top
        for (int y : new int[] {130, 140, 150, 700}) {
            pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50, 700, 0));
        assertTrue(pull.isRefreshing());
        waitFor(() -> !pull.isRefreshing());
        // The row count is unchanged after the refresh, so the reload replaces the rows rather
        // than appending to them.
        assertEquals(rows, list.getAdapter().getCount());
        list.performItemClick(null, 1, list.getAdapter().getItemId(1));
        MsgContentActivity content = open(MsgContentActivity.class, messages);
        assertEquals("系统通知", ((TextView) content.findViewById(R.id.msg_title_tv)).getText().toString());
    }

    @Test
    public void aboutWebsiteAndPurchaseProtocolPagesOpen() throws Exception {
        registerAtBackend("13900000024", "pw24");
        MainActivity main = signIn("13900000024", "pw24");
        main.findViewById(R.id.yf_gengduo).performClick();
        main.findViewById(R.id.about_us_ll).performClick();
        open(AboutUsActivity.class, main);
        main.findViewById(R.id.website_us_ll).performClick();
        WebsiteActivity site = open(WebsiteActivity.class, main);
        assertEquals("http://www.site.example", shadowOf((android.webkit.WebView) site.findViewById(R.id.webview)).getLastLoadedUrl());
        ManageMoneyActivity wealth = Robolectric.buildActivity(ManageMoneyActivity.class).setup().get(); // manifest join
        ListView products = (ListView) wealth.findViewById(R.id.list);
        waitFor(() -> products.getAdapter() != null && products.getAdapter().getCount() > 0);
        // The row is built with getView outside the list, so the click reaches whatever listener
        // the adapter set on its progress view.
        products.getAdapter().getView(0, null, products).findViewById(R.id.donut_progress).performClick();
        ManMoneyDetailActivity detail = open(ManMoneyDetailActivity.class, wealth);
        detail.findViewById(R.id.buy_protol_tv).performClick();
        open(BuyProtolActivity.class, detail);
    }

    @Test
    public void logOutRemovesTheAccount() throws Exception {
        registerAtBackend("13900000025", "pw25");
        MainActivity main = signIn("13900000025", "pw25");
        main.findViewById(R.id.yf_sezhi).performClick();
        main.findViewById(R.id.sign_out_btn).performClick();
        // Runs the work the sign-out click posted to the main looper before its results are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        open(AuthenticatorActivity.class, main);
        assertEquals(0, AccountManager.get(main).getAccountsByType("com.hf.pay").length);
        assertTrue(main.isFinishing());

        // once the app has forgotten the merchant (a restart), a screen that needs one sends to the login
        java.lang.reflect.Field user = PhonePospApi.class.getDeclaredField("user");
        user.setAccessible(true);
        // Field.set is given the instance getInstance2 returns, and the value it stores is null.
        user.set(PhonePospApi.getInstance2(), null);
        CreditCardPaymentsActivity repay = Robolectric.buildActivity(CreditCardPaymentsActivity.class).setup().get();
        // The screen finishes itself during setup and leaves a toast instead of showing.
        assertTrue(repay.isFinishing());
        assertEquals("账号信息为空，请重新登陆！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void realNameAuthSubmitsBankCityIdAndFourPhotos() throws Exception {
        registerAtBackend("13900000026", "pw26");
        MainActivity main = signIn("13900000026", "pw26");
        main.findViewById(R.id.yf_sezhi).performClick();
        main.findViewById(R.id.real_name_auth_ll).performClick();
        AccountAuthCheckActivity check = open(AccountAuthCheckActivity.class, main);
        // The bank spinner gets its adapter only once the bank list has loaded, and the choice
        // dialog below needs that list.
        waitFor(() -> ((Spinner) check.findViewById(R.id.banks_sp)).getAdapter() != null);
        check.findViewById(R.id.bank_choice_btn).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getListView().performItemClick(null, 0, 0);
        check.findViewById(R.id.bankName).performClick();
        SearchBankActivity search = open(SearchBankActivity.class, check);
        type(search, R.id.search_edit, "北京");
        search.findViewById(R.id.search_btn).performClick();
        ListView branches = (ListView) search.findViewById(R.id.bank_list);
        waitFor(() -> branches.getAdapter().getCount() > 0);
        branches.performItemClick(null, 0, 0);
        // Separately built activities do not pass results to each other, so the branch result is
        // delivered to the form by hand.
        shadowOf(check).receiveResult(search.getIntent(), Activity.RESULT_OK,
                shadowOf(search).getResultIntent());
        check.findViewById(R.id.province_tv).performClick();
        pickFromDialog();
        check.findViewById(R.id.city_tv).performClick();
        // Before the first row is picked, the latest dialog must be showing and its list must have
        // fewer than 20 rows.
        waitFor(() -> ShadowDialog.getLatestDialog().isShowing()
                && ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list)).getAdapter().getCount() < 20);
        pickFromDialog();
        type(check, R.id.id_num_edit, "110105194912310021");
        // The ID check runs when the field loses focus, so the listener is called directly with
        // hasFocus false.
        check.findViewById(R.id.id_num_edit).getOnFocusChangeListener().onFocusChange(check.findViewById(R.id.id_num_edit), false);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("身份证号码无效", ShadowToast.getTextOfLatestToast());
        // The two ID numbers differ only in the last character, which is the check character in
        // the 18-character national ID format; this one is accepted.
        type(check, R.id.id_num_edit, "11010519491231002X");
        type(check, R.id.balance_account_num_edit, "6222020200112233445");
        type(check, R.id.balance_account_name_edit, "张三");
        check.findViewById(R.id.submit_bt_next).performClick();
        AccountAuthActivity auth = open(AccountAuthActivity.class, check);
        // Registers HostMediaStore under the media authority, so the screen's calls to that
        // authority reach it.
        Robolectric.setupContentProvider(HostMediaStore.class, "media");
        // Four photos are taken; only the shenfenq button first shows a hint screen, whose result
        // must be delivered before the camera intent appears.
        for (int id : new int[] {R.id.shenfengz, R.id.shenfenf, R.id.yinhangka, R.id.shenfenq}) {
            auth.findViewById(id).performClick();
            if (id == R.id.shenfenq) {
                ToastTakePhotoActivity hint = open(ToastTakePhotoActivity.class, auth);
                hint.findViewById(R.id.confirm_btn).performClick();
                shadowOf(auth).receiveResult(hint.getIntent(), Activity.RESULT_OK,
                        shadowOf(hint).getResultIntent());
            }
            Intent camera = shadowOf(auth).getNextStartedActivity();
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
            Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            // Writes a small 64 by 40 JPEG to the file the camera intent asked for, as a camera
            // app would, before reporting RESULT_OK.
            try (FileOutputStream photo = new FileOutputStream(out.getPath())) {
                Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, photo);
            }
            shadowOf(auth).receiveResult(camera, Activity.RESULT_OK, new Intent());
        }
        auth.findViewById(R.id.submit_bt).performClick();
        waitFor(auth::isFinishing);
        // Results are passed up the chain by hand, from the auth screen to the form and from the
        // form to the main screen, which then reloads the auth state shown.
        shadowOf(check).receiveResult(auth.getIntent(), Activity.RESULT_OK,
                shadowOf(auth).getResultIntent());
        assertTrue(check.isFinishing());
        shadowOf(main).receiveResult(check.getIntent(), Activity.RESULT_OK,
                shadowOf(check).getResultIntent());
        TextView state = (TextView) main.findViewById(R.id.auth_state_tv);
        waitFor(() -> "已认证激活".contentEquals(state.getText()));
    }

    @Test
    public void thePhotoSourcePickerHandsBackTheGalleryChoice() throws Exception {
        SelectPicPopupWindow picker = Robolectric.buildActivity(SelectPicPopupWindow.class).setup().get(); // manifest join
        picker.findViewById(R.id.btn_pick_photo).performClick();
        Intent gallery = shadowOf(picker).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        Uri chosen = Uri.parse("content://media/external/images/media/7");
        shadowOf(picker).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(chosen));
        // 1 is Activity.RESULT_FIRST_USER, the code the picker answers with, together with the
        // chosen URI as the data.
        assertEquals(1, shadowOf(picker).getResultCode());
        assertEquals(chosen, shadowOf(picker).getResultIntent().getData());
    }

    /** A merchant whose real-name auth the backend has on file (reviewed at the next sign-in). */
    static String attestAtBackend(String phone, String password, String card) throws Exception {
        // Signs in through the servlet to learn the merchant's saruNum, which the attestation is
        // filed under.
        registerAtBackend(phone, password);
        String saru = new JSONObject(backend("SignInServlet", "phone", phone, "password", password)).getString("saruNum");
        // The card number is the caller's choice; a test passing an invalid one gets a rejected
        // attestation at its next sign-in.
        backend("NewAttestationServlet", "saruName", saru,
                "accountName", "张三", "card", card, "idcard", "11010519491231002X",
                "bankId", "102100099996", "shenfenz", "1", "shenfenf", "2", "shenfenq", "3", "yinhangka", "4");
        return saru;
    }

    static String backend(String servlet, String... fields) {
        List<NameValuePair> params = new ArrayList<>();
        // Fields are name and value pairs in order; an odd count runs past the array's end at the
        // last name.
        for (int i = 0; i < fields.length; i += 2) {
            params.add(new BasicNameValuePair(fields[i], fields[i + 1]));
        }
        // Posts to the same base URL the app uses and returns the response field of the reply.
        return HttpHelper.request(PhonePospApi.baseUrl2 + "/PhonePospInterface/" + servlet, "POST", params, null).getString("response");
    }

    @Test
    public void aRejectedAuthShowsItsReasonOnTheAuthScreen() throws Exception {
        // Card 123 is the invalid card that leads to the rejection reason asserted below.
        attestAtBackend("13900000032", "pw32", "123");
        MainActivity main = signIn("13900000032", "pw32");
        main.findViewById(R.id.yf_sezhi).performClick();
        main.findViewById(R.id.real_name_auth_ll).performClick();
        AccountAuthCheckActivity check = open(AccountAuthCheckActivity.class, main);
        TextView result = (TextView) check.findViewById(R.id.textView);
        waitFor(() -> result.getText().length() > 0);
        assertEquals("否决原因：银行卡号无效", result.getText().toString());
        // the ID of the merchant's own rejected auth is still free
        type(check, R.id.id_num_edit, "11010519491231002X");
        check.findViewById(R.id.id_num_edit).getOnFocusChangeListener().onFocusChange(check.findViewById(R.id.id_num_edit), false);
        // Success here is seen only in the log, so the wait looks for that message instead of a
        // toast.
        waitFor(() -> ShadowLog.getLogs().stream().anyMatch(l -> "可用的身份证".equals(l.msg)));
    }

    @Test
    public void bindingAReaderRefreshesTheUserWithItsKeys() throws Exception {
        attestAtBackend("13900000027", "pw27", "6222020200112233445");
        MainActivity main = signIn("13900000027", "pw27");
        main.findViewById(R.id.yf_sezhi).performClick();
        main.findViewById(R.id.bander_device_type_ll).performClick();
        BanderDeviceActivity bind = open(BanderDeviceActivity.class, main);
        type(bind, R.id.input_sn, "SN0027");
        assertEquals("绑定成功！", toastAfter(() -> bind.findViewById(R.id.bander_device_btn).performClick()));
        // The refreshed user is fetched after the bind reply, so the wait polls until the serial
        // number shows up in it.
        waitFor(() -> "SN0027".equals(PhonePospApi.getInstance2().getUser().getSn()));
        assertTrue(PhonePospApi.getInstance2().getUser().getKey62().length() > 0);
    }

    @Test
    public void theChosenReaderTypeIsStoredAndPicksTheCollectionScreen() throws Exception {
        String saru = attestAtBackend("13900000028", "pw28", "6222020200112233445");
        // The reader serial number is bound at the backend before sign-in, so the app already
        // knows a reader when collection starts.
        backend("productSNServlet", "saru", saru, "sn", "SN0028");
        MainActivity main = signIn("13900000028", "pw28");
        main.findViewById(R.id.yf_sezhi).performClick();
        main.findViewById(R.id.choice_device_type_ll).performClick();
        ChoiceDeviceActivity choice = open(ChoiceDeviceActivity.class, main);
        choice.findViewById(R.id.bluetooth_card_reader_rb).performClick();
        // The radio button stores its choice at once, with no confirm step.
        assertEquals("bluetooth", PreferenceStore.getInstance(choice).getString("device_type"));
        main.findViewById(R.id.yf_zhuye).performClick();
        main.findViewById(R.id.make_collections_ll).performClick();
        MakeCollAmountActivity amount = open(MakeCollAmountActivity.class, main);
        amount.findViewById(R.id.num_5_btn).performClick();
        amount.findViewById(R.id.make_coll_btn).performClick();
        // With the bluetooth type stored, an amount of 5 leads to the QPos pay screen.
        assertEquals(QPos_PayActivity.class.getName(), nextStarted(amount).getComponent().getClassName());
    }

    @Test
    public void homeBannersComeFromTheBackend() throws Exception {
        registerAtBackend("13900000029", "pw29");
        MainActivity main = signIn("13900000029", "pw29");
        ViewPager pager = (ViewPager) main.findViewById(R.id.banner_view_pager);
        waitFor(() -> pager.getAdapter() != null);
        // Three banners from the backend give three pages and three indicator dots.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, ((ViewGroup) main.findViewById(R.id.view_pager_point_group)).getChildCount());
    }

    @Test
    public void theSameVersionIsReportedUpToDate() throws Exception {
        registerAtBackend("13900000030", "pw30");
        MainActivity main = signIn("13900000030", "pw30");
        main.findViewById(R.id.yf_gengduo).performClick();
        assertEquals("当前版本以为最新版本！", toastAfter(() -> main.findViewById(R.id.check_updata_ll).performClick()));
    }

    @Test
    public void aNewerVersionIsDownloadedWithProgress() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A version code of 0 makes the version the backend reports count as newer, so sign-in
        // offers the update dialog.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 0;
        registerAtBackend("13900000031", "pw31");
        signIn("13900000031", "pw31");
        // The dialog is waited for by its OK button, so that it is not mixed up with other dialogs
        // shown at sign-in.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_ok) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_ok).performClick();
        File apk = new File(AppConfig.externalStorageDir + "/hand-brush.apk");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Polls notification -1 every 10 ms for up to 500 rounds, about five seconds, until its
        // progress extra reaches 100.
        for (int i = 0; shadowOf(nm).getNotification(-1) == null
                || shadowOf(nm).getNotification(-1).extras.getInt(Notification.EXTRA_PROGRESS) < 100; i++) {
            assertTrue("timed out", i < 500);
            Thread.sleep(10);
        }
        // The downloaded file holds the backend's placeholder text.
        assertTrue(new String(Files.readAllBytes(apk.toPath()), "UTF-8").startsWith("HF Pay update placeholder"));
        waitFor(() -> !apk.exists()); // not an APK signed like the installed app: refused and removed
        Notification error = shadowOf(nm).getNotification(-1); // the progress notice gives way to the error notice
        assertEquals(app.getString(R.string.tip_downloading_new_apk_error),
                String.valueOf(error.extras.getCharSequence(Notification.EXTRA_TITLE)));
    }

    /** The host's media store, which scans a file the camera is to write (apps below SDK 30 hand file URIs). */
    public static class HostMediaStore extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Answers every call with a file URI for the path given as arg, whatever the method
            // name; the other provider operations do nothing.
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        /**
         * Returning true lets Robolectric finish creating the provider.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Clicks the first row of the list in whichever dialog was shown most recently.
     */
    private static void pickFromDialog() {
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
        list.performItemClick(null, 0, 0);
    }
}
