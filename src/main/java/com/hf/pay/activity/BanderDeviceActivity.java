/*
 * Binds a card reader, identified by the SN the user types, to the logged-in merchant. After the
 * login check, the button sends the SN and the merchant number. A requestId 60 reply with code 0
 * is followed by a new login using the stored account name, password and type "4". A progress
 * dialog is shown at the start of each request and dismissed at its end.
 */
package com.hf.pay.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.velvovik.library.BaseActionBarActivity;
import com.velvovik.library.HttpEngine;
import com.velvovik.library.util.ToastHelper;
import com.hf.pay.R;
import com.hf.pay.api.PhonePospApi;
import com.hf.pay.util.AccountUtils;
import com.hf.pay.data.UserData;

public class BanderDeviceActivity extends BaseActionBarActivity implements HttpEngine.OperationListener {
    private UserData userData;
    private EditText snEdit;
    private Button bindButton;
    private String sn;

    private void initViews() {
        userData = PhonePospApi.getInstance2().getUser();
        if (!AccountUtils.checkLogin(this, userData)) {
            finish();
            return;
        } else {
            snEdit = (EditText) findViewById(R.id.input_sn);
            sn = snEdit.getText().toString();
            bindButton = (Button) findViewById(R.id.bander_device_btn);
            bindButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // length() counts raw characters, so an SN made only of spaces still gets
                    // sent.
                    if (snEdit.length() != 0) {
                        PhonePospApi.getInstance2().bindSn(BanderDeviceActivity.this, snEdit.getText().toString(), userData.getSaruNum());
                    } else {
                        ToastHelper.showToast("sn号不可为空！");
                    }

                }
            });
        }

    }

    @Override
    public void onSuccess(int requestId, Object resultObject, int status) {
        if (status == 1) {
            ToastHelper.showNetworkError();
            return;
        }
        if (requestId == 60) {
            if (resultObject != null) {
                // The reply replaces userData, so later reads of the merchant number use the
                // reply's value.
                userData = (UserData) resultObject;
                if (userData.getResultCode() == 0) {
                    Log.e("PayDebug", "绑定成功");
                    ToastHelper.dismissProgressDialog(this);
                    ToastHelper.showToast("绑定成功！");
                    String mobile = AccountUtils.getAccountName(this);
                    String password = AccountUtils.getAccountPassword(this);
                    // After a successful bind, logs in again with the saved account name and
                    // password.
                    PhonePospApi.getInstance2().login(this, mobile,
                            password, "4");
                } else {
                    ToastHelper.showToast(userData.getMessage());
                }
            } else {
                ToastHelper.showToast("连接服务器失败！");
            }
        }
    }

    @Override
    public void onRequestStart(int requestId) {
        ToastHelper.showProgressDialog(this, "绑定刷卡器中", null, false);
    }

    @Override
    public void onRequestEnd(int requestId) {
        ToastHelper.dismissProgressDialog(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bander_device);
        setTitle("绑定刷卡器");
        getSupportActionBar().show();
        initViews();
    }
}
