/*
 * Account tab that shows the user's balance and opens the transaction-record and bank-card
 * screens. Once the activity is created, it binds click listeners to the menu rows and loads the
 * user. It then either finishes the host activity when the user is not logged in or requests the
 * balance. The balance reply arrives in onSuccess, which writes it into the balance text. The
 * refreshing flag is set only by the refresh icon and makes onRequestStart and onRequestEnd show
 * and hide a progress dialog, so the automatic first load runs without one.
 */
package com.hf.pay.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvovik.library.HttpEngine;
import com.velvovik.library.util.ToastHelper;
import com.hf.pay.R;
import com.hf.pay.activity.t0.T0StreamActivity;
import com.hf.pay.api.PhonePospApi;
import com.hf.pay.data.SaruEntity;
import com.hf.pay.data.UserData;
import com.hf.pay.util.AccountUtils;

/**
 * A simple {@link Fragment} subclass.
 */
public class FragmentAccount extends Fragment implements
        View.OnClickListener, HttpEngine.OperationListener {
    private LinearLayout balanceT0Layout;
    private LinearLayout myBankCardLayout;
    private LinearLayout tradeQueryLayout;
    private LinearLayout balanceQueryLayout;
    private LinearLayout t0BalanceQueryLayout;
    private LinearLayout noCardTradeLayout;
    private LinearLayout weChatTradeLayout;
    private LinearLayout alipayTradeLayout;
    private TextView balanceText;
    private ImageView refreshIcon;
    private UserData user;
    private Context context;
    /**
     * True only between a tap on the refresh icon and the end of that request; it decides whether
     * the progress dialog is shown.
     */
    private boolean refreshing;


    /**
     * Needs user to be set; the reply comes back through onSuccess as op 8.
     */
    private void loadBalance() {
        PhonePospApi.getInstance2().queryBalance(this, user.getSaruNum());
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_account_layout,
                container, false);
    }

    @Override
    public void onSuccess(int op, Object result, int status) {
        // status 1 means a network error. Only op 8 (balance) replies are handled.
        if (status == 1) {
            ToastHelper.showNetworkError();
        } else if (op == 8) {
            if (result != null) {
                SaruEntity saruEntity = (SaruEntity) result;
                // Result code 0 means the query succeeded; any other code shows the server's
                // message and leaves the previous balance text in place.
                if (saruEntity.getResultCode() == 0) {
                    Log.e("hf_pay", saruEntity.toString());
                    balanceText.setText(saruEntity.getMoney());
                } else {
                    ToastHelper.showToast(saruEntity.getMessage());
                }
            } else {
                ToastHelper.showToast(R.string.tip_connect_server_failed);
            }
        }
    }

    @Override
    public void onRequestStart(int op) {
        // During a manual refresh, this callback shows the loading dialog. onRequestEnd later
        // dismisses it and clears the flag.
        if (refreshing) {
            ToastHelper.showProgressDialog(getActivity(), "正在刷新余额", null, true);
        }
    }

    @Override
    public void onRequestEnd(int op) {
        if (refreshing) {
            // Clearing the flag here means a later load that does not come from the icon shows no
            // dialog.
            ToastHelper.dismissProgressDialog(getActivity());
            refreshing = false;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up through the host activity, which works because the fragment's view
        // is already attached by the time onActivityCreated runs.
        balanceT0Layout = (LinearLayout) getActivity().findViewById(R.id.balance_t0_ll);
        myBankCardLayout = (LinearLayout) getActivity().findViewById(R.id.my_bank_card_ll);
        tradeQueryLayout = (LinearLayout) getActivity().findViewById(R.id.trade_auery_ll);
        balanceQueryLayout = (LinearLayout) getActivity().findViewById(R.id.balance_auery_ll);
        t0BalanceQueryLayout = (LinearLayout) getActivity().findViewById(R.id.t0_balance_auery_ll);
        noCardTradeLayout = (LinearLayout) getActivity().findViewById(R.id.no_card_trade_water_ll);
        weChatTradeLayout = (LinearLayout) getActivity().findViewById(R.id.we_chat_trade_water_ll);
        alipayTradeLayout = (LinearLayout) getActivity().findViewById(R.id.alipay_trade_water_ll);
        balanceText = (TextView) getActivity().findViewById(R.id.balance_tv);
        refreshIcon = (ImageView) getActivity().findViewById(R.id.refresh_balance_iv);

        balanceT0Layout.setOnClickListener(this);
        myBankCardLayout.setOnClickListener(this);
        tradeQueryLayout.setOnClickListener(this);
        balanceQueryLayout.setOnClickListener(this);
        refreshIcon.setOnClickListener(this);
        t0BalanceQueryLayout.setOnClickListener(this);
        noCardTradeLayout.setOnClickListener(this);
        weChatTradeLayout.setOnClickListener(this);
        alipayTradeLayout.setOnClickListener(this);

        context = getActivity();
        // The user is read from AccountUtils storage; if the login check fails, the host activity
        // finishes and no balance request is made.
        user = AccountUtils.loadUserData();
        if (!AccountUtils.checkLogin(getActivity(), user)) {
            getActivity().finish();
        } else {
            loadBalance();
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.refresh_balance_iv:
                // Set before the request starts so the start and end callbacks show and then
                // dismiss the dialog.
                refreshing = true;
                loadBalance();
                break;
            case R.id.my_bank_card_ll:
                startActivity(new Intent(getActivity(), MyBankActivity.class));
                break;
            case R.id.trade_auery_ll:
                intent = new Intent(getActivity(), StreamActivity.class);
                // StreamActivity gets an int extra keyed by its own class name: 1 for this row and
                // 2 for the balance-query row, so one screen serves both lists.
                intent.putExtra(StreamActivity.class.getName(), 1);
                startActivity(intent);
                break;
            case R.id.balance_auery_ll:
                intent = new Intent(getActivity(), StreamActivity.class);
                intent.putExtra(StreamActivity.class.getName(), 2);
                startActivity(intent);
                break;
            case R.id.no_card_trade_water_ll:
                startActivity(new Intent(getActivity(), NoCardPayWaterActivity.class));
                break;
            case R.id.we_chat_trade_water_ll:
                startActivity(new Intent(getActivity(), WeChatWaterActivity.class));
                break;
            case R.id.alipay_trade_water_ll:
                startActivity(new Intent(getActivity(), AlipayWaterActivity.class));
                break;
            case R.id.t0_balance_auery_ll:
                startActivity(new Intent(getActivity(), T0StreamActivity.class));
                break;
        }
    }
}
