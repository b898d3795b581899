/*
 * Runs the second step of a card-not-present payment for an order passed in the launching Intent.
 * It shows the order, requests an SMS code, confirms payment with that code, then polls the order
 * status until it succeeds or seven polls are used up. Replies reach onSuccess keyed by op, and
 * onRequestStart and onRequestEnd show and hide the progress dialog. countdownTimer drives the
 * resend countdown through handler, and queryTimer drives polling. On a final result the content
 * is replaced by the success or fail layout, and the screen closes five seconds later with
 * RESULT_OK.
 */
package com.hf.pay.activity;

import android.os.AsyncTask;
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
import com.velvovik.library.util.AppUtils;
import com.velvovik.library.util.ToastHelper;
import com.hf.pay.R;
import com.hf.pay.api.PhonePospApi;
import com.hf.pay.data.MakeCollData;
import com.hf.pay.data.NoCardCheckData;
import com.hf.pay.data.ResponseResult;
import com.hf.pay.data.UserData;
import com.hf.pay.util.AccountUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Requests started here pass this activity as their listener, so their replies come back to
 * onSuccess and the request hooks below.
 */
public class NoCardPayActivity extends BaseActionBarActivity implements HttpEngine.OperationListener{
    private LinearLayout contentLayout, successLayout, failLayout;//content:主要内容。success：成功。fail：失败。
    private TextView orderNumView, orderAmountView, cardNumView;//订单号、订单金额、卡号
    private EditText authCodeEdit;
    private Button authCodeButton;
    private UserData user;
    private NoCardCheckData checkData;
    private String authCode;
    /**
     * Set once a code request succeeds and never reset; the confirm button refuses to submit until
     * it is true.
     */
    private boolean codeSent;//验证码是否已发送
    /**
     * Holds the latest status query; a query still running is cancelled before each new poll, so
     * only the newest one stays active.
     */
    private AsyncTask queryTask;
    /**
     * Counts the polls made so far and is never reset, so one activity instance sends at most
     * seven status queries.
     */
    private int queryCount = 0;
    private final int sendCodeWhat = 1;
    /**
     * Decremented once a second on the timer thread and read by handler on the main thread; reset
     * to 60 after each successful code request.
     */
    private int countdownSeconds = 60; //发送验证码倒计时时间
    /**
     * Created on the main thread, so ticks posted from TimerTask threads are handled here where
     * the button may be changed.
     */
    Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case sendCodeWhat:
                    // At zero only the task is cancelled and the timer is kept, so a resend can
                    // schedule a new task on the same countdownTimer. A late tick that passed zero
                    // ends the countdown too.
                    if (countdownSeconds <= 0) {
                        countdownTask.cancel();
                        authCodeButton.setEnabled(true);
                        authCodeButton.setText("重发验证码");
                    } else if(countdownSeconds >= 0){
                        authCodeButton.setText(String.format("重发验证码(%s)", countdownSeconds));
                    }
                    break;
            }
        }
    };

    /**
     * Separate timers, so stopping the polling does not stop a running countdown, and stopping the
     * countdown does not stop the polling.
     */
    private Timer countdownTimer = new Timer();
    private Timer queryTimer = new Timer();
    private TimerTask countdownTask;//验证码发送倒计时任务

    /**
     * Polls the order status, first after 100 ms and then every 5 s. Tick n raises queryCount to n
     * for n up to 7. On the eighth tick the count is already 7, which passes the > 6 test and
     * stops the timer. Each reply returns as op 52 in onSuccess.
     */
    private void startQueryTask(MakeCollData collData){
        final int delay = 100;
        final int period = 1000*5;//5秒查询一次
        // A new Timer is made on each start because a cancelled java.util.Timer cannot schedule
        // again.
        queryTimer = new Timer();
        TimerTask task = new TimerTask(){
            public void run() {
                if(queryCount > 6){
                    queryTimer.cancel();
                }else {
                    queryCount ++;
                    if (queryTask != null && queryTask.getStatus() != AsyncTask.Status.FINISHED) {
                        queryTask.cancel(true);
                    }
                    // Stops polling once the activity is finishing, so no query is started for a
                    // closing screen.
                    if (isFinishing()) {
                        queryTimer.cancel();
                    } else {
                        queryTask = PhonePospApi.getInstance2().queryNoCardOrderStatus(NoCardPayActivity.this, checkData.getOrderid());
                    }
                }
            }
        };
        queryTimer.schedule(task, delay, period);
    }

    private void init(){
        initViews();
        loadData();
    }

    private void initViews(){
        setTitle("无卡支付");
        getSupportActionBar().show();
        contentLayout = (LinearLayout)findViewById(R.id.content_ll);
        successLayout = (LinearLayout)findViewById(R.id.no_card_pay_success_ll);
        failLayout = (LinearLayout)findViewById(R.id.no_card_pay_fail_ll);
        orderNumView = (TextView)findViewById(R.id.order_num_tv);
        orderAmountView = (TextView)findViewById(R.id.order_amount_tv);
        cardNumView = (TextView)findViewById(R.id.card_num_tv);
        authCodeEdit = (EditText)findViewById(R.id.msg_auth_code_edit);
        authCodeButton = (Button)findViewById(R.id.obtian_auth_code_btn);
        authCodeButton.setOnClickListener(this);
    }

    /**
     * Requires the launching Intent to carry the order as a parcelable extra keyed by the simple
     * class name of NoCardCheckData, as NoCardPayCheckActivity sends it.
     */
    private void loadData(){
        user = PhonePospApi.getInstance2().getUser();
        if(!AccountUtils.checkLogin(this, user)){
        }
        checkData = getIntent().getParcelableExtra(NoCardCheckData.class.getSimpleName());
        orderNumView.setText(checkData.getOrderid());
        // For example an amount of "1250" becomes 12.5 and is shown as "12.5", with no padding to
        // two decimals.
        Double amount = Double.valueOf(checkData.getAmount())/100;//发送过来的文本是分为单位的，转换为元为单位
        orderAmountView.setText(String.valueOf(amount));
        cardNumView.setText(checkData.getCardno());
    }

    @Override
    public void onSuccess(int op, Object object, int status){
        // Checked before op, so it applies to every request and leaves the other views as they
        // were.
        if (status == 1) {//网络不可用
            ToastHelper.showToast(R.string.tip_net_is_not_available);
            return;
        }

        if (op == 31) {//获取验证码回调
            // Re-enabled first so that a failed request allows a retry; on success it is disabled
            // again for the countdown.
            authCodeButton.setEnabled(true);
            if(object == null){
                ToastHelper.showToast(R.string.tip_connect_server_failed);
            } else {
                ResponseResult result = (ResponseResult)object;
                if(result.getResultCode() == 0){
                    codeSent = true;
                    authCodeButton.setEnabled( false);
                    authCodeButton.setText("重发验证码(60)");
                    countdownSeconds = 60;
                    //启动定时器进行60秒倒数
                    countdownTask = new TimerTask(){
                        @Override
                        public void run() {
                            countdownSeconds --;
                            handler.obtainMessage(sendCodeWhat).sendToTarget();
                        }
                    };
                    // The first tick comes after one second; the task only decrements the counter
                    // and posts a message, and handler makes all view changes.
                    countdownTimer.schedule(countdownTask, 1000, 1000);
                } else {
                    ToastHelper.showToast(result.getMessage());
                }
            }
        } else if(op == 32){//无卡支付确认支付回调
            if(object == null){//连接服务器失败，无法支付
                ToastHelper.dismissProgressDialog(this);
                ToastHelper.showToast(R.string.tip_connect_server_failed);
            } else { //连接服务器成功，开始支付
                ResponseResult result = (ResponseResult)object;
                if(result.getResultCode() == 0){
                    // The dialog shown for the confirm stays up on this path; the polling replies
                    // later dismiss it and choose the result layout.
                    startQueryTask(null);
                } else {
                    ToastHelper.dismissProgressDialog(this);
                    ToastHelper.showToast(result.getMessage());
                }
            }
        } else if(op == 52){//查询订单状态回调
            if(object == null){//连接服务器失败，切换至支付失败界面
                ToastHelper.dismissProgressDialog(this);
                queryTimer.cancel();
                ToastHelper.dismissProgressDialog(this);
                contentLayout.setVisibility(View.GONE);
                successLayout.setVisibility(View.GONE);
                failLayout.setVisibility(View.VISIBLE);

                // The close goes through a TimerTask so the result layout stays visible for five
                // seconds before setResult and finish run.
                TimerTask task = new TimerTask(){
                    @Override
                    public void run() {
                        setResult(RESULT_OK, getIntent());
                        finish();
                    }
                };
                Timer timer = new Timer();
                timer.schedule(task, 5000);//5秒后关闭当前activity
            } else {//无论查询结果是成功、失败或等待均取回Object，故需要判断是否已查询7次
                ResponseResult result = (ResponseResult)object;
                if(result.getResultCode() == 0){//查询成功，切换至支付成功界面
                    queryTimer.cancel();
                    ToastHelper.dismissProgressDialog(this);
                    contentLayout.setVisibility(View.GONE);
                    successLayout.setVisibility(View.VISIBLE);
                    failLayout.setVisibility(View.GONE);
                    TimerTask task = new TimerTask(){
                        @Override
                        public void run() {
                            setResult(RESULT_OK, getIntent());
                            finish();
                        }
                    };
                    Timer timer = new Timer();
                    timer.schedule(task, 5000);//5秒后关闭当前activity
                } else if(queryCount == 7){//已查询7次，切换至支付失败界面
                    ToastHelper.dismissProgressDialog(this);
                    contentLayout.setVisibility(View.GONE);
                    successLayout.setVisibility(View.GONE);
                    failLayout.setVisibility(View.VISIBLE);

                    TimerTask task = new TimerTask(){
                        @Override
                        public void run() {
                            setResult(RESULT_OK, getIntent());
                            finish();
                        }
                    };
                    Timer timer = new Timer();
                    timer.schedule(task, 5000);//5秒后关闭当前activity
                }
            }
        }
    }

    @Override
    public void onRequestStart(int op){
        if(op == 31){
            if(!isFinishing()){
                ToastHelper.showProgressDialog(this, "正在获取验证码", null, false);
            }
        } else if (op == 32){
            if(!isFinishing()){
                ToastHelper.showProgressDialog(this, "正在交易...", null, false);
            }
        }
    }

    @Override
    public void onRequestEnd(int op){
        // Only the code request closes its dialog here; the confirm dialog is closed in onSuccess
        // once the confirm fails or polling reaches a result.
        if((op == 31) &&
                !isFinishing()){
            ToastHelper.dismissProgressDialog(this);
        }
    }

    @Override
    public void onClick(View view){
        super.onClick(view);
        switch (view.getId()){
            case R.id.obtian_auth_code_btn://获取短信验证码
                // Stays disabled until the op 31 reply arrives, which blocks duplicate code
                // requests.
                authCodeButton.setEnabled(false);
                PhonePospApi.getInstance2().getNoCardVerifyCode(this, checkData.getOrderid());
                break;
            case R.id.confirm_pay_btn:
                if(!codeSent){
                    ToastHelper.showToast("请先获取验证码！");
                } else {
                    // Spaces are removed before the empty check, so input made only of spaces
                    // counts as empty.
                    authCode = authCodeEdit.getText().toString().replace(" ", "");
                    if(TextUtils.isEmpty(authCode)){
                        ToastHelper.showToast("验证码不可为空！");
                    } else {
                        AppUtils.hideSoftInput(this);
                        // The reply arrives as op 32; on result code 0 it starts the status
                        // polling.
                        PhonePospApi.getInstance2().noCardConfirmPay(this, user.getSaruNum(), checkData.getOrderid(),
                                authCode);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate( Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_card_pay);
        init();
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        ToastHelper.dismissProgressDialog(this);
        // Cancelling both timers stops countdown ticks and further polls after the screen is
        // destroyed.
        if(countdownTimer != null)
            countdownTimer.cancel();
        if(queryTimer != null)
            queryTimer.cancel();
    }
}
