/*
 * Login screen used by the account flows and by the app's own sign-out and session checks. On
 * creation it removes any stored accounts of this type, resets the "is_finish_per_info" flag and
 * builds the layout. The login button cleans up the phone number and password and starts an
 * asynchronous login. The result comes back through the OperationListener callbacks:
 * onRequestStart and onRequestEnd show and hide progress, and onSuccess saves the account and
 * opens MainActivity when the server accepts. Register opens RegisterActivity with request code 1,
 * and the phone number it returns is filled into the account field.
 */
package com.hf.pay.authenticator;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velvovik.library.AppConfig;
import com.velvovik.library.HttpEngine;
import com.velvovik.library.util.ToastHelper;
import com.hf.pay.R;
import com.hf.pay.activity.MainActivity;
import com.hf.pay.activity.PhoneActiviy;
import com.hf.pay.activity.RegisterActivity;
import com.hf.pay.api.PhonePospApi;
import com.hf.pay.data.UserData;
import com.hf.pay.util.AccountUtils;

/**
 * Activity which displays login screen to the user.
 */
public class AuthenticatorActivity extends AccountAuthenticatorActivity implements View.OnClickListener, HttpEngine.OperationListener {
    /**
     * Must match the account type used by Authenticator and AccountUtils, or saved accounts would
     * not be found there.
     */
    private final String accountType = "com.hf.pay";
    private AuthenticatorActivity activity = this;
    private EditText accountEdit;
    private EditText passwordEdit;
    private AsyncTask loginTask;
    private LinearLayout topBgLayout;
    private int currentStep = 0;
    private final int stepStart = 1;
    private final int stepVerify = 2;
    private final int stepDone = 3;
    private final int stepFailed = 4;
    private final int stepRetry = 1;
    private TextView registerText;
    private Button loginButton;
    /**
     * Set by the login click after cleanup. saveAccount reads them later, so they hold the values
     * of the latest attempt.
     */
    private String account;
    private String password;
    private AccountManager accountManager;
    private TextView forgetPasswordText;

    private void setupLayout() {
        initLoginView();
    }

    /**
     * 初始化登录界面
     */
    private void initLoginView() {
        setContentView(R.layout.login_layout);
        findViewById(R.id.title_bar_home).setVisibility(View.INVISIBLE);
        ((TextView) findViewById(R.id.title_bar_title_tv)).setText("登录");
        registerText = (TextView) findViewById(R.id.register_tv);
        registerText.setOnClickListener(this);
        loginButton = (Button) findViewById(R.id.login_btn);
        loginButton.setOnClickListener(this);
        forgetPasswordText = (TextView) findViewById(R.id.forget_password_tv);
        forgetPasswordText.setOnClickListener(this);
        accountEdit = (EditText) findViewById(R.id.account_edit);
        passwordEdit = (EditText) findViewById(R.id.password_edit);
        topBgLayout = (LinearLayout) findViewById(R.id.top_bg_ll);
        // The header banner keeps a 1563:833 ratio at full screen width. For example, width 1080
        // gives 1080*833/1563 = 575 by integer division.
        int width = getWindowManager().getDefaultDisplay().getWidth();
        int height = (width * 833) / 1563;

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
        topBgLayout.setLayoutParams(lp);

    }

    @Override
    public void onSuccess(int type, Object data, int status) {
        // Status 1 is checked before the type and only shows a network error. Apart from that,
        // only type 3 is handled and other types are ignored.
        if (status == 1) {//网络错误
            ToastHelper.showNetworkError();
        } else if (type == 3) {
            if (data != null) {
                UserData ud = (UserData) data;
                // Result code 0 means accepted. Any other code shows the server's message and
                // leaves the screen open for another try.
                if (ud.getResultCode() == 0) {
                    // The account must be saved before finish(), because the authenticator result
                    // and activity result are delivered when the activity closes.
                    saveAccount(ud);
                    ToastHelper.dismissProgressDialog(this);
                    startActivity(new Intent(this, MainActivity.class));
                    finish();
                } else {
                    ToastHelper.showToast(ud.getMessage());
                }
            } else {
                ToastHelper.showToast(R.string.tip_connect_server_failed);
            }
        }
    }

    /**
     * Stores the phone number and password as an AccountManager account with no user data and
     * turns on automatic contacts sync for it. The same name, type and password are reported both
     * to the authenticator response and to the caller through setResult.
     */
    protected void saveAccount(UserData data) {
        final Account account = new Account(this.account, accountType);
        accountManager.addAccountExplicitly(account, password, null);
        ContentResolver.setSyncAutomatically(account, ContactsContract.AUTHORITY, true);
        Intent intent = new Intent();
        intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, this.account);
        intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, accountType);
        intent.putExtra(AccountManager.KEY_PASSWORD, password);
        // This bundle is what an AccountManager caller that started this screen through addAccount
        // receives once the activity finishes.
        setAccountAuthenticatorResult(intent.getExtras());
        setResult(RESULT_OK, intent);
    }

    @Override
    public void onRequestStart(int type) {
        // The progress dialog is shown for every request type, and onRequestEnd hides it again.
        ToastHelper.showProgressDialog(this, getString(R.string.tip_is_logining), null, true);
    }

    @Override
    public void onRequestEnd(int type) {
        ToastHelper.dismissProgressDialog(activity);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            // Only an OK result from RegisterActivity, started with request code 1, fills the
            // account field from its "phone_num" extra.
            if (requestCode == 1 && resultCode == RESULT_OK) {
                accountEdit.setText(data.getStringExtra("phone_num"));
            }
        }
    }

    /**
     * 点击事件分发
     *
     * @param  view View
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.login_btn://登录
                // Trims the input and strips spaces and hyphens. For example, " 138-0000 0000 "
                // becomes "13800000000".
                account = accountEdit.getText().toString().trim().replace(" ", "").replace("-","");
                if (TextUtils.isEmpty(account)) {
                    Toast.makeText(this, R.string.account_cannot_null, Toast.LENGTH_SHORT).show();
                    ToastHelper.showToast(R.string.account_cannot_null);
                    return;
                }
                // The password gets the same cleanup, so any spaces or hyphens in it are removed
                // before sending.
                password = passwordEdit.getText().toString().trim().replace(" ", "").replace("-","");
                if (TextUtils.isEmpty(password)) {
                    ToastHelper.showToast(R.string.password_cannot_null);
                    return;
                }
                // Returns at once; the outcome arrives through this activity's listener callbacks.
                PhonePospApi.getInstance2().login(this, account, password, "4");
                break;

            case R.id.register_tv://注册
                startActivityForResult(new Intent(this, RegisterActivity.class), 1);
                break;
            case R.id.forget_password_tv://忘记密码
                startActivity(new Intent(this, PhoneActiviy.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        // The theme must be set before super.onCreate so the window is created without a title.
        setTheme(R.style.Theme_NoTitle);
        super.onCreate(bundle);
        overridePendingTransition(R.anim.gk_push_left_in, R.anim.gk_push_left_out);

        accountManager = AccountManager.get(this);

        // Opening the login screen signs out any stored account of this type, so a successful
        // login adds a fresh one.
        if (accountManager.getAccountsByType(accountType).length > 0) {
            AccountUtils.removeAccounts();
        }

        // The flag is reset to false every time the login screen is created.
        AppConfig.saveConfirmFlag(this, "is_finish_per_info", false);
        setupLayout();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a login task still running, so it cannot call back into a destroyed activity.
        if (loginTask != null && loginTask.getStatus() != AsyncTask.Status.FINISHED) {
            loginTask.cancel(true);
            loginTask = null;
        }

    }
}
