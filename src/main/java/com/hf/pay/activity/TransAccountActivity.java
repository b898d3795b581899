/*
 * Confirms a bank transfer with an SMS code. The transfer fields come from intent extras after a
 * login check. Asking for a code sends request type 22. On success, a 60-second Timer countdown
 * posts MSG_COUNTDOWN to a main-thread Handler, which relabels the resend button and re-enables it
 * at zero. Confirm strips spaces from the entered code and sends request type 23 with all transfer
 * fields. On success the form is hidden, and after 1.5 seconds the screen returns result -1 and
 * finishes. Each button is disabled while its request runs and re-enabled on any response that
 * does not succeed. onDestroy stops the countdown and its Timer.
 */
package com.hf.pay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvovik.library.BaseActionBarActivity;
import com.velvovik.library.HttpEngine;
import com.velvovik.library.util.ToastHelper;
import com.hf.pay.R;
import com.hf.pay.api.PhonePospApi;
import com.hf.pay.data.ResponseResult;
import com.hf.pay.data.UserData;
import com.hf.pay.util.AccountUtils;

import java.util.Timer;
import java.util.TimerTask;

public class TransAccountActivity extends BaseActionBarActivity implements HttpEngine.OperationListener {
    private String amount;
    private String bank;
    private String branch;
    private String cardNo;
    private String accountName;
    private EditText authCodeEdit;
    private Button obtainCodeButton;
    private Button confirmButton;
    private String authCode;
    /**
     * The running countdown task; null until a code has been requested, cancelled by the handler
     * at zero and in onDestroy.
     */
    private TimerTask countdownTask;
    private UserData user;
    private LinearLayout transAccountLayout;
    private TextView toastText;

