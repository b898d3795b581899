/*
 * Withdrawal screen: loads the user's available balance and fee rate, checks the typed amount
 * while it changes, and sends the withdrawal. init checks the login and requests the balance; its
 * reply sets maxAmount and feeRate, which the text watcher uses to cap the amount and show an
 * estimated fee. A click on the button, guarded by the submitting flag, validates the amount and
 * calls t0Withdraw. The reply either closes the screen after a short delay or re-enables the
 * button for another try. The request callbacks show and hide the progress dialog around the
 * withdrawal.
 */
package com.hf.pay.activity.t0;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvovik.library.BaseActionBarActivity;
import com.velvovik.library.HttpEngine;
import com.velvovik.library.util.AppUtils;
import com.velvovik.library.util.ToastHelper;
import com.velvovik.library.views.ClearEditText;
import com.hf.pay.R;
import com.hf.pay.api.PhonePospApi;
import com.hf.pay.data.ResponseResult;
import com.hf.pay.data.T0BalanceRateData;
import com.hf.pay.data.UserData;
import com.hf.pay.util.AccountUtils;
import com.hf.pay.views.AlertDialogHelper;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

public class T0TakeNowActivity extends BaseActionBarActivity implements HttpEngine.OperationListener {

    private TextView balanceText;
    private ClearEditText amountEdit;
    private Button takeNowButton;
    private LinearLayout rateLayout;
    private TextView feeText;

