/*
 * Loan application form. onCreate builds the views and tracks the chosen gender from the radio
 * group. It also loads the cached user and closes the screen when checkLogin fails. The apply
 * button checks seven text fields in order and stops at the first empty one with a toast. When all
 * are filled, it sends applyLoan with the user's saruNum. The request callbacks show a progress
 * dialog, then handle request code 54, where result code 0 closes the screen.
 */
package com.hf.pay.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.velvovik.library.BaseActionBarActivity;
import com.velvovik.library.HttpEngine;
import com.velvovik.library.util.ToastHelper;
import com.hf.pay.R;
import com.hf.pay.api.PhonePospApi;
import com.hf.pay.data.ResponseResult;
import com.hf.pay.data.UserData;
import com.hf.pay.util.AccountUtils;

public class LoanActivity extends BaseActionBarActivity implements View.OnClickListener, HttpEngine.OperationListener {
    Button applyBtn;
    EditText nameEdit;
    EditText phoneEdit;
    RadioButton maleRb;
    RadioButton femaleRb;
    RadioGroup genderRg;
    EditText ageEdit;
    EditText jobEdit;
    EditText liveCityEdit;
    EditText monthlySalaryEdit;
    EditText amountEdit;

    /**
     * Sent as-is in applyLoan. The default holds until the radio group reports a change to one of
     * its two buttons.
     */
    private String gender = "男";
    /**
     * Loaded in onCreate; the apply handler reads getSaruNum from it, so it must be non-null when
     * the button is tapped.
     */
    private UserData userData;

    private void initViews() {
        setTitle("贷款");
        getSupportActionBar().show();
        nameEdit = (EditText) findViewById(R.id.name_edit);
        phoneEdit = (EditText) findViewById(R.id.phone_num_edit);
        maleRb = (RadioButton) findViewById(R.id.male_rb);
        femaleRb = (RadioButton) findViewById(R.id.female_rb);
        genderRg = (RadioGroup) findViewById(R.id.gender_rg);
        ageEdit = (EditText) findViewById(R.id.age_edit);
        jobEdit = (EditText) findViewById(R.id.client_classe_edit);
        liveCityEdit = (EditText) findViewById(R.id.live_city_edit);
        monthlySalaryEdit = (EditText) findViewById(R.id.monthly_salary_edit);
        amountEdit = (EditText) findViewById(R.id.amount_apply_edit);
        applyBtn = (Button) findViewById(R.id.apply_now_btn);
        applyBtn.setOnClickListener(this);
    }

    @Override
    public void onSuccess(int requestCode, Object result, int status) {
        // Dismissed here as well as in onRequestEnd, so the dialog closes whichever callback runs.
        ToastHelper.dismissProgressDialog(this);
        // status 1 is an error for any request code. Otherwise only request code 54 is handled:
        // result code 0 closes the screen, any other code shows the server's message, and null
        // shows the connection tip.
        if (status == 1) {
            ToastHelper.showNetworkError();
        } else if (requestCode == 54) {
            if (result != null) {
                ResponseResult responseResult = (ResponseResult) result;
                if (responseResult.getResultCode() == 0) {
                    finish();
                } else {
                    ToastHelper.showToast(responseResult.getMessage());
                }
            } else {
                ToastHelper.showToast(R.string.tip_connect_server_failed);
            }
        }
    }

    @Override
    public void onRequestStart(int requestCode) {
        // Shown for every request code, not only the loan request.
        ToastHelper.showProgressDialog(this, "正在申请", null, false);
    }

    @Override
    public void onRequestEnd(int requestCode) {
        ToastHelper.dismissProgressDialog(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.apply_now_btn:
                // Fields are checked in screen order, and the first empty one stops the tap. For
                // example, a filled name with an empty phone shows only the phone toast and sends
                // nothing. Only emptiness is tested, so age, salary and amount go out as the raw
                // text.
                String name = nameEdit.getText().toString();
                if (TextUtils.isEmpty(name)) {
                    ToastHelper.showToast("姓名不可为空！");
                    return;
                }
                String phone = phoneEdit.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    ToastHelper.showToast("手机号不可为空！");
                    return;
                }
                String age = ageEdit.getText().toString();
                if (TextUtils.isEmpty(age)) {
                    ToastHelper.showToast("年龄不可为空！");
                    return;
                }
                String job = jobEdit.getText().toString();
                if (TextUtils.isEmpty(job)) {
                    ToastHelper.showToast("职业不可为空！");
                    return;
                }
                String city = liveCityEdit.getText().toString();
                if (TextUtils.isEmpty(city)) {
                    ToastHelper.showToast("城市不可为空！");
                    return;
                }
                String salary = monthlySalaryEdit.getText().toString();
                if (TextUtils.isEmpty(salary)) {
                    ToastHelper.showToast("月薪不可为空！");
                    return;
                }
                String amount = amountEdit.getText().toString();
                if (TextUtils.isEmpty(amount)) {
                    ToastHelper.showToast("申请金额不可为空！");
                    return;
                }

                // Responses return through onSuccess, where request code 54 is handled.
                PhonePospApi.getInstance2().applyLoan(this, phone, name, gender, userData.getSaruNum(), age, city, salary, amount);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loan);
        initViews();
        applyBtn.setOnClickListener(this);
        // Updates gender only for the two known ids; any other checked id keeps the previous
        // value.
        genderRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.male_rb:
                        gender = "男";
                        break;
                    case R.id.female_rb:
                        gender = "女";
                        break;
                }
            }
        });
        userData = PhonePospApi.getInstance2().getUser();
        // When the login check fails the activity finishes, but the rest of onCreate has already
        // run.
        boolean result = AccountUtils.checkLogin(this, userData);
        if (!result) {
            finish();
        }
    }
}
