/*
 * Collects a transfer's payee name, card number, head-office bank, branch and amount, checks each
 * field, and hands them to TransAccountActivity. onCreate binds the views first, then checks login
 * and asks PhonePospApi for the balance. The reply arrives in onSuccess and sets availableBalance,
 * which the amount watcher uses as a ceiling. The bank and the branch come back from picker
 * screens through onActivityResult under their own request codes, and an OK result from the
 * transfer screen closes this one.
 */
package com.hf.pay.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvovik.library.BaseActionBarActivity;
import com.velvovik.library.HttpEngine;
import com.velvovik.library.util.ToastHelper;
import com.velvovik.library.views.ClearEditText;
import com.hf.pay.R;
import com.hf.pay.api.PhonePospApi;
import com.hf.pay.data.BankEntity;
import com.hf.pay.data.BranchData;
import com.hf.pay.data.ResponseResult;
import com.hf.pay.data.T0BalanceRateData;
import com.hf.pay.data.UserData;
import com.hf.pay.util.AccountUtils;

/**
 * 转账检查界面，确认转账信息，收款人姓名，银行卡卡号，总行，支行，转账金额
 */
public class TransAccountCheckActivity extends BaseActionBarActivity implements
        HttpEngine.OperationListener {

    //收款人姓名与收款人银行卡卡号
    private EditText nameEdit, cardNumEdit;
    //总行与支行
    private LinearLayout bankNameLayout, branchNameLayout;
    /**
     * balanceView shows the transferable amount from the balance reply; the two name views are
     * filled only from picker results and are read back as the bank and branch values on submit.
     */
    private TextView branchNameView, bankNameView, balanceView;

    //转账金额
    private ClearEditText amountEdit;
    private Button nextButton;
    private UserData user;
    /**
     * Set from the bank picker's result; only its head-office name is used, to fill bankNameView.
     */
    private BankEntity bank;
    private BranchData branch;

    //转账费用
    private float transferRate;

    //转账个人信息
    private String amount, payeeName, cardNumber, bankName, branchName;
    /**
     * Stays 0 until a successful balance reply, so any positive amount typed before then is
     * clamped down to it.
     */
    private double availableBalance;//可用余额

    /**
     * The three request codes keep the replies of the two pickers and of the transfer screen apart
     * in onActivityResult.
     */
    private final int bankRequestCode = 1;//银行列表
    private final int branchRequestCode = 2;//支行
    private final int transferRequestCode = 3;//转账


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are bound in initViews before initUser sends the balance query, because the
        // query's callback writes into balanceView.
        setContentView(R.layout.activity_trans_account_check);
        setTitle("账户转账");
        getSupportActionBar().show();

        initViews();
        initUser();
    }

    //初始化数据
    private void initUser() {
        // getInstance2() supplies the shared API object the user is read from; a failed login
        // check ends the activity before any request is sent.
        user = PhonePospApi.getInstance2().getUser();
        //确认是否登录过
        if (!AccountUtils.checkLogin(this, user)) {
            finish();
            return;
        }

        //余额查询
        PhonePospApi.getInstance2().queryT0Balance(this, user.getSaruNum());
    }

    private void initViews() {
        nameEdit = (EditText) findViewById(R.id.trans_account_name_edit);
        cardNumEdit = (EditText) findViewById(R.id.bank_card_num_edit);
        bankNameLayout = (LinearLayout) findViewById(R.id.bank_name_ll);
        branchNameLayout = (LinearLayout) findViewById(R.id.branch_name_ll);
        bankNameView = (TextView) findViewById(R.id.bank_name_tv);
        branchNameView = (TextView) findViewById(R.id.branch_name_tv);
        balanceView = (TextView) findViewById(R.id.available_balance_tv);
        amountEdit = (ClearEditText) findViewById(R.id.transfer_amount_edit);
        amountEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon shows only while the field holds text.
                amountEdit.setClearIconVisible(s.length() > 0);
                //转账金额不可超过可用余额
                if (!TextUtils.isEmpty(s)) {
                    double account;
                    try {
                        // Partial input such as "." fails to parse and is left as typed by
                        // returning early.
                        account = Double.valueOf(String.valueOf(s));
                    } catch (NumberFormatException e) {
                        return;
                    }
                    // Example: with a balance of 100.5, typing 200 replaces the text with "100.5";
                    // before the balance arrives the balance is 0, so typing 5 becomes "0.0".
                    if (account > availableBalance) {
                        amountEdit.setText(String.valueOf(availableBalance));
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        nextButton = (Button) findViewById(R.id.next_step_btn);

        // The activity itself is the click listener; onClick dispatches on the view id.
        bankNameLayout.setOnClickListener(this);
        branchNameLayout.setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }

    @Override
    public void onSuccess(int requestCode, Object result, int statusCode) {

        //网络不可用
        if (statusCode == 1) {
            // statusCode 1 is handled as no network, before any request code is looked at.
            ToastHelper.showToast(R.string.tip_net_is_not_available);
            return;
        }

        //余额查询结果
        if (requestCode == 14) {
            if (result != null) {
                T0BalanceRateData data = (T0BalanceRateData) result;

                if (data.getResultCode() == 0) {
                    // Both values are kept only when the result code is 0; otherwise the server's
                    // message is shown and the balance stays as it was.
                    transferRate = data.getZz();
                    availableBalance = data.getUseMoney();

                    // The %s format prints the double in Java's default form, so 100.5 shows as
                    // "可转账金额为100.5元".
                    balanceView.setText(String.format("可转账金额为%s元", availableBalance));
                } else {
                    ToastHelper.showToast(data.getMessage());
                }
            } else {
                ToastHelper.showToast(R.string.tip_connect_server_failed);
            }
        } else if (requestCode == 21) {
            if (result != null) {
                ResponseResult data = (ResponseResult) result;
                // For this reply only a non-zero result code has a visible effect, showing the
                // server's message; success shows nothing.
                if (data.getResultCode() != 0) {
                    ToastHelper.showToast(data.getMessage());

                }
            } else {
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Returns before any branch, so a picker or transfer screen finishing without an Intent
        // leaves this screen as it is, even on RESULT_OK.
        if (data == null) {
            return;
        }

        //总行返回
        if (resultCode == Activity.RESULT_OK && requestCode == bankRequestCode) {
            // The picker's entity is read under its class name as key; the name view filled here
            // is what the submit step later reads as the bank.
            bank = data.getParcelableExtra(BankEntity.class.getName());

            bankNameView.setText(bank.getBankHeadOfficeName());
        } else if (requestCode == branchRequestCode && resultCode == Activity.RESULT_OK) {
            //支行返回
            branch = data.getParcelableExtra(BranchData.class.getName());
            branchNameView.setText(branch.getBankBranchName());
        }else if (requestCode == transferRequestCode && resultCode == Activity.RESULT_OK){
             //转账成功后回退到前一个页面
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.bank_name_ll:
                startActivityForResult(new Intent(this, BanksObtainActivity.class), bankRequestCode);
                break;
            case R.id.branch_name_ll:
                startActivityForResult(new Intent(this, SearchBankActivity.class), branchRequestCode);
                break;
            case R.id.next_step_btn:
                //下一步，转账操作
                //获取转账界面的数据
                payeeName = nameEdit.getText().toString().replace(" ", "");
                // Checks stop at the first empty field, in the order name, card, bank, branch,
                // amount, with one toast.
                if (TextUtils.isEmpty(payeeName)) {
                    ToastHelper.showToast("收款人姓名不可为空！");
                    return;
                }

                cardNumber = cardNumEdit.getText().toString().replace(" ", "");
                if (TextUtils.isEmpty(cardNumber)) {
                    ToastHelper.showToast("收款人卡号不可为空！");
                    return;
                }

                // The bank and the branch are read from the label text, not from the bank and
                // branch objects.
                bankName = bankNameView.getText().toString().replace(" ", "");
                if (TextUtils.isEmpty(bankName)) {
                    ToastHelper.showToast("总行不可为空");
                    return;
                }

                branchName = branchNameView.getText().toString().replace(" ", "");
                if (TextUtils.isEmpty(branchName)) {
                    ToastHelper.showToast("支行行不可为空");
                    return;
                }

                amount = amountEdit.getText().toString().replace(" ", "");
                if (TextUtils.isEmpty(amount)) {
                    ToastHelper.showToast("转账金额不可为空");
                    return;
                }

                //检查数据完毕后，发送给下一个转账界面
                Intent intent = new Intent(TransAccountCheckActivity.this,TransAccountActivity.class);
                // The receiving screen reads these six extras by these exact keys.
                intent.putExtra("saruLruid",user.getSaruNum());
                intent.putExtra("amount",amount);
                intent.putExtra("bank",bankName);
                intent.putExtra("branch",branchName);
                intent.putExtra("cardNo",cardNumber);
                intent.putExtra("name",payeeName);

                //以转账请求码启动，以便接收返回结果
                startActivityForResult(intent,transferRequestCode);
                break;
        }
    }
}
