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
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hf.pay.R;
import com.hf.pay.authenticator.AuthenticatorActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.PhonePospServer;

/** Account jobs from the app's start: register, passwords, messages, pages, log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppStartTest.startBackend();
    }

    @After
    public void tearDown() {
        PhonePospServer.stop();
    }

    static <T extends Activity> T open(Class<T> cls, Activity from) throws Exception {
        Intent next = nextStarted(from);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static String toastAfter(Runnable action) throws Exception {
        ShadowToast.reset();
        action.run();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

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
        waitFor(() -> PhonePospServer.smsCode("13900000021") != null);
        type(phone, R.id.auth_code_edit, PhonePospServer.smsCode("13900000021"));
        phone.findViewById(R.id.next_step_btn).performClick();
        ResetPasswordActivity reset = open(ResetPasswordActivity.class, phone);
        type(reset, R.id.password_edit, "new21");
        type(reset, R.id.confirm_password_edit, "new21");
        reset.findViewById(R.id.finish_btn).performClick();
        waitFor(reset::isFinishing);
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
        ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView)
                messages.findViewById(R.id.msg_stream_ptrl)).getRefreshableView();
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        list.performItemClick(null, 1, list.getAdapter().getItemId(1));
        MsgContentActivity content = open(MsgContentActivity.class, messages);
        assertTrue(((TextView) content.findViewById(R.id.msg_title_tv)).getText().length() > 0);
    }

    @Test
    public void aboutAndWebsitePagesOpenFromMore() throws Exception {
        registerAtBackend("13900000024", "pw24");
        MainActivity main = signIn("13900000024", "pw24");
        main.findViewById(R.id.yf_gengduo).performClick();
        main.findViewById(R.id.about_us_ll).performClick();
        open(AboutUsActivity.class, main);
        main.findViewById(R.id.website_us_ll).performClick();
        WebsiteActivity site = open(WebsiteActivity.class, main);
        assertEquals("http://www.site.example", shadowOf((android.webkit.WebView) site.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void logOutRemovesTheAccount() throws Exception {
        registerAtBackend("13900000025", "pw25");
        MainActivity main = signIn("13900000025", "pw25");
        main.findViewById(R.id.yf_sezhi).performClick();
        main.findViewById(R.id.sign_out_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        open(AuthenticatorActivity.class, main);
        assertEquals(0, AccountManager.get(main).getAccountsByType("com.hf.pay").length);
        assertTrue(main.isFinishing());
    }
}
