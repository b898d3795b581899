/*
 * Drives the app's start-up screens under Robolectric against a local PhonePospServer. setUp
 * points PhonePospApi at a freshly started server and records each activity created from then on.
 * tearDown lets outstanding AsyncTask work and the main looper finish, destroys those activities
 * and stops the server. The static helpers registerAtBackend, waitFor, nextStarted and signIn are
 * shared with CollectJobsTest, so startBackend must run before them and stopBackend after each
 * test. Robolectric starts no activity by itself, so each test builds the next screen from the
 * Intent the previous one started, then checks the AccountManager accounts of type com.hf.pay.
 */
package com.hf.pay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.hf.pay.R;
import com.hf.pay.api.PhonePospApi;
import com.hf.pay.authenticator.AuthenticatorActivity;
import com.velvovik.library.net.HttpHelper;

import androidx.test.platform.app.InstrumentationRegistry;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import backend.PhonePospServer;

/** The app's start: BootActivity as the launcher starts it, sign-in, MainActivity's tabs. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Before
    public void setUp() throws Exception {
        // Set before the backend starts and before any activity is built, so every screen created
        // in the test sees mounted external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        startBackend();
    }

    /**
     * Static because startBackend and stopBackend are static and reused by CollectJobsTest;
     * stopBackend destroys the entries and then empties the list.
     */
    private static final List<Activity> screens = new ArrayList<>();

    /** The backend stand-in on a free port of this machine, where the app's client is pointed; the screens opened from here on are noted. */
    static void startBackend() throws Exception {
        PhonePospApi.baseUrl2 = "http://127.0.0.1:" + PhonePospServer.start(0).port();
        // Only onActivityCreated records anything; stopBackend checks isDestroyed itself, so the
        // destroy callback needs no bookkeeping.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity a, Bundle state) { screens.add(a); }
            @Override public void onActivityStarted(Activity a) {}
            @Override public void onActivityResumed(Activity a) {}
            @Override public void onActivityPaused(Activity a) {}
            @Override public void onActivityStopped(Activity a) {}
            @Override public void onActivitySaveInstanceState(Activity a, Bundle state) {}
            @Override public void onActivityDestroyed(Activity a) {}
        });
    }

    /**
     * Lets the test's requests deliver their answers, then closes its screens as leaving the app does,
     * so that neither posts into the next test; stops the backend.
     */
    static void stopBackend() throws Exception {
        // The cast exposes the active count and the queue, which tell whether AsyncTask requests
        // are still running or waiting.
        ThreadPoolExecutor requests = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Runs at most 1000 rounds of 10 ms (about 10 s) while a request runs, one is queued or
        // the main looper has pending messages. Each round idles the looper so that finished
        // requests deliver their results. Unlike waitFor, reaching the cap ends the loop without
        // failing.
        for (int i = 0; i < 1000 && (requests.getActiveCount() > 0 || !requests.getQueue().isEmpty()
                || !shadowOf(Looper.getMainLooper()).isIdle()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // Pause, stop and destroy follow the order the framework uses when the app is left.
        // Screens that are already destroyed, such as one a test closed with screen.destroy(), are
        // skipped so they are not destroyed a second time.
        for (Activity a : screens) {
            if (a.isDestroyed()) continue;
            instrumentation.callActivityOnPause(a);
            instrumentation.callActivityOnStop(a);
            instrumentation.callActivityOnDestroy(a);
        }
        screens.clear();
        // The server stops only after the requests have drained, so none of them is sent to a
        // closed port.
        PhonePospServer.stop();
    }

    @After
    public void tearDown() throws Exception {
        stopBackend();
    }

    /** A merchant known to the backend (its own SMS check first). */
    static void registerAtBackend(String phone, String password) {
        // Follows the app's registration order: ask for an SMS code, confirm it with the code the
        // server recorded for this phone, then register the password. Replies are not checked; a
        // failed step shows up later as a failed sign-in.
        post("PhoneVerify", "phone", phone, "Vcode", "0");
        post("CompareVerifyCode", "phone", phone, "verifyCode", PhonePospServer.smsCode(phone));
        post("RegisterServlet", "phone", phone, "password", password);
    }

    /**
     * fields must alternate name and value; ("phone", p, "password", w) becomes two pairs.
     */
    private static void post(String servlet, String... fields) {
        List<NameValuePair> params = new ArrayList<>();
        for (int i = 0; i < fields.length; i += 2) {
            params.add(new BasicNameValuePair(fields[i], fields[i + 1]));
        }
        // The call returns its reply on the test thread, and the reply is discarded.
        HttpHelper.request(PhonePospApi.baseUrl2 + "/PhonePospInterface/" + servlet, "POST", params, null);
    }

    /** Lets background requests finish and the main looper deliver them, until done says so. */
    static void waitFor(Callable<Boolean> done) throws Exception {
        // done is checked before the first sleep, so a condition that already holds returns at
        // once. Otherwise each 10 ms poll idles the main looper, and the 1000th false poll (about
        // 10 s) fails with "timed out".
        for (int i = 0; !done.call(); i++) {
            assertTrue("timed out", i < 1000);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * The one-element array carries the Intent out of the lambda, because a lambda cannot assign a
     * local variable.
     */
    static Intent nextStarted(Activity activity) throws Exception {
        Intent[] next = new Intent[1];
        waitFor(() -> {
            // Each poll also moves the main looper's clock on by 100 ms, so starts posted with a
            // delay can run.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return (next[0] = shadowOf(activity).getNextStartedActivity()) != null;
        });
        return next[0];
    }

    /** Starts the app like the launcher, signs in through the login screen; MainActivity. */
    static MainActivity signIn(String phone, String password) throws Exception {
        // setup() takes the activity through create, start, resume and visible, so the login
        // button exists before it is clicked.
        BootActivity boot = Robolectric.buildActivity(BootActivity.class).setup().get();
        boot.findViewById(R.id.login_btn).performClick();
        AuthenticatorActivity login = Robolectric.buildActivity(AuthenticatorActivity.class,
                nextStarted(boot)).setup().get();
        ((EditText) login.findViewById(R.id.account_edit)).setText(phone);
        ((EditText) login.findViewById(R.id.password_edit)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
        // The login reply arrives asynchronously; nextStarted waits until the login screen starts
        // MainActivity, and that Intent is then built into the real screen.
        return Robolectric.buildActivity(MainActivity.class, nextStarted(login)).setup().get();
    }

    @Test
    public void withNoAccountTheLoginButtonOpensTheLoginScreen() throws Exception {
        // Nothing adds an account before this point, so BootActivity shows its login button
        // instead of moving on.
        BootActivity boot = Robolectric.buildActivity(BootActivity.class).setup().get();
        View login = boot.findViewById(R.id.login_btn);
        assertEquals(View.VISIBLE, login.getVisibility());
        login.performClick();
        assertEquals(AuthenticatorActivity.class.getName(), nextStarted(boot).getComponent().getClassName());
    }

    @Test
    public void signInSavesTheAccountAndOpensTheTabs() throws Exception {
        registerAtBackend("13900000010", "pw10");
        MainActivity main = signIn("13900000010", "pw10");
        // accounts[0] requires that sign-in stored at least one account of this type.
        Account[] accounts = AccountManager.get(main).getAccountsByType("com.hf.pay");
        assertEquals("13900000010", accounts[0].name);
        View home = main.findViewById(R.id.main_fragment);
        View settings = main.findViewById(R.id.setting_fragment);
        assertEquals(View.VISIBLE, home.getVisibility());
        // yf_sezhi switches to the settings tab; the idle lets the fragment change run before the
        // visibility checks.
        main.findViewById(R.id.yf_sezhi).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, home.getVisibility());
        assertEquals(View.VISIBLE, settings.getVisibility());
    }

    @Test
    public void aWrongPasswordStaysOnTheLoginScreen() throws Exception {
        registerAtBackend("13900000011", "pw11");
        BootActivity boot = Robolectric.buildActivity(BootActivity.class).setup().get();
        boot.findViewById(R.id.login_btn).performClick();
        AuthenticatorActivity login = Robolectric.buildActivity(AuthenticatorActivity.class,
                nextStarted(boot)).setup().get();
        ((EditText) login.findViewById(R.id.account_edit)).setText("13900000011");
        ((EditText) login.findViewById(R.id.password_edit)).setText("wrong");
        login.findViewById(R.id.login_btn).performClick();
        // The toast marks the refused reply; afterwards no screen may have been started and no
        // account stored.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().length() > 0);
        assertEquals(null, shadowOf(login).getNextStartedActivity());
        assertEquals(0, AccountManager.get(login).getAccountsByType("com.hf.pay").length);
    }

    @Test
    public void aStoredAccountSignsInByItselfAndARefusedOneLogsOut() throws Exception {
        registerAtBackend("13900000012", "pw12");
        AccountManager am = AccountManager.get(RuntimeEnvironment.getApplication());
        // The account is stored with the password the backend knows, so BootActivity signs in by
        // itself and goes straight to MainActivity.
        am.addAccountExplicitly(new Account("13900000012", "com.hf.pay"), "pw12", null);
        BootActivity boot = Robolectric.buildActivity(BootActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), nextStarted(boot).getComponent().getClassName());

        // The stored password no longer matches the backend's, so the next boot is refused: it
        // goes to the login screen and removes the account.
        am.setPassword(am.getAccountsByType("com.hf.pay")[0], "changed");
        boot = Robolectric.buildActivity(BootActivity.class).setup().get();
        assertEquals(AuthenticatorActivity.class.getName(), nextStarted(boot).getComponent().getClassName());
        assertEquals(0, am.getAccountsByType("com.hf.pay").length);
    }
}
