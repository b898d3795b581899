/*
 * Shows a face-to-face payment QR code for an order passed in by intent and polls the server until
 * the order reaches a final state. onCreate reads the FacePayData, the amount text and the payment
 * type, loads the code image, and starts a Timer that issues an Alipay or WeChat order query on
 * each tick. Query and close results come back through the HttpEngine.OperationListener callbacks,
 * where the op number picks the branch: a final trade state cancels the timer, and a successful
 * payment or a close with result code 0 finishes the activity. Leaving by the home button or the
 * back key sends a close-order request instead of finishing directly.
 */
package com.hf.pay.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvovik.library.BaseActionBarActivity;
import com.velvovik.library.HttpEngine;
import com.velvovik.library.util.Logger2;
import com.velvovik.library.util.ToastHelper;
import com.hf.pay.R;
import com.hf.pay.api.PhonePospApi;
import com.hf.pay.data.FacePayData;
import com.hf.pay.data.OrderQueryData;
import com.hf.pay.data.ResponseResult;
import com.hf.pay.data.UserData;
import com.hf.pay.util.AccountUtils;
import com.squareup.picasso.Picasso;

import java.util.Timer;
import java.util.TimerTask;

public class QRCodeActivity extends BaseActionBarActivity implements HttpEngine.OperationListener {
    private ImageView qrCodeImage;
    private TextView toastText;
    private FacePayData facePayData;
    private UserData userData;
    /**
     * Taken from the intent extra type; the string alipay selects the Alipay query and close
     * calls, and any other value selects the WeChat ones, which also send the order's nonce
     * string.
     */
    private String payType;
    private Timer pollTimer;
    /**
     * Most recent query returned by the API; it is written on the timer thread and checked there
     * and in onDestroy, so an unfinished query can be cancelled.
     */
    private AsyncTask queryTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode);
        setTitle("当面付");
        getSupportActionBar().show();
        // The home button does not navigate back here; it sends a close request for the current
        // order, chosen by payType, and leaves finishing to onSuccess.
        getHomeButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(payType.equals("alipay")) {
                    PhonePospApi.getInstance2().closeAlipayOrder(QRCodeActivity.this, facePayData.getOut_trade_no(), userData.getSaruNum());
                }else {
                    PhonePospApi.getInstance2().closeWeChatOrder(QRCodeActivity.this, facePayData.getOut_trade_no(),facePayData.getNonce_str(), userData.getSaruNum());
                }
            }
        });
        userData = PhonePospApi.getInstance2().getUser();
        // Without a logged-in user the activity finishes before any view, intent data or polling
        // is set up.
        if (!AccountUtils.checkLogin(this, userData)) {
            finish();
            return;
        }

        qrCodeImage = (ImageView) findViewById(R.id.qr_code_iv);
        toastText = (TextView) findViewById(R.id.toast_tv);

        // The order data is read under the class's simple name as the extra key, so the sender
        // must put it under the same key.
        facePayData = getIntent().getParcelableExtra(FacePayData.class.getSimpleName());
        Logger2.log("qrcode_url" + facePayData.getCode_url());
        String amountStr = getIntent().getStringExtra("amountString");

        // The amount string is inserted as given, with no parsing or formatting.
        toastText.setText(String.format("扫一扫向我支付%s元",amountStr));

        payType = getIntent().getStringExtra("type");


        Picasso.with(this).load(facePayData.getCode_url())
                .placeholder(R.drawable.show_default_pic)
                .error(R.drawable.show_default_pic)
                .into(qrCodeImage);

        startPolling();

    }

    // Polls the order status every five seconds until the activity finishes.
    private void startPolling() {
        pollTimer = new Timer();
        TimerTask pollTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's background thread; cancelling an unfinished query before
                // issuing the next one keeps at most one poll query alive from this timer.
                if (queryTask != null && queryTask.getStatus() != AsyncTask.Status.FINISHED) {
                    queryTask.cancel(true);
                }
                // Each tick checks this, so the timer stops itself once the activity is finishing,
                // even before onDestroy cancels it.
                if (isFinishing()) {
                    pollTimer.cancel();
                    return;
                }

                if(payType.equals("alipay")) {
                    queryTask = PhonePospApi.getInstance2().queryAlipayOrder(QRCodeActivity.this, facePayData.getOut_trade_no(), userData.getSaruNum());
                }else {
                    queryTask = PhonePospApi.getInstance2().queryWeChatOrder(QRCodeActivity.this,facePayData.getOut_trade_no(),facePayData.getNonce_str(),userData.getSaruNum());
                }
            }
        };
        // The first query fires 100 ms after start and then every 5000 ms; a query still running
        // when the next tick comes is cancelled and replaced.
        pollTimer.schedule(pollTask, 100, 5000);
    }

    @Override
    public void onSuccess(int op, Object result, int status) {
        // A status of 1 is reported as a network error before the handle is checked, whatever
        // the handle.
        if (status == 1) {
            ToastHelper.showNetworkError();
            return;
        }
        // For op 35, NOTPAY and USERPAYING leave the timer running, so polling simply continues;
        // SUCCESS, REFUND, CLOSED, EVOKED and PAYERROR stop it, and only SUCCESS also closes the
        // screen. A non-zero result code or an unlisted state changes nothing, so the next tick
        // queries again.
        if (op == 35) {
            if (result != null) {
                OrderQueryData response = (OrderQueryData) result;
                if (response.getResultCode() == 0) {
                    String trade_status = response.getTrade_state();
                    if (trade_status.equals("SUCCESS")) {
                        ToastHelper.dismissProgressDialog(QRCodeActivity.this);
                        pollTimer.cancel();
                        ToastHelper.showToast("收款成功！");
                        finish();
                    } else if (trade_status.equals("REFUND")) {
                        ToastHelper.dismissProgressDialog(QRCodeActivity.this);
                        pollTimer.cancel();
                        ToastHelper.showToast("转入退款！");
                    } else if (trade_status.equals("NOTPAY")) {

                    } else if (trade_status.equals("CLOSED")) {
                        ToastHelper.dismissProgressDialog(QRCodeActivity.this);
                        pollTimer.cancel();
                        ToastHelper.showToast("交易已关闭！");
                    } else if (trade_status.equals("EVOKED")) {
                        ToastHelper.dismissProgressDialog(QRCodeActivity.this);
                        pollTimer.cancel();
                        ToastHelper.showToast("交易已撤销！");
                    } else if (trade_status.equals("USERPAYING")) {
                    } else if (trade_status.equals("PAYERROR")) {
                        ToastHelper.dismissProgressDialog(QRCodeActivity.this);
                        pollTimer.cancel();
                        ToastHelper.showToast("交易失败！");
                    }
                }
            } else {
                // A null result only shows a toast; the timer keeps running, so the next tick
                // retries.
                ToastHelper.showToast(R.string.tip_connect_server_failed);
            }
        } else if (op == 39) {
            if (result != null) {
                OrderQueryData response = (OrderQueryData) result;
                if (response.getResultCode() == 0) {
                    String trade_status = response.getTrade_state();
                    if (trade_status.equals("TRADE_SUCCESS")) {
                        ToastHelper.dismissProgressDialog(QRCodeActivity.this);
                        pollTimer.cancel();
                        ToastHelper.showToast("收款成功！");
                        finish();
                    } else if (trade_status.equals("TRADE_CLOSED")) {
                        ToastHelper.dismissProgressDialog(QRCodeActivity.this);
                        pollTimer.cancel();
                        ToastHelper.showToast("未付款交易超时关闭");
                    } else if (trade_status.equals("TRADE_FINISHED")) {
                        ToastHelper.dismissProgressDialog(QRCodeActivity.this);
                        pollTimer.cancel();
                        ToastHelper.showToast("交易结束，不可退款");
                    } else {
                        ToastHelper.dismissProgressDialog(QRCodeActivity.this);
                        pollTimer.cancel();
                        ToastHelper.showToast("交易失败！");
                    }
                }
            } else {
                ToastHelper.showToast(R.string.tip_connect_server_failed);
            }
        } else if (op == 48) {
            ToastHelper.dismissProgressDialog(this);
            if (result != null) {
                ResponseResult response = (ResponseResult) result;
                if (response.getResultCode() == 0) {
                    finish();
                }
            } else {
                ToastHelper.showToast(R.string.tip_connect_server_failed);
            }
        } else if (op == 49) {
            ToastHelper.dismissProgressDialog(this);
            if (result != null) {
                ResponseResult response = (ResponseResult) result;
                if (response.getResultCode() == 0) {
                    finish();
                }
            } else {
                ToastHelper.showToast(R.string.tip_connect_server_failed);
            }
        }
    }

    @Override
    public void onRequestStart(int op) {
        // Only ops 48 and 49 show a progress dialog; poll queries start without one.
        if (op == 48) {
            ToastHelper.showProgressDialog(this, "正在关闭订单...", null, false);
        } else if (op == 49) {
            ToastHelper.showProgressDialog(this, "正在关闭订单...", null, false);
        }
    }

    @Override
    public void onRequestEnd(int op) {
        // Dismisses for every op, including poll queries that never showed a dialog.
        ToastHelper.dismissProgressDialog(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer and any unfinished query here stops new polls from being issued
        // after the activity is destroyed.
        if (pollTimer != null) {
            pollTimer.cancel();
        }
        if (queryTask != null && queryTask.getStatus() != AsyncTask.Status.FINISHED) {
            queryTask.cancel(true);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ToastHelper.dismissProgressDialog(QRCodeActivity.this);
            // Returning true below consumes the back key, so the default back handling is skipped;
            // as with the home button, this only requests closing the order and leaves finishing
            // to onSuccess.
            if (payType.equals("alipay")) {
                PhonePospApi.getInstance2().closeAlipayOrder(this, facePayData.getOut_trade_no(), userData.getSaruNum());
            } else {
                PhonePospApi.getInstance2().closeWeChatOrder(QRCodeActivity.this,facePayData.getOut_trade_no(), facePayData.getNonce_str(),userData.getSaruNum());
            }
            return true;
        }
        // Keys other than back keep their default handling.
        return super.onKeyDown(keyCode, event);
    }
}
