/*
 * Payment form for a single bill type taken from the launching intent. init reads the BillType and
 * sets the title, then initViews wires the company row, the city row and the confirm button to
 * onClick. Each tap shows a toast worded for the current bill type and sends no request. A text
 * watcher on the number field shows the clear icon only while the field has text.
 */
package com.hf.pay.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvovik.library.BaseActionBarActivity;
import com.velvovik.library.util.Logger2;
import com.velvovik.library.util.ToastHelper;
import com.velvovik.library.views.ClearEditText;
import com.hf.pay.R;
import com.hf.pay.util.BillType;

public class LifePayActvity extends BaseActionBarActivity {
    private ClearEditText numEdit;
    private LinearLayout companyLayout;
    private LinearLayout cityLayout;
    private Button confirmBtn;
    private TextView companyTv;
    private TextView cityTv;
    /**
     * Starts as WATER but is overwritten in init by the intent extra. If that extra is missing,
     * the field becomes null.
     */
    private BillType billType = BillType.WATER;

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Every case branches on billType. A null billType matches no branch, so the tap shows
        // nothing.
        switch (v.getId()) {
            case R.id.company_pay_ll:
                if (billType == BillType.WATER) {
                    ToastHelper.showToast(this, "选择缴费缴水费公司");
                } else if (billType == BillType.ELECTRIC) {
                    ToastHelper.showToast(this, "选择缴费缴电费公司");
                } else if (billType == BillType.GAS) {
                    ToastHelper.showToast(this, "选择缴费煤气费公司");
                }
                break;
            case R.id.city_pay_ll:
                if (billType == BillType.WATER) {
                    ToastHelper.showToast(this, "选择缴费缴水费城市");
                } else if (billType == BillType.ELECTRIC) {
                    ToastHelper.showToast(this, "选择缴费缴电费城市");
                } else if (billType == BillType.GAS) {
                    ToastHelper.showToast(this, "选择缴费煤气费城市");
                }
                break;
            case R.id.confirm_pay_btn:
                if (billType == BillType.WATER) {
                    ToastHelper.showToast(this, "确认缴水费");
                } else if (billType == BillType.ELECTRIC) {
                    ToastHelper.showToast(this, "确认缴电费");
                } else if (billType == BillType.GAS) {
                    ToastHelper.showToast(this, "确认缴煤气费");
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_life_pay_actvity);
        init();
    }

    private void init() {
        // The extra must be a BillType under "id". When it is absent the cast yields null, no
        // title is set, and the later click branches all miss.
        billType = (BillType) getIntent().getSerializableExtra("id");
        if (billType == BillType.WATER) {
            setTitle("缴纳水费");
        } else if (billType == BillType.ELECTRIC) {
            setTitle("缴纳电费");
        } else if (billType == BillType.GAS) {
            setTitle("缴纳煤气费");
        }
        getSupportActionBar().show();
        initViews();
    }

    private void initViews() {
        numEdit = (ClearEditText) findViewById(R.id.num_pay_edit);
        companyTv = (TextView) findViewById(R.id.company_pay_tv);
        companyLayout = (LinearLayout) findViewById(R.id.company_pay_ll);
        cityTv = (TextView) findViewById(R.id.city_pay_tv);
        cityLayout = (LinearLayout) findViewById(R.id.city_pay_ll);
        confirmBtn = (Button) findViewById(R.id.confirm_pay_btn);
        companyLayout.setOnClickListener(this);
        cityLayout.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);
        numEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Logging only, with no effect on the field.
                Logger2.log("beforeTextChanged:" + s);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Ties the clear icon to content. Typing the first character shows it, and
                // deleting the last one hides it.
                numEdit.setClearIconVisible(s.length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {
                Logger2.log("afterTextChanged:" + s);
            }
        });
    }
}
