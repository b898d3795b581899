/*
 * Shows the merchant's WeChat trades as a paged pull-to-refresh list of up to 100 rows per page.
 * initViews checks the login, wires pull-down (reset to page 1) and pull-up (next page), then
 * requests page 1. Each response arrives in onSuccess, which wraps the list in a Message bundle
 * and posts it to the handler. The handler replaces tradeList on the first page, appends to it on
 * later pages, then posts MSG_REFRESH_DONE to refresh the adapter and stop the spinner. pageNo is
 * shared by the request and the response side, so it decides whether a reply replaces or extends
 * the list.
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
import com.hf.pay.adapter.WechatTradeAdapter;
import com.hf.pay.api.PhonePospApi;
import com.hf.pay.data.UserData;
import com.hf.pay.data.WeChatTradeData;
import com.hf.pay.util.AccountUtils;

import java.util.ArrayList;

public class WeChatWaterActivity extends BaseActionBarActivity implements HttpEngine.OperationListener {

    /**
     * Captured at field initialisation so the anonymous handler and refresh listener can pass the
     * activity as a Context and listener.
     */
    private WeChatWaterActivity self = this;
    private UserData user;
    private PullToRefreshListView listView;
    /**
     * The single list the adapter is built over; it is cleared and refilled in place so the
     * adapter keeps seeing the same instance.
     */
    private ArrayList<WeChatTradeData> tradeList;
    private WechatTradeAdapter adapter;
    /**
     * Rows requested per page; with pageNo 3 the request asks for rows 201 to 300 if the server
     * pages that way.
     */
    private final int pageSize = 100;
    private int pageNo = 1;

    private final int MSG_FIRST_PAGE = 1;
    private final int MSG_NEXT_PAGE = 2;
    private final int MSG_REFRESH_DONE = 3;

    /**
     * Runs the list updates on the thread that created the handler, so onSuccess only builds
     * messages and never touches the views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_FIRST_PAGE:
                    // An empty message still returns a Bundle from getData, so the lookup below
                    // yields null rather than throwing.
                    Bundle bundle = msg.getData();
                    ArrayList<WeChatTradeData> data = bundle.getParcelableArrayList("sourceDatas");
                    // A null list means onSuccess found no rows or no payload; the toast and
                    // dismissed dialog report that, and tradeList is left as it was.
                    if (data == null || data.size() == 0) {
                        ToastHelper.showToast("已无更多交易信息");
                        ToastHelper.dismissProgressDialog(self);
                    }
                    if (data != null) {
                        tradeList.clear();
                        tradeList.addAll(data);
                        if (adapter == null) {
                            adapter = new WechatTradeAdapter(self, tradeList);
                            listView.setAdapter(adapter);
                        }
                        // Both branches post the same follow-up so the pull-to-refresh animation
                        // always ends, whether or not rows arrived.
                        handler.sendEmptyMessage(MSG_REFRESH_DONE);
                    } else {
                        handler.sendEmptyMessage(MSG_REFRESH_DONE);
                    }
                    break;
                case MSG_NEXT_PAGE:
                    bundle = msg.getData();
                    data = bundle.getParcelableArrayList("sourceDatas");
                    if (data != null) {
                        // Later pages are appended, so page 2 after a 100-row page 1 leaves 200
                        // rows in tradeList.
                        tradeList.addAll(data);
                        handler.sendEmptyMessage(MSG_REFRESH_DONE);
                    } else {
                        handler.sendEmptyMessage(MSG_REFRESH_DONE);
                    }
                    break;
                case MSG_REFRESH_DONE:
                    // Builds the adapter here too, because a first reply with no rows skips the
                    // creation above and the list must still get an adapter.
                    if (adapter == null) {
                        adapter = new WechatTradeAdapter(self, tradeList);
                        listView.setAdapter(adapter);
                    }
                    ToastHelper.dismissProgressDialog(self);
                    adapter.notifyDataSetChanged();
                    // Without this call the pull-to-refresh header or footer would keep spinning
                    // after the data is shown.
                    listView.onRefreshComplete();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_we_chat_water);
        ToastHelper.showProgressDialog(this, "加载中", null, true);
        initViews();
    }

    private void initViews() {
        setTitle("微信交易明细");
        getSupportActionBar().show();
        user = PhonePospApi.getInstance2().getUser();
        if (!AccountUtils.checkLogin(this, user)) {
            finish();
        } else {
            listView = (PullToRefreshListView) findViewById(R.id.wechat_stream_ptrl);
            listView.setMode(PullToRefreshBase.Mode.BOTH);
            listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                    // Pull-down always restarts from page 1, so its reply takes the MSG_FIRST_PAGE
                    // path and replaces the whole list.
                    pageNo = 1;
                    PhonePospApi.getInstance2().queryWeChatTrades(self, user.getSaruNum(), pageNo, pageSize);
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                    // pageNo is increased before the request; onSuccess later checks pageNo > 1 to
                    // send the reply down the append path.
                    PhonePospApi.getInstance2().queryWeChatTrades(self, user.getSaruNum(), ++pageNo, pageSize);
                }
            });
            tradeList = new ArrayList<>();
            // The first load uses the initial pageNo of 1, so its reply replaces the empty list.
            PhonePospApi.getInstance2().queryWeChatTrades(this, user.getSaruNum(), pageNo, pageSize);
        }
    }

    @Override
    public void onSuccess(int op, Object data, int status) {
        // A status of 1 dismisses the loading dialog and ends the refresh; the payload is not read.
        if (status == 1) {
            ToastHelper.dismissProgressDialog();
            // Steps back the page that the pull-up had already counted, so the next pull-up asks
            // for the same page again; page 1 is never lowered.
            if (op == 44 && pageNo > 1) {
                pageNo--;
            }
            handler.sendEmptyMessage(MSG_REFRESH_DONE);
        } else {
            switch (op) {
                case 44:
                    if (data != null) {
                        ArrayList<WeChatTradeData> weChatTradeData = (ArrayList<WeChatTradeData>) data;
                        if (weChatTradeData.size() > 0) {
                            Message msg = new Message();
                            // The kind of message is chosen from pageNo at reply time, e.g. a
                            // reply while pageNo is 2 becomes MSG_NEXT_PAGE and is appended.
                            if (pageNo == 1) {
                                msg.what = MSG_FIRST_PAGE;
                            } else {
                                msg.what = MSG_NEXT_PAGE;
                            }
                            Bundle bundle = new Bundle();
                            bundle.putParcelableArrayList("sourceDatas", weChatTradeData);
                            msg.setData(bundle);
                            handler.sendMessage(msg);
                        } else {
                            // An empty list is sent as a first-page message with no bundle, which
                            // the handler treats as having no more records.
                            handler.sendEmptyMessage(MSG_FIRST_PAGE);
                        }
                    } else {
                        // No payload also ends the refresh through the no-data path, with an extra
                        // toast about the failed server connection.
                        handler.sendEmptyMessage(MSG_FIRST_PAGE);
                        ToastHelper.showToast(R.string.tip_connect_server_failed);
                    }
                    break;
            }
        }
    }

    @Override
    public void onRequestStart(int op) {

    }

    @Override
    public void onRequestEnd(int op) {

    }
}
