/*
 * Shows the signed-in user's bank card details in read-only style fields. After the layout is set,
 * the user is taken from the shared PhonePospApi instance and checked with AccountUtils. If the
 * check fails the screen closes; otherwise a bank-info query is sent with this activity as
 * listener. The reply comes back through onSuccess, which fills the card number, account name and
 * bank name fields or shows a toast.
 */
package com.hf.pay.activity;

import android.os.Bundle;
import android.widget.EditText;

import com.velvovik.library.BaseActionBarActivity;
import com.velvovik.library.HttpEngine;
import com.velvovik.library.util.ToastHelper;
import com.hf.pay.R;
import com.hf.pay.api.PhonePospApi;
import com.hf.pay.data.BankInfoData;
import com.hf.pay.data.UserData;
import com.hf.pay.util.AccountUtils;

/**
 * @Title: MyBankActivity.java
 * @Package com.hf.pay.activity
 * @Description:我的银行卡
 */
public class MyBankActivity extends BaseActionBarActivity implements HttpEngine.OperationListener {
    //账户户名
    private EditText accountNameEdit;
    //银行名称
    private EditText bankNameEdit;
    //支行名称
    private EditText branchNameEdit;
    //银行卡号
    private EditText cardNumEdit;
    /**
     * Taken from the shared API instance; its getSaruNum() value is the key sent with the
     * bank-info query.
     */
    private UserData userData;

    private void initViews() {
        setTitle("我的银行卡");
        getSupportActionBar().show();
        accountNameEdit = (EditText) findViewById(R.id.account_name_edit);
        bankNameEdit = (EditText) findViewById(R.id.bank_name_edit);
        branchNameEdit = (EditText) findViewById(R.id.branch_name_edit);
        cardNumEdit = (EditText) findViewById(R.id.card_num_edit);

        userData = PhonePospApi.getInstance2().getUser();
        // A failed login check closes the screen without sending any query, so onSuccess is never
        // reached for it.
        if(!AccountUtils.checkLogin(this, userData)){
            this.finish();
        }else{//查询银行卡信息
            // The reply arrives asynchronously in onSuccess, because this activity is passed as
            // the listener.
            PhonePospApi.getInstance2().queryBankInfo(this, userData.getSaruNum());
        }
    }

    @Override
    public void onSuccess(int requestCode, Object obj, int status) {
        // status 1 is reported as a network error. Otherwise a null result shows the
        // connect-failed tip, and only resultCode 0 fills the fields.
        if (status == 1) {
            ToastHelper.showNetworkError();
        }else{
            if (obj != null) {
                final BankInfoData bankInfoData = (BankInfoData) obj;
                if(bankInfoData.getResultCode() == 0){
                    // Only these three fields are filled from the reply.
                    cardNumEdit.setText(bankInfoData.getSaruBankCard());
                    accountNameEdit.setText(bankInfoData.getSaruAccountName());
                    bankNameEdit.setText(bankInfoData.getSaurBankName());
                }else{
                    ToastHelper.showToast(bankInfoData.getMessage());
                }
            }else{
                ToastHelper.showToast(R.string.tip_connect_server_failed);
            }
        }
    }

    /**
     * No progress indicator is shown around the bank query, so both request hooks do nothing.
     */
    @Override
    public void onRequestStart(int requestCode) {

    }

    @Override
    public void onRequestEnd(int requestCode) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_bank_layout);
        // initViews needs the layout set first, because it looks up the fields with findViewById.
        initViews();
    }
}
