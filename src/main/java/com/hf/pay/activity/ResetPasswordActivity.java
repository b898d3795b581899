/*
 * Sets a new password for the number passed in the "phone_num" extra: finish_btn validates the two
 * password fields and sends both to PhonePospApi.resetPassword, and the HttpEngine callbacks for
 * operation 17 show a progress dialog while the request runs and close the screen when the server
 * accepts the change.
 */
package com.hf.pay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.velvovik.library.BaseActionBarActivity;
import com.velvovik.library.HttpEngine;
import com.velvovik.library.util.ToastHelper;
import com.hf.pay.R;
import com.hf.pay.api.PhonePospApi;
import com.hf.pay.data.ResponseResult;

public class ResetPasswordActivity extends BaseActionBarActivity implements HttpEngine.OperationListener{
    private EditText passwordEdit;
    private EditText confirmPasswordEdit;
    private String phoneNum;
    private Intent intent;

    @Override
    public void onSuccess(int op, Object result, int status) {
       // Any non-null response shows the server's message; only result code 0 also closes the
       // screen, so a rejected reset leaves the user here to try again.
       if(op == 17){
            // password reset
            if(result != null){
                ResponseResult data = (ResponseResult) result;
                ToastHelper.showToast(this, data.getMessage());
                if(data.getResultCode() == 0){
                    ToastHelper.dismissProgressDialog(this);
                    finish();
                }
            }else {
                ToastHelper.showToast(this, R.string.tip_connect_server_failed);
            }
        }
    }

    @Override
    public void onRequestStart(int op) {
       if(op == 17){
            // Passes false as the last flag, where the other screens pass true.
            ToastHelper.showProgressDialog(this, "正在重置密码", null, false);
        }
    }

    @Override
    public void onRequestEnd(int op) {
        if(op == 17){
            ToastHelper.dismissProgressDialog(this);
        }
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.finish_btn:
                // phoneNum stays null when the launching intent had no "phone_num" extra, and then
                // no request is sent.
                if(TextUtils.isEmpty(phoneNum)){
                    ToastHelper.showToast(this, "手机号不可为空！");
                    return;
                }
                String password = passwordEdit.getText().toString().replace(" ", "");
                if(TextUtils.isEmpty(password)){
                    ToastHelper.showToast(this, "密码不可为空！");
                    return;
                }
                String confirmPassword = confirmPasswordEdit.getText().toString().replace(" ", "");
                if(TextUtils.isEmpty(confirmPassword)){
                    ToastHelper.showToast(this, "确认密码不可为空！");
                    return;
                }
                // A mismatch clears both fields so the user retypes them both rather than fixing
                // one.
                if(!password.equals(confirmPassword)){
                    ToastHelper.showToast(this, "两次密码输入不一致,请重新输入！");
                    passwordEdit.setText("");
                    confirmPasswordEdit.setText("");
                    return;
                }
                // Both values are sent, already stripped of spaces and known to be equal.
                PhonePospApi.getInstance2().resetPassword(this, phoneNum, password, confirmPassword);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        getSupportActionBar().show();
        setTitle("");
        intent = getIntent();
        if(intent.hasExtra("phone_num")){
            phoneNum = intent.getStringExtra("phone_num");
        }
        passwordEdit = (EditText) findViewById(R.id.password_edit);
        confirmPasswordEdit = (EditText) findViewById(R.id.confirm_password_edit);
    }
}
