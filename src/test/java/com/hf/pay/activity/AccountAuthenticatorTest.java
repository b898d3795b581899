/*
 * Checks the app's account authenticator the way the system account service reaches it.
 * bindAuthenticator resolves the authenticator service from the manifest, binds it and wraps the
 * binder in the IAccountAuthenticator interface. The tests then call it with an Answer, whose
 * result bundle they read directly or wait on. Each test starts the local backend first;
 * afterwards the backend and the cloud sign-in server are both stopped.
 */
package com.hf.pay.activity;

import static com.hf.pay.activity.AppStartTest.registerAtBackend;
import static com.hf.pay.activity.AppStartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.Environment;
import android.widget.EditText;

import com.hf.pay.R;
import com.hf.pay.authenticator.AuthenticationService;
import com.hf.pay.authenticator.AuthenticatorActivity;
import com.velvovik.library.HttpEngine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import cloud.CloudFileServer;

/** The system account authenticator, bound the way AccountManager binds it. */
@RunWith(RobolectricTestRunner.class)
public class AccountAuthenticatorTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppStartTest.startBackend();
    }

    @After
    public void tearDown() throws Exception {
        AppStartTest.stopBackend();
        // Stopped after every test, including the one that never started it.
        CloudFileServer.stop();
    }

    /** What AccountManager hands back to the app that asked. */
    static class Answer extends IAccountAuthenticatorResponse.Stub {
        Bundle result;

        @Override public void onResult(Bundle value) { result = value; }
        @Override public void onRequestContinued() { }
        /**
         * Errors store an empty bundle, so a wait for a non-null result ends and the key lookups
         * that follow fail the test.
         */
        @Override public void onError(int code, String message) { result = new Bundle(); }
    }

    private IAccountAuthenticator bindAuthenticator() throws Exception {
        // The app is given the account-manager permission before the service is bound and called.
        shadowOf(app).grantPermissions("android.permission.ACCOUNT_MANAGER");
        Intent bind = new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT).setPackage(app.getPackageName());
        // GET_META_DATA is needed so that the metaData bundle checked below is filled in.
        ServiceInfo declared = app.getPackageManager().resolveService(bind, PackageManager.GET_META_DATA).serviceInfo;
        assertEquals(AuthenticationService.class.getName(), declared.name);
        assertEquals(R.xml.authenticator, declared.metaData.getInt(AccountManager.AUTHENTICATOR_META_DATA_NAME));
        // For a binder from the same process, asInterface returns the local object, so the calls
        // below run synchronously on the test thread.
        return IAccountAuthenticator.Stub.asInterface(Robolectric.setupService(AuthenticationService.class).onBind(bind));
    }

    @Test
    public void addAccountAndUpdateCredentialsAnswerWithTheLoginScreen() throws Exception {
        registerAtBackend("13900000040", "pw40");
        IAccountAuthenticator authenticator = bindAuthenticator();
        Answer answer = new Answer();
        // The result is read as soon as the call returns, so the login intent must be produced
        // synchronously.
        authenticator.addAccount(answer, "com.hf.pay", "com.hf.pay", null, new Bundle());
        Intent intent = answer.result.getParcelable(AccountManager.KEY_INTENT);
        assertEquals(AuthenticatorActivity.class.getName(), intent.getComponent().getClassName());
        // Built from the returned intent, so everything the authenticator put into it reaches the
        // login screen.
        AuthenticatorActivity login = Robolectric.buildActivity(AuthenticatorActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.account_edit)).setText("13900000040");
        ((EditText) login.findViewById(R.id.password_edit)).setText("pw40");
        // Cleared so that the wait below ends only on the answer the login click produces.
        answer.result = null;
        login.findViewById(R.id.login_btn).performClick();
        waitFor(() -> answer.result != null);
        assertEquals("13900000040", answer.result.getString(AccountManager.KEY_ACCOUNT_NAME));

        authenticator.updateCredentials(answer, new Account("13900000040", "com.hf.pay"), "com.hf.pay", new Bundle());
        intent = answer.result.getParcelable(AccountManager.KEY_INTENT);
        assertEquals(AuthenticatorActivity.class.getName(), intent.getComponent().getClassName());
        // The account name comes back as the phonenum extra, so the login screen can be prefilled.
        assertEquals("13900000040", intent.getStringExtra("phonenum"));
    }

    @Test
    public void tokensAndPasswordChecksComeFromTheCloudSignIn() throws Exception {
        // Port 0 lets the system choose a free port, which is read back with port().
        CloudFileServer cloud = CloudFileServer.start(0);
        cloud.addUser("13900000041", "pw41");
        // Points the token request at the local cloud server for this test.
        HttpEngine.tokenUrl = "http://127.0.0.1:" + cloud.port() + "/oauth2/token";
        Account account = new Account("13900000041", "com.hf.pay");
        // The stored password matches the cloud user, so getAuthToken can sign in without showing
        // a screen.
        AccountManager.get(app).addAccountExplicitly(account, "pw41", null);
        IAccountAuthenticator authenticator = bindAuthenticator();
        Answer answer = new Answer();
        authenticator.getAuthToken(answer, account, "com.hf.pay", new Bundle());
        // Read with no wait, so the token must be fetched within the synchronous call.
        assertTrue(answer.result.getString(AccountManager.KEY_AUTHTOKEN).length() > 0);

        Bundle wrong = new Bundle();
        wrong.putString(AccountManager.KEY_PASSWORD, "wrong");
        // A password that differs from the cloud user's must come back false.
        authenticator.confirmCredentials(answer, account, wrong);
        assertFalse(answer.result.getBoolean(AccountManager.KEY_BOOLEAN_RESULT));
    }
}