    private void initViews() {
        authCodeEdit = (EditText) findViewById(R.id.msg_auth_code_edit);
        obtainCodeButton = (Button) findViewById(R.id.obtian_auth_code_btn);
        toastText = (TextView) findViewById(R.id.toast_tv);
        confirmButton = (Button) findViewById(R.id.confirm_trans_account_btn);
        transAccountLayout = (LinearLayout) findViewById(R.id.trans_account_ll);

        obtainCodeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    /**
     * Called after initViews, so the views exist even when the login check makes the screen finish
     * here.
     */
    private void initData() {
        user = PhonePospApi.getInstance2().getUser();
        if (!AccountUtils.checkLogin(this, user)) {
            finish();
            return;
        } else {
            Intent intent = getIntent();
            amount = intent.getStringExtra("amount");
            bank = intent.getStringExtra("bank");
            branch = intent.getStringExtra("branch");
            cardNo = intent.getStringExtra("cardNo");
            accountName = intent.getStringExtra("name");
        }
    }

    @Override
    public void onSuccess(int type, Object result, int status) {
        if (status == 1) {
            // On a network failure only the button for the failed request type is re-enabled, so
            // the user can retry that step.
            if (type == 22) {
                obtainCodeButton.setEnabled(true);
            } else if (type == 23) {
                confirmButton.setEnabled(true);
            }
            ToastHelper.showToast(R.string.tip_net_is_not_available);
            return;
        }
        if (type == 22) {
            // Re-enabled first so every failure path leaves the button usable; the success branch
            // disables it again for the countdown.
            obtainCodeButton.setEnabled(true);
            if (result != null) {
                ResponseResult responseResult = (ResponseResult) result;

                if (responseResult.getResultCode() == 0) {
                    toastText.setVisibility(View.VISIBLE);

                    obtainCodeButton.setEnabled(false);
                    obtainCodeButton.setText("重发验证码(" + 60 + ")");
                    // Each successful request restarts from 60 seconds.
                    countdown = 60;
                    countdownTask = new TimerTask() {
                        @Override
                        public void run() {
                            // Runs on the Timer's own thread; it only decrements and posts,
                            // leaving all view changes to the handler.
                            --countdown;
                            handler.obtainMessage(MSG_COUNTDOWN).sendToTarget();
                        }
                    };
                    try {
                        // The first tick comes after one second and then one each second. The
                        // label goes 60, 59, and so on, and the tick that reaches 0 cancels the
                        // task and re-enables the button.
                        timer.schedule(countdownTask, 1000, 1000);
                    } catch (IllegalStateException e) {
                        // timer already cancelled because the activity was destroyed
                    }
                } else {
                    ToastHelper.showToast(responseResult.getMessage());
                }
            } else {
                ToastHelper.showToast(R.string.tip_connect_server_failed);
            }
        } else if (type == 23) {
            confirmButton.setEnabled(true);
            if (result != null) {
                ResponseResult responseResult = (ResponseResult) result;

                if (responseResult.getResultCode() == 0) {

                    confirmButton.setEnabled(false);
                    transAccountLayout.setVisibility(View.GONE);
                    // Uses a local Timer separate from the countdown one, so onDestroy does not
                    // cancel this delayed close.
                    TimerTask countdownTask = new TimerTask() {
                        @Override
                        public void run() {
                            // -1 is Activity.RESULT_OK; the incoming intent is returned unchanged.
                            setResult(-1, getIntent());
                            finish();
                        }
                    };
                    Timer timer = new Timer();
                    timer.schedule(countdownTask, 1500);
                } else {
                    ToastHelper.showToast(responseResult.getMessage());
                }
            } else {
                ToastHelper.showToast(R.string.tip_connect_server_failed);
            }
        }
    }

    @Override
    public void onRequestStart(int type) {
        // A progress dialog is shown only for the code request, and not when the screen is already
        // finishing.
        if (type == 22) {
            if (!isFinishing()) {
                ToastHelper.showProgressDialog(this, "正在获取验证码", null, false);
            }
        }
    }

    @Override
    public void onRequestEnd(int type) {
        if (type == 22) {
            if (!isFinishing()) {
                ToastHelper.dismissProgressDialog(this);
            }
        }
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case MSG_COUNTDOWN:
                    // At zero or below the countdown stops and the button reads plain resend text.
                    // Positive values show the seconds left.
                    if (countdown <= 0) {
                        countdownTask.cancel();
                        obtainCodeButton.setEnabled(true);
                        obtainCodeButton.setText("重发验证码");
                    } else if (countdown >= 0) {
                        obtainCodeButton.setText(String.format("重发验证码(%s)", countdown));
                    }
                    break;

                default:
                    break;
            }
        }
    };

    private final int MSG_COUNTDOWN = 1;

    private int countdown = 60;

    /**
     * One Timer per screen for countdown ticks; once onDestroy cancels it, schedule throws
     * IllegalStateException, which onSuccess catches.
     */
    private Timer timer = new Timer();

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {

            case R.id.obtian_auth_code_btn:
                // Disabled before sending so repeated taps can't fire duplicate SMS requests;
                // onSuccess re-enables it.
                obtainCodeButton.setEnabled(false);
                // The hint text stays hidden until a new code is confirmed as sent.
                toastText.setVisibility(View.INVISIBLE);
                PhonePospApi.getInstance2().verifyTransferSms(this, user.getSaruNum());
                break;

            case R.id.confirm_trans_account_btn:
                // Every space is removed, so input made only of spaces counts as empty and is
                // rejected.
                authCode = authCodeEdit.getText().toString().replace(" ", "");
                if (TextUtils.isEmpty(authCode)) {
                    ToastHelper.showToast("验证码不可为空！");
                    break;
                }
                // Disabled to block duplicate transfers; onSuccess re-enables it on failure.
                confirmButton.setEnabled(false);
                // The extras are sent as received, together with the stripped code.
                PhonePospApi.getInstance2().transfer(this, user.getSaruNum(), amount, bank, branch, cardNo, accountName, authCode);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trans_auth_code);

        setTitle("转账");

        getSupportActionBar().show();
        initViews();
        // Runs after initViews so a failed login check can finish the screen with its views
        // already bound.
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // no countdown exists if no code was ever requested
        if (countdownTask != null) {
            countdownTask.cancel();
        }
        // Cancelling the Timer ends its background thread.
        timer.cancel();
    }
}
