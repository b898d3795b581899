/*
 * Splash screen that tries to sign in with a stored account and otherwise offers a login button.
 * onCreate records the start time and wires the button, then tryAutoLogin checks external storage
 * and whether an account of this app's type exists before sending login with the stored name and
 * password. onSuccess handles op 3: result code 0 opens MainActivity no sooner than splashDelay
 * after startTime, and any other outcome logs the account out. The login button opens
 * AuthenticatorActivity and closes this screen.
 */
package com.hf.pay.activity;

import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import com.velvovik.library.BaseActionBarActivity;
import com.velvovik.library.HttpEngine;
import com.velvovik.library.util.AppUtils;
import com.hf.pay.R;
import com.hf.pay.api.PhonePospApi;
import com.hf.pay.authenticator.AuthenticatorActivity;
import com.hf.pay.data.UserData;
import com.hf.pay.util.AccountUtils;

public class BootActivity extends BaseActionBarActivity implements View.OnClickListener, HttpEngine.OperationListener {

    private Button loginButton;
    /**
     * Minimum time in milliseconds the splash stays up before a successful auto login moves on.
     */
    private final long splashDelay = 1000;
    private long startTime;

    private void tryAutoLogin() {
        // Without mounted external storage, this skips autoLogin and only reveals the login
        // button.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            loginButton.setVisibility(View.VISIBLE);
            return;
        }
        if (hasBlockedStorage()) {
            return;
        } else {
            autoLogin();
        }
    }

    //是否启动存储限制
    private boolean hasBlockedStorage() {
        // Always returns false here, so with storage mounted tryAutoLogin always goes on to
        // autoLogin.
        return false;
    }

    //确认是否需要自动登陆
    private void autoLogin() {
        AccountManager am = AccountManager.get(this);
        // Stored credentials are only read when the account manager holds at least one account of
        // this type; with none, the user has to log in by hand.
        if (am != null && am.getAccountsByType("com.hf.pay").length > 0) {
	        String account = AccountUtils.getAccountName(this);
	        String password = AccountUtils.getAccountPassword(this);
            PhonePospApi.getInstance2().login(this,account,password, "4");
        } else {
            loginButton.setVisibility(View.VISIBLE);
        }
    }

    private void goToAuthenticator() {
        AppUtils.startActivity(this, AuthenticatorActivity.class);
        // Finishing removes the splash from the back stack, so going back from the login screen
        // does not return here.
        finish();
    }

	@Override
    public void onSuccess(int op, Object result, int status) {
        if (op == 3) {
            if (result != null) {
                UserData user = (UserData) result;
                if (user.getResultCode() == 0) {
                    /*自动登录成功*/
	                long endTime = System.currentTimeMillis();
	                // Example: a login answer 300 ms after startTime posts the switch to
	                // MainActivity 700 ms later, while an answer at 1500 ms switches at once.
	                long dValue = endTime - startTime;
	                if (dValue < splashDelay) {
		                new Handler().postDelayed(new Runnable() {
			                public void run() {
				                Intent mainIntent = new Intent(BootActivity.this, MainActivity.class);
				                BootActivity.this.startActivity(mainIntent);
				                BootActivity.this.finish();
			                }
		                }, splashDelay - dValue);
	                } else {
		                startActivity(new Intent(BootActivity.this, MainActivity.class));
		                finish();
	                }
                } else {
                    /*自动登录失败*/
	                AccountUtils.logout(BootActivity.this);
                }
            } else {
	            AccountUtils.logout(BootActivity.this);
            }
        }
    }

    @Override
    public void onRequestStart(int op) {
    }

    @Override
    public void onRequestEnd(int op) {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.login_btn:
                goToAuthenticator();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.boot_layout);

        // This must be set before tryAutoLogin starts the login, because onSuccess measures
        // elapsed time from it.
        startTime = System.currentTimeMillis();

        // This must be assigned before tryAutoLogin, since autoLogin may make the button
        // visible.
        loginButton = (Button) findViewById(R.id.login_btn);
        loginButton.setOnClickListener(this);

        tryAutoLogin();
    }
}