    private UserData user;
    /**
     * Upper limit for the amount field; this default applies until the balance reply replaces it
     * with the usable money.
     */
    private double maxAmount = 1238;
    /**
     * Fraction used for the estimated fee; replaced by the rate from the balance reply.
     */
    private float feeRate = 0.01f;
    private String amountText;
    private String takeNowMessage;
    /**
     * Set when a withdrawal starts so further clicks are ignored until a failure reply or op 56
     * clears it again.
     */
    private boolean submitting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.t0_take_now_layout);
        init();
    }

    private void init() {
        initView();
        user = PhonePospApi.getInstance2().getUser();
        if (!AccountUtils.checkLogin(this, user)) {
            finish();
        } else {
            PhonePospApi.getInstance2().queryT0Balance(this, user.getSaruNum());
        }
    }

    private void initView() {
        getSupportActionBar().show();
        setTitle("取现");
        rateLayout = (LinearLayout) findViewById(R.id.t0_take_now_ll);
        balanceText = (TextView) findViewById(R.id.t0_balance_txt);
        amountEdit = (ClearEditText) findViewById(R.id.take_now_amount_edit);
        Editable etext = amountEdit.getText();
        // Moves the cursor to the end of any text already in the field.
        Selection.setSelection(etext, etext.length());
        amountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Calls to setText inside this method run the watcher again on the new text, so
                // each rule below is applied until the text stops changing.
                String temp = s.toString();
                // Removes a leading zero from two-character input, e.g. "05" becomes "5"; "0." is
                // kept so a decimal can follow.
                if (temp.startsWith("0") && (temp.length() == 2) && !temp.endsWith(".")) {
                    amountEdit.setText(temp.replace("0", ""));
                    amountEdit.setSelection(amountEdit.getText().length());
                } else if (temp.startsWith(".") && (temp.length() == 1)) {
                    amountEdit.setText("");
                } else {
                    if (!temp.equals("")) {
                        String[] index = temp.split("\\.");
                        if ((index.length == 1) && !temp.contains(".")) {
                            // Whole numbers are limited to 7 digits, e.g. "12345678" becomes
                            // "1234567".
                            if (index[0].length() > 7) {
                                amountEdit.setText(index[0].substring(0, 7));
                            }
                        } else if ((index.length == 2) && (index[1].length() > 2)) {
                            amountEdit.setText(index[0] + "." + index[1].substring(0, 2));
                        }
                    }
                    amountEdit.setSelection(amountEdit.getText().length());
                    amountEdit.setClearIconVisible(temp.length() > 0);

                    String amountStr = amountEdit.getText().toString();
                    // "0" and "0." are treated like an empty field: button disabled and fee shown
                    // as zero.
                    if (!TextUtils.isEmpty(amountStr) && !amountStr.equals("0") && !amountStr.equals("0.")) {
                        Double amount = Double.valueOf(amountStr);
                        // Amounts above the limit are replaced by it; with the default 1238,
                        // typing 2000 gives "1238.0", the form String.valueOf uses for a double.
                        if (amount > maxAmount) {
                            amountEdit.setText(String.valueOf(maxAmount));
                            amountEdit.setSelection(amountEdit.getText().length());
                            amount = maxAmount;
                        }
                        takeNowButton.setEnabled(true);
                        takeNowButton.setTextColor(getResources().getColor(R.color.color_f));
                        takeNowButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.blue_coners_bg));
                        // Estimated fee is amount times rate, e.g. 500 with the default 0.01 gives
                        // 5.00 in the text.
                        double feeAmount = amount * feeRate;
                        DecimalFormat df = new DecimalFormat("0.00 ");
                        feeText.setText("参考手续费 ￥" + df.format(feeAmount) + "元");
                    } else {
                        feeText.setText("参考手续费 ￥0.00元");
                        takeNowButton.setEnabled(false);
                        takeNowButton.setTextColor(getResources().getColor(R.color.color_c));
                        takeNowButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.white_concer_normal_bg));
                    }
                }
            }
        });

        // The watcher above uses takeNowButton and feeText, so both must be set here before the
        // user types.
        takeNowButton = (Button) findViewById(R.id.take_now_btn);
        takeNowButton.setOnClickListener(this);
        takeNowButton.setEnabled(false);
        feeText = (TextView) findViewById(R.id.t0_rate_amount_tv);
    }

    @Override
    public void onSuccess(int op, Object data, int status) {
        switch (op) {
            case 14:
                if (data != null) {
                    T0BalanceRateData balanceRateData = (T0BalanceRateData) data;
                    // A result code of 0 means the balance is usable; any other code shows the
                    // server's message instead.
                    if (balanceRateData.getResultCode() == 0) {
                        // From here on the watcher caps typed amounts at this balance, and the fee
                        // below uses the returned rate.
                        maxAmount = Double.valueOf(balanceRateData.getUseMoney());
                        DecimalFormat df = new DecimalFormat("0.00 ");
                        String moneyStr = df.format(maxAmount);
                        balanceText.setText(moneyStr);
                        feeRate = balanceRateData.getT0();
                    } else {
                        ToastHelper.dismissProgressDialog(this);
                        ToastHelper.showToast(this, balanceRateData.getMessage());
                    }
                } else {
                    ToastHelper.showToast(this, R.string.tip_connect_server_failed);
                }
                break;
            case 18:
                if (data != null) {
                    ResponseResult responseResult = (ResponseResult) data;
                    if (responseResult.getResultCode() == 0) {
                        ToastHelper.showToast("取现成功");
                        takeNowMessage = responseResult.getMessage();
                        // After a successful withdrawal the screen closes 1500 ms later, so the
                        // toast can be seen first; submitting stays true so the button cannot send
                        // again.
                        TimerTask task = new TimerTask() {
                            @Override
                            public void run() {
                                finish();
                            }
                        };
                        Timer timer = new Timer();
                        timer.schedule(task, 1500);
                    } else {
                        // On failure, or below when there is no reply, the button and flag are
                        // reset so the user can try again.
                        takeNowButton.setEnabled(true);
                        submitting = false;
                        ToastHelper.showToast(this, responseResult.getMessage());
                    }
                } else {
                    takeNowButton.setEnabled(true);
                    submitting = false;
                    ToastHelper.showToast(this, R.string.tip_connect_server_failed);
                }
                break;
            case 56:
                if (data != null) {
                    ResponseResult responseResult = (ResponseResult) data;
                    if (responseResult.getResultCode() == 0) {
                        // On result code 0 a message dialog is shown and the submit guard is
                        // released.
                        AlertDialogHelper.showMessageDialogWithExit(this, responseResult.getMessage(), true);
                        submitting = false;
                        takeNowButton.setEnabled(true);
                    }
                }
                break;
        }
    }

    @Override
    public void onRequestStart(int op) {
        switch (op) {
            case 18:
                // The key listener consumes every key and dismisses the dialog only on Back, so
                // the user can hide it without leaving the screen.
                ToastHelper.showProgressDialog(this, "正在取现...", new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            dialog.dismiss();
                        }
                        return true;
                    }
                }, false);
                break;
        }
    }

    @Override
    public void onRequestEnd(int op) {
        // Runs after every request, so each progress dialog, including the one from onCreate of op
        // 18, ends here.
        ToastHelper.dismissProgressDialog(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.take_now_btn:
                // Together with disabling the button, the flag stops a second withdrawal from
                // starting before the first reply.
                if (!submitting) {
                    submitting = true;
                    takeNowButton.setEnabled(false);
                    AppUtils.hideSoftInput(this);
                    // Spaces are removed before the amount is checked and sent, since the fee
                    // format adds a trailing space.
                    amountText = amountEdit.getText().toString().replace(" ", "");
                    if (TextUtils.isEmpty(amountText)) {
                        ToastHelper.showToast(this, "取现金额不可为空！");
                        submitting = false;
                        takeNowButton.setEnabled(true);
                        break;
                    } else if (Float.valueOf(amountText) <= 0) {
                        ToastHelper.showToast(this, "取现金额不能小于1分！");
                        submitting = false;
                        takeNowButton.setEnabled(true);
                        break;
                    }
                    // The amount is sent as the text the user typed, already limited to 7 whole
                    // digits and 2 decimals by the watcher.
                    PhonePospApi.getInstance2().t0Withdraw(this, user.getSaruNum(), amountText);
                }

                break;
            default:
                break;
        }
    }
}
