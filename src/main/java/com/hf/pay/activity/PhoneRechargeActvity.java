/*
 * Lets the user enter a phone number and pick one of six fixed top-up amounts, then passes both to
 * the payment screen. Each tile and the next-step button are routed to onClick, which records the
 * chosen amount in cashAmount and repaints the tiles so only the picked one is red. On next step
 * the number is stripped of spaces and checked in a fixed order: not empty, then matching the
 * mobile pattern, then an amount chosen. Only when all three checks pass is
 * MobileRechargePaymentActivity started with the extras phone_num and cash.
 */
package com.hf.pay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velvovik.library.BaseActionBarActivity;
import com.velvovik.library.util.ToastHelper;
import com.velvovik.library.views.ClearEditText;
import com.hf.pay.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhoneRechargeActvity extends BaseActionBarActivity {

    /**
     * The clear icon of this field is shown only while it holds text, driven by the watcher set up
     * in initViews.
     */
    private ClearEditText phoneNumEdit;
    private TextView cash10Tv;
    private TextView cash20Tv;
    private TextView cash30Tv;
    private TextView cash50Tv;
    private TextView cash100Tv;
    private TextView cash200Tv;
    private Button nextStepBtn;

    /**
     * Amount in the units shown on the tiles; 0 means no tile has been picked yet, which the
     * next-step check rejects. It keeps the last tile picked, so editing the number afterwards
     * does not reset it.
     */
    private int cashAmount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_phone_recharge_actvity);

        init();
    }

    private void init() {
        initViews();
    }

    private void initViews() {
        setTitle("手机充值");
        getSupportActionBar().show();

        cash10Tv = (TextView) findViewById(R.id.cash_10_tv);
        cash20Tv = (TextView) findViewById(R.id.cash_20_tv);
        cash30Tv = (TextView) findViewById(R.id.cash_30_tv);
        cash50Tv = (TextView) findViewById(R.id.cash_50_tv);
        cash100Tv = (TextView) findViewById(R.id.cash_100_tv);
        cash200Tv = (TextView) findViewById(R.id.cash_200_tv);

        // The activity itself is the click listener, so the six tiles and the next-step button all
        // arrive at onClick, which tells them apart by view id.
        cash10Tv.setOnClickListener(this);
        cash20Tv.setOnClickListener(this);
        cash30Tv.setOnClickListener(this);
        cash50Tv.setOnClickListener(this);
        cash100Tv.setOnClickListener(this);
        cash200Tv.setOnClickListener(this);

        phoneNumEdit = (ClearEditText) findViewById(R.id.phone_num_edit);
        phoneNumEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit, so the clear icon appears as soon as one character is typed
                // and hides again once the field is emptied.
                phoneNumEdit.setClearIconVisible(s.length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        nextStepBtn = (Button) findViewById(R.id.next_step_btn);
        nextStepBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        // Every click except the next-step button first resets all six tiles to grey. A tile
        // case then marks only itself red.
        if (v.getId() != R.id.next_step_btn) {
            cash10Tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.grey_coner_frame_bg));
            cash20Tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.grey_coner_frame_bg));
            cash30Tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.grey_coner_frame_bg));
            cash50Tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.grey_coner_frame_bg));
            cash100Tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.grey_coner_frame_bg));
            cash200Tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.grey_coner_frame_bg));
        }

        // An id not listed here still passes through the grey reset above but leaves cashAmount
        // unchanged.
        switch (v.getId()) {
            case R.id.cash_10_tv:
                cashAmount = 10;
                cash10Tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.red_coner_frame_bg));
                break;
            case R.id.cash_20_tv:
                cashAmount = 20;
                cash20Tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.red_coner_frame_bg));
                break;
            case R.id.cash_30_tv:
                cashAmount = 30;
                cash30Tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.red_coner_frame_bg));
                break;
            case R.id.cash_50_tv:
                cashAmount = 50;
                cash50Tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.red_coner_frame_bg));
                break;
            case R.id.cash_100_tv:
                cashAmount = 100;
                cash100Tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.red_coner_frame_bg));
                break;
            case R.id.cash_200_tv:
                cashAmount = 200;
                cash200Tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.red_coner_frame_bg));
                break;
            case R.id.next_step_btn:

                // Spaces are removed so a number typed in groups, such as "138 0013 8000", is
                // checked and sent as "13800138000".
                String phoneNum = phoneNumEdit.getText().toString().replace(" ", "");

                if (TextUtils.isEmpty(phoneNum)) {
                    ToastHelper.showToast(this,"手机号不可为空");
                    return;
                }

                // Accepts exactly 11 digits that begin 13, 14 or 18 with any third digit, or 15
                // with any third digit except 4; "15412345678" fails, as does any number with a
                // dash or a leading plus sign.
                Pattern p = Pattern.compile("^((14[0-9])|(13[0-9])|(15[^4,\\D])|(18[0-9]))\\d{8}$");
                Matcher m = p.matcher(phoneNum);

                if(!m.matches()){
                    ToastHelper.showToast(this,"请输入正确的手机号！");
                    return;
                }

                // Checked after the number, so an invalid number is reported even when no amount
                // has been picked.
                if (cashAmount <= 0) {
                    ToastHelper.showToast(this,"请选择充值金额");
                    return;
                }

                Intent intent = new Intent(PhoneRechargeActvity.this, MobileRechargePaymentActivity.class);
                intent.putExtra("phone_num", phoneNum);
                // cash is sent as an int extra, while phone_num carries the space-free string.
                intent.putExtra("cash", cashAmount);
                startActivity(intent);
                break;
        }
    }
}
