/*
 * Collects a card-not-present payment form with amount, card number, CVV2, phone and expiry. Each
 * click checks the fields in order and then submits a request that creates an order. The amount is
 * converted from yuan text to whole cents before sending. When the op 30 reply has result code 0
 * and an order id, the reply goes to NoCardPayActivity through the Intent and this screen
 * finishes. A TextWatcher groups the card number in fours as the user types, and two spinners keep
 * month and year current for the expiry string.
 */
package com.hf.pay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.velvovik.library.BaseActionBarActivity;
import com.velvovik.library.HttpEngine;
import com.velvovik.library.util.Logger2;
import com.velvovik.library.util.ToastHelper;
import com.hf.pay.R;
import com.hf.pay.api.PhonePospApi;
import com.hf.pay.data.NoCardCheckData;
import com.hf.pay.data.UserData;
import com.hf.pay.util.AccountUtils;

import java.util.Arrays;
import java.util.List;

public class NoCardPayCheckActivity extends BaseActionBarActivity implements HttpEngine.OperationListener{

    private EditText amountEdit, cardNumEdit, cvv2Edit, phoneEdit;
    private Button commitButton;
    private Spinner monthSpinner, yearSpinner;
    private ArrayAdapter monthAdapter, yearAdapter;
    private UserData user;
    /**
     * Defaults used until a spinner reports a selection; expiry is rebuilt from month and year on
     * every submit, so its initial value is never sent.
     */
    private String month = "01";
    private String year = "10";
    private String expiry = month+year;

    private void init(){
        initViews();
        loadUser();
    }

    /**
     * Ends the screen when no logged-in user is found, since each submit needs user.getSaruNum().
     */
    private void loadUser(){
        user = PhonePospApi.getInstance2().getUser();
        if(!AccountUtils.checkLogin(this, user)){
            finish();
        }
    }

