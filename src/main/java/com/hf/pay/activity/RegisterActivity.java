/*
 * Runs phone-number registration as two steps on one screen: while nextLayout is visible the user
 * requests an SMS verification code and has it checked, and once the server accepts it the screen
 * swaps to commitLayout to collect a password and submit the registration. PhonePospApi requests
 * report back through the HttpEngine.OperationListener callbacks, keyed by operation number, which
 * drive the button states, progress dialogs and the layout switch. A Bluetooth card-reader path
 * also lives here: discovery fills devices, a tapped row is opened on a worker thread and its KSN
 * is read, and worker and timer results are posted to handler so views are changed on the main
 * thread. On success the phone number and password go back to the caller as result extras.
 */
package com.hf.pay.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvovik.library.BaseActionBarActivity;
import com.velvovik.library.HttpEngine;
import com.velvovik.library.util.AppUtils;
import com.velvovik.library.util.ToastHelper;
import com.hf.pay.R;
import com.hf.pay.adapter.BlueToothAdapter;
import com.hf.pay.data.ResponseResult;
import com.hf.pay.data.UserData;
import com.hf.pay.api.PhonePospApi;
import com.itron.android.bluetooth.DeviceInfo;
import com.itron.android.bluetooth.DeviceSearchListener;
import com.itron.android.ftf.Util;
import com.itron.cswiper4.CSwiper;
import com.itron.protol.android.BLECommandController;
import com.itron.protol.android.CommandReturn;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class RegisterActivity extends BaseActionBarActivity implements AdapterView.OnItemClickListener, HttpEngine.OperationListener, DeviceSearchListener {
    /**
     * Drives the reader opened in onItemClick and queried in readKsn; onDestroy releases it.
     */
    private BLECommandController bleController;
    private CSwiper swiper;
    private Dialog loadingDialog;
    /**
     * Discovered readers, deduplicated by name in discoverOneDevice; onItemClick indexes it by the
     * clicked row position, so it must stay in the order deviceAdapter shows.
     */
    private ArrayList<DeviceInfo> devices;
    private BlueToothAdapter deviceAdapter;
    private TimerTask countdownTask;
    private Timer countdownTimer;
    /**
     * Seconds left before the verification-code button is re-enabled; decremented on the Timer
     * thread and read on the main thread in handler.
     */
    private int countdownSeconds;
    private Button nextBtn;
    private LinearLayout nextLayout;
    private LinearLayout commitLayout;
    private EditText ksnText;
    private EditText authCodeEdit;
    private EditText phoneEdit;
    private EditText passwordEdit;
    private EditText confirmPasswordEdit;

    private Button startRegisterBtn;
    private CheckBox protocolCheckBox;
    private TextView protocolText;
    /**
     * Set only in the next_btn step and reused by the register request and the returned extras, so
     * the number registered is the one whose code was checked.
     */
    private String phoneNum;
    private String password;
    private String authCode;
    private Button authCodeBtn;
    private final int msgDeviceOpened = 11;
    private final int msgDeviceOpenFailed = 12;
    private final int msgKsn = 13;
    /**
     * handler matches the countdown tick by the literal case 1, which equals this value.
     */
    private final int msgCountdown = 1;

    /**
     * Null or empty input is rejected before the pattern match; the result gates both the code
     * request and the next step.
     */
    public static boolean isValidPhone(String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) {
            return false;
        }
        String regExp = "";
        return phoneNumber.matches(regExp);
    }

    /**
     * All four clickable views share the single onClick dispatcher below, which switches on the
     * view id.
     */
    private void initViews() {
        getSupportActionBar().show();
        setTitle(R.string.register);
        nextBtn = (Button) findViewById(R.id.next_btn);
        nextLayout = (LinearLayout) findViewById(R.id.next_ll);
        commitLayout = (LinearLayout) findViewById(R.id.commit_ll);
        phoneEdit = (EditText) findViewById(R.id.phone_num_edit);
        passwordEdit = (EditText) findViewById(R.id.password_edit);
        confirmPasswordEdit = (EditText) findViewById(R.id.confirm_password_edit);
        startRegisterBtn = (Button) findViewById(R.id.start_register_btn);
        protocolCheckBox = (CheckBox) findViewById(R.id.user_protocol_cb);
        protocolText = (TextView) findViewById(R.id.user_protocol_tv);
        protocolText.setOnClickListener(this);
        startRegisterBtn.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
        authCodeBtn = (Button) findViewById(R.id.obtian_auth_code_btn);
        authCodeBtn.setOnClickListener(this);
        authCodeEdit = (EditText) findViewById(R.id.auth_code_edit);
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Disables the button while the code request runs so it cannot be sent twice; onSuccess for
     * operation 15 then either starts the countdown or re-enables it.
     */
    private void showAuthCodeLoading(){
        authCodeBtn.setEnabled(false);
        authCodeBtn.setText("正在获取验证码...");

    }

    /**
     * Starts a 60-second lockout: the TimerTask first fires after one second and then every
     * second, so the button shows 59 after the first tick and is restored on the tick that brings
     * the count to 0, about 60 seconds later.
     */
    private void startCountdown() {
        authCodeBtn.setEnabled(false);
        authCodeBtn.setText("");
        authCodeBtn.setBackgroundResource(R.drawable.obtain_msg_auth_code_black_bg);
        countdownSeconds = 60;
        countdownTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread, so the button update is handed to handler rather than
                // done here.
                countdownSeconds--;
                handler.sendEmptyMessage(msgCountdown);
            }
        };
        countdownTimer = new Timer();
        countdownTimer.schedule(countdownTask, DateUtils.SECOND_IN_MILLIS, DateUtils.SECOND_IN_MILLIS);
    }

    /**
     * Created with the no-argument constructor, so it is bound to the thread that builds the
     * activity, the main thread; worker threads and the countdown timer post here to touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                // Device opened: the search dialog is swapped for a progress dialog and the KSN is
                // then read in the background.
                case msgDeviceOpened:
                    dismissLoadingDialog();
                    ToastHelper.showProgressDialog(RegisterActivity.this
                            , ""
                            , null, true);
                    readKsn();
                    break;
                case msgDeviceOpenFailed:
                    ToastHelper.showToast("");
                    break;
                case msgKsn:
                    String ksn = (String) msg.obj;
                    ksnText.setText(ksn);
                    ToastHelper.dismissProgressDialog(RegisterActivity.this);
                    break;
                case -1:
                    ksn = (String) msg.obj;
                    ksnText.setText(ksn);
                    ToastHelper.dismissProgressDialog(RegisterActivity.this);
                    break;
                // Countdown tick: at 0 or below the task is cancelled and the button restored,
                // otherwise the remaining seconds are shown.
                case 1:
                    if (countdownSeconds <= 0) {
                        countdownTask.cancel();
                        authCodeBtn.setEnabled(true);
                        authCodeBtn.setBackgroundResource(R.drawable.blue_coners_bg);
                        authCodeBtn.setText("");
                    } else if (countdownSeconds >= 0) {
                        authCodeBtn.setText("" + countdownSeconds + ")");
                    }
                    break;
                case -2:
                    ToastHelper.showProgressDialog(RegisterActivity.this
                            , ""
                            , null, true);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onSuccess(int op, Object result, int status) {
        // status 1 is treated as a network failure and checked before the operation number, so
        // none of the operation branches run for it.
        if (status == 1) {
            ToastHelper.showNetworkError();
        } else if (op == 4) {
            // register
            if (result != null) {
                UserData userData = (UserData) result;
                // Result code 0 means the account was created: the phone number and password go
                // back on the launching intent with RESULT_OK; any other code shows the server's
                // message and keeps the screen open.
                if (userData.getResultCode() == 0) {
                    Log.e("pay_dev", "");
                    ToastHelper.dismissProgressDialog(RegisterActivity.this);
                    ToastHelper.showToast("");
                    setResult(RESULT_OK, getIntent().putExtra("phone_num", phoneNum).putExtra("password", password));
                    finish();
                } else {
                    ToastHelper.showToast(userData.getMessage());
                }
            } else {
                ToastHelper.showToast("");
            }
        }else if(op == 15){
            // verification code request
            if (result != null) {
                ResponseResult userData = (ResponseResult) result;
                // On success the lockout countdown starts; a rejected or missing response
                // re-enables the button so the user can retry, undoing showAuthCodeLoading.
                if (userData.getResultCode() == 0) {
                    startCountdown();
                } else {
                    ToastHelper.showToast(userData.getMessage());
                    authCodeBtn.setEnabled(true);
                    authCodeBtn.setText("");
                }
            } else {
                authCodeBtn.setEnabled(true);
                authCodeBtn.setText("");
                ToastHelper.showToast("");
            }
        }else if(op == 16){
            // verification code check
            if(result != null){
                ResponseResult data = (ResponseResult) result;
                // Only an accepted code reveals the password panel; the phone and code panel is
                // hidden at the same time.
                if (data.getResultCode() == 0) {
                    nextLayout.setVisibility(View.GONE);
                    commitLayout.setVisibility(View.VISIBLE);
                } else {
                    ToastHelper.showToast(this, data.getMessage());
                }
            }else {
                ToastHelper.showToast(this, R.string.tip_connect_server_failed);
            }
        }
    }

    @Override
    public void onRequestStart(int op) {
        // Only registration (4) gets a progress dialog and only the code request (15) disables its
        // button; the code check (16) shows nothing while it runs.
        if (op == 4) {
            ToastHelper.showProgressDialog(this, "", null, true);
        }else if(op == 15){
            showAuthCodeLoading();
        }

    }

    @Override
    public void onRequestEnd(int op) {
        // Dismisses only the registration dialog; the code button is restored in onSuccess
        // instead.
        if (op == 4) {
            ToastHelper.dismissProgressDialog(this);
        }
    }

    @Override
    public void disConnected() {
        Log.e("hf_pay", "");
    }

    @Override
    public void discoverComplete() {
        Log.e("hf_pay", "");
    }

    @Override
    public void discoverOneDevice(DeviceInfo deviceInfo) {
        Log.e("hf_pay", "发现蓝牙设备");

        // Devices are matched by name, so two readers advertising the same name collapse into the
        // first one seen.
        for (DeviceInfo device : devices) {
            if (deviceInfo.name.equals(device.name)) {
                return;
            }
        }

        devices.add(deviceInfo);
        deviceAdapter.notifyDataSetChanged();
        // The device dialog appears once there is something to show; later discoveries only
        // refresh the adapter.
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.obtian_auth_code_btn: {
                // This local phoneNum shadows the field, so requesting a code does not change the
                // number later sent to register.
                String phoneNum = phoneEdit.getText().toString().replace(" ", "");
                if (isValidPhone(phoneNum)) {
                    PhonePospApi.getInstance2().getVerifyCode(RegisterActivity.this, phoneNum, "0");
                } else {
                    ToastHelper.showToast("请输入正确的手机号码");
                }
                break;
            }
            case R.id.next_btn:
                AppUtils.hideSoftInput(this);
                // Checks run in order, protocol, phone format, non-empty code, and the first
                // failure ends the step with a toast.
                if(!protocolCheckBox.isChecked()){
                    ToastHelper.showToast("未同意用户协议的用户不可注册！");
                    return;
                }
                phoneNum = phoneEdit.getText().toString().replace(" ", "");
                if (!isValidPhone(phoneNum)) {
                    ToastHelper.showToast("手机号码格式不正确");
                    return;
                }
                authCode = authCodeEdit.getText().toString().replace(" ", "");
                if (TextUtils.isEmpty(authCode)) {
                    ToastHelper.showToast("验证码不可为空！");
                    return;
                }
                // The answer arrives as operation 16 in onSuccess, which switches to the password
                // panel.
                PhonePospApi.getInstance2().checkVerifyCode(RegisterActivity.this, phoneNum, authCode);

                break;
            case R.id.user_protocol_tv:
                startActivity(new Intent(RegisterActivity.this, UserProtocolActivity.class));
                break;
            case R.id.start_register_btn:
                // Spaces are stripped before comparing, so "ab c" and "abc" count as the same
                // password.
                password = passwordEdit.getText().toString().replace(" ", "");
                if (TextUtils.isEmpty(password)) {
                    ToastHelper.showToast("密码不可为空！");
                    return;
                }
                String confirmPassword = confirmPasswordEdit.getText().toString().replace(" ", "");
                if (TextUtils.isEmpty(confirmPassword)) {
                    ToastHelper.showToast("确认密码不可为空！");
                    return;
                }
                if(!password.equals(confirmPassword)){
                    ToastHelper.showToast("两次密码输入不一致！");
                    return;
                }
                // Uses the phoneNum field saved by the next step; the response arrives as
                // operation 4.
                PhonePospApi.getInstance2().register(RegisterActivity.this, phoneNum, password);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_layout);
        initViews();
    }


    @Override
    protected void onDestroy() {
        // The reader objects are released before super.onDestroy.
        if (swiper != null) {
            swiper.deleteCSwiper();
            swiper = null;
        }
        if (bleController != null) {
            bleController.release();
        }

        super.onDestroy();
    }

    /**
     * Reads the reader's KSN off the main thread; only a Return_Result of 0 with a non-empty ksn
     * posts msgKsn with the hex string, and a null return ends the thread without any message.
     */
    public void readKsn() {
        if (bleController != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    CommandReturn cRtn = bleController.getKsnI21();

                    if (cRtn == null) return;

                    if (cRtn.Return_Result == 0) {
                        if (cRtn.ksn == null || cRtn.ksn.length <= 0) {
                            ToastHelper.dismissProgressDialog(RegisterActivity.this);
                            ToastHelper.showToast("");
                            Log.e("pay_dev", "");
                            return;
                        }
                        // Converts the whole ksn byte array, from index 0 to its length, into a
                        // hex string for display.
                        String ksn = Util.BinToHex(cRtn.ksn, 0, cRtn.ksn.length);

                        handler.sendMessage(handler.obtainMessage(msgKsn, ksn));

                        Log.e("pay_dev", "" + ksn);
                    }
                }
            }).start();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The identifier is read on the main thread before the worker starts, so the worker never
        // touches devices.
        final String address = devices.get(position).identifier;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A return of 0 is treated as opened; any other value is sent as
                // msgDeviceOpenFailed with that code in the "content" extra.
                int nRet = bleController.openDevice(address);
                Message msg = new Message();
                Bundle bundle = new Bundle();
                if (nRet == 0) {
                    msg.what = msgDeviceOpened;
                    bundle.putString("content", "");
                } else {
                    msg.what = msgDeviceOpenFailed;
                    bundle.putString("content", "" + nRet);
                }
                msg.setData(bundle);
                handler.sendMessage(msg);
            }
        }).start();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Registers the swiper's receiver only when a swiper exists; onDestroy deletes it.
        if (swiper != null) {
            swiper.registerServiceReceiver();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
