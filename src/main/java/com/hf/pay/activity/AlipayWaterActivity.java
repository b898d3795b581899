/*
 * Shows the logged-in merchant's Alipay trades in a pull-to-refresh list, 100 per page. Pulling
 * down reloads page 1 and pulling up asks for the next page. Each reply reaches onSuccess and is
 * passed to messageHandler: page 1 replaces the list and later pages are appended. Every refresh
 * or load-more message ends in MSG_DONE, which creates the adapter if needed, dismisses the
 * progress dialog shown in onCreate and stops the pull animation.
 */
package com.hf.pay.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;

import com.velvovik.library.BaseActionBarActivity;
import com.velvovik.library.HttpEngine;
import com.velvovik.library.util.ToastHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hf.pay.R;
import com.hf.pay.adapter.AlipayTradeAdapter;
import com.hf.pay.api.PhonePospApi;
import com.hf.pay.util.AccountUtils;
import com.hf.pay.data.AlipayTradeData;
import com.hf.pay.data.UserData;

import java.util.ArrayList;

public class AlipayWaterActivity extends BaseActionBarActivity implements HttpEngine.OperationListener {
    private PullToRefreshListView tradeListView;
    private AlipayTradeAdapter tradeAdapter;
    private UserData userData;
    private ArrayList<AlipayTradeData> trades;
    private final int PAGE_SIZE = 100;
    /**
     * Counts from 1. It is raised before a load-more request is sent and stepped back by one when
     * that request fails with status 1.
     */
    private int pageIndex = 1;
    /**
     * Message codes handled by messageHandler.
     */
    private final int MSG_REFRESH = 1;
    private final int MSG_LOAD_MORE = 2;
    private final int MSG_DONE = 3;
    private AlipayWaterActivity activity = this;

    private void initViews() {
        setTitle("支付宝交易明细");
        getSupportActionBar().show();
        userData = PhonePospApi.getInstance2().getUser();
        if (!AccountUtils.checkLogin(this, userData)) {
            finish();
            return;
        } else {
            tradeListView = (PullToRefreshListView) findViewById(R.id.alipay_stream_ptrl);
            // BOTH turns on pull-down refresh and pull-up load-more.
            tradeListView.setMode(PullToRefreshBase.Mode.BOTH);
            tradeListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                    pageIndex = 1;
                    PhonePospApi.getInstance2().queryAlipayTrades(activity, userData.getSaruNum(), pageIndex, PAGE_SIZE);
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                    // The pre-increment raises the page before the request, so onSuccess sees the
                    // new page number.
                    PhonePospApi.getInstance2().queryAlipayTrades(activity, userData.getSaruNum(), ++pageIndex, PAGE_SIZE);
                }
            });
            trades = new ArrayList<>();
            PhonePospApi.getInstance2().queryAlipayTrades(this, userData.getSaruNum(), pageIndex, PAGE_SIZE);

        }
    }


    @Override
    public void onSuccess(int requestId, Object resultObject, int status) {
        if (status == 1) {
            ToastHelper.showNetworkError();
            // A failed load-more steps pageIndex back, so the next pull-up asks for the same page
            // again; MSG_DONE still stops the pull animation.
            if (requestId == 45 && pageIndex > 1) {
                pageIndex--;
            }
            messageHandler.sendEmptyMessage(MSG_DONE);
            return;
        }
        if (requestId == 45) {
            if (resultObject != null) {
                ArrayList<AlipayTradeData> resultTrades = (ArrayList<AlipayTradeData>) resultObject;
                if (resultTrades.size() > 0) {
                    Message msg = new Message();
                    // pageIndex decides whether the rows replace or extend the list: for example,
                    // pageIndex 3 yields MSG_LOAD_MORE.
                    if (pageIndex == 1) {
                        msg.what = MSG_REFRESH;
                    } else {
                        msg.what = MSG_LOAD_MORE;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList("sourceDatas", resultTrades);
                    msg.setData(bundle);
                    messageHandler.sendMessage(msg);
                } else {
                    // An empty page, or the null reply below, is sent as MSG_REFRESH with no data,
                    // which only shows the "no more" toast and finishes; the rows already shown
                    // stay.
                    messageHandler.sendEmptyMessage(MSG_REFRESH);
                }


            } else {
                messageHandler.sendEmptyMessage(MSG_REFRESH);
                ToastHelper.showToast(R.string.tip_connect_server_failed);
            }


        }
    }

    @Override
    public void onRequestStart(int requestId) {
    }

    @Override
    public void onRequestEnd(int requestId) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alipay_water);
        ToastHelper.showProgressDialog(this, "加载中", null, true);
        initViews();
    }

    /**
     * Created with the activity, so it runs on the main thread's looper; all changes to trades and
     * the list go through it.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH:
                    final ArrayList<AlipayTradeData> trade = msg.getData().getParcelableArrayList("sourceDatas");
                    if (trade == null || trade.size() == 0) {
                        ToastHelper.showToast("已无更多交易信息");
                    }
                    if (trade == null) {
                        messageHandler.sendEmptyMessage(MSG_DONE);
                        return;
                    }
                    // The same list object is cleared and refilled, so the adapter built on it
                    // once sees the new rows.
                    trades.clear();
                    trades.addAll(trade);
                    if (tradeAdapter == null) {
                        tradeAdapter = new AlipayTradeAdapter(activity, trades);
                        tradeListView.setAdapter(tradeAdapter);
                    }
                    messageHandler.sendEmptyMessage(MSG_DONE);
                    break;
                case MSG_LOAD_MORE:
                    ArrayList<AlipayTradeData> tradesLoad = msg.getData().getParcelableArrayList("sourceDatas");
                    if (tradesLoad == null) {
                        messageHandler.sendEmptyMessage(MSG_DONE);
                        return;
                    }
                    // Appends without clearing; for example, three pages of 100 leave 300 rows.
                    trades.addAll(tradesLoad);
                    messageHandler.sendEmptyMessage(MSG_DONE);
                    break;
                case MSG_DONE:
                    if (tradeAdapter == null) {
                        tradeAdapter = new AlipayTradeAdapter(activity, trades);
                        tradeListView.setAdapter(tradeAdapter);
                    }
                    ToastHelper.dismissProgressDialog(activity);
                    tradeAdapter.notifyDataSetChanged();
                    tradeListView.onRefreshComplete();
                    break;
            }
        }
    };
}
