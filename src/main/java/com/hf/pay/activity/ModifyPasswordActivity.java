/*
 * Lets a logged-in user change their password. Three fields are checked locally, then
 * changePassword sends the user's number with the old and new passwords. The reply returns to
 * onSuccess as type 11: result code 0 closes the screen, otherwise the server's message is shown.
 */
package com.hf.pay.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.velvovik.library.BaseActionBarActivity;
import com.velvovik.library.HttpEngine;
import com.velvovik.library.util.ToastHelper;
import com.hf.pay.R;
import com.hf.pay.api.PhonePospApi;
import com.hf.pay.data.ResponseResult;
import com.hf.pay.data.UserData;
import com.hf.pay.util.AccountUtils;

public class ModifyPasswordActivity extends BaseActionBarActivity implements HttpEngine.OperationListener{
	
	private EditText oldPassEdit;
	
	private EditText newPassEdit;
	
	private EditText confirmPassEdit;
	
	private Button submitButton;
	
	private UserData userData;
	
	private void initViews(){
		getSupportActionBar().show();
		setTitle("修改密码");
		
		oldPassEdit = (EditText)findViewById(R.id.old_pass_edit);
		newPassEdit = (EditText)findViewById(R.id.new_pass_edit);
		confirmPassEdit = (EditText)findViewById(R.id.confirm_pass_edit);
		submitButton = (Button)findViewById(R.id.submit_btn);
		submitButton.setOnClickListener(this);
		
		// The login check runs after the views are bound; if it fails, the activity finishes.
		userData = PhonePospApi.getInstance2().getUser();
		if(!AccountUtils.checkLogin(this, userData)){
			finish();
		}
	}
	
	//提交修改密码
	private void submitPassword(){
		
		// Spaces are removed from all three fields before the checks and the request, so "ab c" is
		// sent as "abc".
		String oldPass = oldPassEdit.getText().toString().replace(" ", "");
		if(TextUtils.isEmpty(oldPass)){
			ToastHelper.showToast("原密码不可为空！！！");
			return;
		}
		
		String newPass = newPassEdit.getText().toString().replace(" ", "");
		if(TextUtils.isEmpty(newPass)){
			ToastHelper.showToast("新密码不可为空！！！");
			return;
		}
		
		String confirmPass = confirmPassEdit.getText().toString().replace(" ", "");
		if(TextUtils.isEmpty(confirmPass)){
			ToastHelper.showToast("确认密码不可为空！！！");
			return;
		}
		
		// Only the new password and its confirmation are compared; the old password is not checked
		// against the new one.
		if(!newPass.equals(confirmPass)){
			ToastHelper.showToast("两次密码输入不一致！！！");
			return;
		}
		
		PhonePospApi.getInstance2().changePassword(this, userData.getSaruNum(), oldPass, newPass);
	}
	
	@Override
	public void onSuccess(int reqType, Object resultObj, int status) {
		
		// Status 1 shows a network error whatever the request type.
		if(status == 1){
			ToastHelper.showNetworkError();
		}else if(reqType == 11){//修改密码
			if(resultObj!=null){
				ResponseResult response = (ResponseResult)resultObj;
				if(response.getResultCode() == 0){
					ToastHelper.showToast("修改密码成功！");
					finish();
				}else{
					ToastHelper.showToast(response.getMessage());
				}
			}else{
				ToastHelper.showToast(R.string.tip_connect_server_failed);
			}
		}
		
	}

	@Override
	public void onRequestStart(int requestCode) {
		
	}
	
	@Override
	public void onRequestEnd(int requestCode) {
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_password_layout);
		initViews();
	}

	
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId()){
		// submitPassword returns at the first failed check, so only one toast appears per click.
		case R.id.submit_btn://提交修改密码
			submitPassword();
			
			break;
		}

	}
	
	
}