    private void initViews(){
        setTitle("无卡支付");
        getSupportActionBar().show();

        amountEdit = (EditText) findViewById(R.id.amount_pay_edit);
        cardNumEdit = (EditText) findViewById(R.id.credit_num_edit);
        // 卡号每4位插入一个空格
        cardNumEdit.addTextChangedListener(new TextWatcher(){
            // State shared across the three callbacks of one edit: beforeTextChanged records the
            // old length and space count, onTextChanged copies the new text into digits and
            // decides whether to reformat, and afterTextChanged reformats.
            int lastLength = 0;
            int currentLength = 0;
            boolean formatting = false;
            int cursor = 0;
            private char[] chars;
            private StringBuffer digits = new StringBuffer();
            int spaceCount = 0;

            @Override
            public void afterTextChanged(Editable s){
                // formatting also guards against re-entry. setText below fires all three callbacks
                // again, the nested onTextChanged sees formatting still true and clears it, and
                // the nested afterTextChanged then skips.
                if(formatting){
                    cursor = cardNumEdit.getSelectionEnd();
                    int i = 0;
                    // Removes every space (char 32) so that grouping always starts from bare
                    // digits.
                    while(i<digits.length()){
                        if(digits.charAt(i) == (char)32){
                            digits.deleteCharAt(i);
                        } else {
                            i++;
                        }
                    }
                    int k=0;
                    // Indices 4, 9, 14 and 19 are where a space belongs once the earlier spaces
                    // are in place: 4 digits, a space and 4 more digits put the next space at 9.
                    // For example "123456789" becomes "1234 5678 9". The loop bound grows with
                    // each insert, and "12345678" gets no trailing space.
                    for (i = 0; i < digits.length(); i++) {
                        if (i == 4 || i == 9 || i == 14 || i == 19) {
                            digits.insert(i, ' ');
                            k++;
                        }
                    }
                    // Moves the cursor right by the number of spaces added beyond those in the old
                    // text. Typing "5" after "1234" gives k=1 and spaceCount=0, so the cursor goes
                    // from 5 to 6, which is the end of "1234 5".
                    if(k>spaceCount){
                        cursor += k-spaceCount;
                    }
                    chars=new char[digits.length()];
                    digits.getChars(0,digits.length(),chars,0);
                    String str = digits.toString();
                    // Clamped to the bounds of the new text so that setSelection always gets a
                    // valid index.
                    if(cursor>str.length()){
                        cursor=str.length();
                    }else if(cursor<0){
                        cursor=0;
                    }
                    cardNumEdit.setText(str);
                    Selection.setSelection(cardNumEdit.getText(), cursor);
                    formatting=false;
                }
            }

            @Override
            public void beforeTextChanged( CharSequence s, int start, int count, int after){
                lastLength = s.length();
                if(digits.length() > 0){
                    digits.delete(0, digits.length());
                }

                spaceCount = 0;
                for(int i=0; i<s.length(); i++){
                    if(s.charAt(i) == (char)32){
                        spaceCount++;
                    }
                }
            }

            @Override
            public void onTextChanged( CharSequence s, int start, int before, int count){
                currentLength = s.length();
                digits.append(s.toString());
                // Reformats only when the length changed and the text has more than three
                // characters; an edit that keeps the same length is left alone.
                if(currentLength != lastLength && currentLength>3&&!formatting){
                    formatting = true;
                }else {
                    formatting = false;
                }
            }
        });
        cvv2Edit = (EditText) findViewById(R.id.cvv2_edit);
        phoneEdit = (EditText) findViewById(R.id.phone_num_edit);
        commitButton = (Button) findViewById(R.id.commit_pay_btn);
        monthSpinner = (Spinner) findViewById(R.id.month_sp);
        yearSpinner = (Spinner) findViewById(R.id.year_sp);
        // Spinner items come from the month and year string-array resources, and the chosen item
        // text is stored unchanged.
        List<String> months = Arrays.asList(getResources().getStringArray(R.array.month));
        monthAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, months);
        monthAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        monthSpinner.setAdapter(monthAdapter);
        monthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Logger2.log("您选择的是：" + monthAdapter.getItem(position));
                month = String.valueOf(monthAdapter.getItem(position));
                parent.setVisibility(View.VISIBLE);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                Logger2.log("NONE");
                parent.setVisibility(View.VISIBLE);
            }
        });

        List<String> years = Arrays.asList(getResources().getStringArray(R.array.year));
        yearAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, years);
        yearAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        yearSpinner.setAdapter(yearAdapter);
        yearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Logger2.log("您选择的是：" + yearAdapter.getItem(position));
                year = String.valueOf(yearAdapter.getItem(position));
                parent.setVisibility(View.VISIBLE);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                Logger2.log("NONE");
                parent.setVisibility(View.VISIBLE);
            }
        });
    }



    @Override
    public void onSuccess(int op, Object object, int status){
        // Dismissed before any check, so every reply closes the submit dialog, including a
        // network-unavailable one.
        ToastHelper.dismissProgressDialog(this);
        if (status == 1) {//网络不可用
            ToastHelper.showNetworkError();
            return;
        }
        if (op == 30) {//获取无卡支付订单号回调
            if(object == null){//连接服务器失败
                ToastHelper.showToast(R.string.tip_connect_server_failed);
            } else {//连接成功，跳转无卡支付界面
                NoCardCheckData checkData = (NoCardCheckData)object;
                // Both a zero result code and a non-empty order id are needed, because the next
                // screen requests the code and confirms the payment by that order id.
                if(checkData.getResultCode() == 0 && !TextUtils.isEmpty(checkData.getOrderid())){
                    Intent intent = new Intent(this, NoCardPayActivity.class);
                    intent.putExtra(NoCardCheckData.class.getSimpleName(), checkData);
                    startActivity(intent);
                    // Finishing here means that going back from the payment screen does not return
                    // to this form.
                    finish();
                } else {
                    ToastHelper.showToast(checkData.getMessage());
                }
            }
        }

    }

    @Override
    public void onRequestStart(int op){
        if(op == 30){
            if(!isFinishing()){
                ToastHelper.showProgressDialog(this, "正在提交...", null, false);
            }
        }
    }

    @Override
    public void onRequestEnd(int op){

    }

    /**
     * Acts on every click routed here after the base class handles it. Fields are checked in the
     * order amount, card number, CVV2, phone, and the first empty one shows a toast and stops the
     * submit.
     */
    @Override
    public void onClick(View view){
        super.onClick(view);
        String amount = amountEdit.getText().toString().replace(" ", "");
        String orderAmount;
        String cardNum;
        String cvv2;
        String phoneNum;
        if(TextUtils.isEmpty(amount)){
            ToastHelper.showToast("支付金额为空！");
        } else {
            Double amountD;
            try {
                amountD = Double.valueOf(amount);
            } catch (NumberFormatException e) {
                ToastHelper.showToast("支付金额格式不正确！");
                return;
            }
            // Converts yuan to cents: "12.345" gives 1234.5, which rounds to 1235. Rounding also
            // keeps "0.29", whose product is 28.999999999999996, at 29 cents instead of truncating
            // it to 28.
            Double Amount = amountD*100;
            orderAmount = String.valueOf((int) Math.round(Amount));
            // Removes the spaces added by the card-number watcher before sending.
            cardNum = cardNumEdit.getText().toString().replace(" ", "");
            if(TextUtils.isEmpty(cardNum)){
                ToastHelper.showToast("信用卡号不可为空！");
            } else {
                cvv2 = cvv2Edit.getText().toString().replace(" ", "");
                if(TextUtils.isEmpty(cvv2)){
                    ToastHelper.showToast("cvv2 不可为空！");
                } else {
                    phoneNum = phoneEdit.getText().toString().replace(" ", "");
                    if(TextUtils.isEmpty(phoneNum)){
                        ToastHelper.showToast("手机号不可为空！");
                    } else {
                        // Expiry is built month first, followed by the first two characters of the
                        // selected year item.
                        expiry = month+year.substring(0,2);
                        // The reply arrives as op 30 in onSuccess, and onRequestStart shows the
                        // submit dialog while it is pending.
                        PhonePospApi.getInstance2().noCardSubmitPay(this, user.getSaruNum(), orderAmount,
                                cardNum, phoneNum, cvv2, expiry);
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate( Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_card_pay_check);
        init();
    }
}
