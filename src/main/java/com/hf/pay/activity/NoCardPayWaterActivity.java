/*
 * Lists the user's card-not-present transactions in a pull-to-refresh list, 100 records per page.
 * Each op 58 reply reaches onSuccess, which puts the records into a Bundle and posts a message to
 * handler. The handler replaces the rows for page 1 and appends them for later pages. Every
 * handler path ends with msgFinish, which creates the adapter if needed, refreshes the list and
 * clears the loading dialog and the refresh indicator. Pulling down reloads page 1, and pulling up
 * requests the next page.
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
import com.hf.pay.adapter.NoCardWaterAdapter;
import com.hf.pay.api.PhonePospApi;
import com.hf.pay.data.NoCardData;
import com.hf.pay.data.UserData;
import com.hf.pay.util.AccountUtils;

import java.util.ArrayList;

public class NoCardPayWaterActivity extends BaseActionBarActivity implements HttpEngine.OperationListener{

    private UserData user;
    /**
     * Lets the anonymous listener and handler pass this activity where an outer reference is
     * needed.
     */
    private NoCardPayWaterActivity activity = this;
    private PullToRefreshListView listView;
    private NoCardWaterAdapter adapter;
    private ArrayList<NoCardData> records = new ArrayList<NoCardData>();
    private final int pageSize = 100;
    /**
     * The page last requested; onSuccess reads it when the reply arrives to choose between
     * replacing and appending, so it must be set before each request.
     */
    private int pageIndex = 1;
    private final int msgFirstPage = 1;
    private final int msgNextPage = 2;
    private final int msgFinish = 3;


    private void initViews(){
        setTitle("无卡交易明细");
        getSupportActionBar().show();

        user = PhonePospApi.getInstance2().getUser();
        // Without a logged-in user, the dialog shown in onCreate is closed and the screen ends
        // before any request is sent.
        if(!AccountUtils.checkLogin(this, user)){
            ToastHelper.dismissProgressDialog(this);
            finish();
        } else {
            listView = (PullToRefreshListView) findViewById(R.id.alipay_stream_ptrl);
            listView = (PullToRefreshListView) findViewById(R.id.alipay_stream_ptrl);
            listView.setMode(PullToRefreshBase.Mode.BOTH);
            listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                    pageIndex = 1;
                    PhonePospApi.getInstance2().queryNoCardWater(activity, user.getSaruNum(), String.valueOf(pageIndex),
                            String.valueOf(pageSize));
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                    // The index moves forward before the reply arrives, so an empty later page
                    // still leaves pageIndex on that page for the next pull.
                    pageIndex += 1;
                    PhonePospApi.getInstance2().queryNoCardWater(activity, user.getSaruNum(), String.valueOf(pageIndex),
                            String.valueOf(pageSize));
                }
            });
            records = new ArrayList<NoCardData>();
            PhonePospApi.getInstance2().queryNoCardWater(this, user.getSaruNum(), String.valueOf(pageIndex),
                    String.valueOf(pageSize));
        }
    }

    /**
     * Created on the activity's main thread, so messages from onSuccess are handled on that
     * thread, where list and adapter changes are made.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case msgFirstPage:
                    Bundle bundle = msg.getData();
                    // Empty messages from onSuccess carry an empty Bundle, so data is null here;
                    // that path shows the no-more toast and ends the refresh without changing
                    // records.
                    ArrayList<NoCardData> data = bundle.getParcelableArrayList("sourceDatas");
                    if (data == null || data.size() == 0) {
                        ToastHelper.showToast("已无更多交易信息");
                    }
                    if(data == null) {
                        handler.sendEmptyMessage(msgFinish);
                        return;
                    }

                    // records is cleared and refilled in place rather than replaced, so the
                    // adapter keeps the same list object it was built with.
                    records.clear();
                    records.addAll(data);

                    if(adapter == null) {
                        adapter = new NoCardWaterAdapter(activity, records);
                        listView.setAdapter(adapter);
                    }

                    handler.sendEmptyMessage(msgFinish);
                    break;

                case msgNextPage:
                    Bundle b = msg.getData();
                    ArrayList<NoCardData> values = b.getParcelableArrayList("sourceDatas");

                    if(values == null) {
                        handler.sendEmptyMessage(msgFinish);
                        return;
                    }
                    records.addAll(values);
                    handler.sendEmptyMessage(msgFinish);
                    break;

                case msgFinish:
                    // The adapter is also built here, for the case where the first reply had no
                    // rows.
                    if(adapter == null) {
                        adapter = new NoCardWaterAdapter(activity, records);
                        listView.setAdapter(adapter);
                    }
                    ToastHelper.dismissProgressDialog(activity);
                    adapter.notifyDataSetChanged();
                    listView.onRefreshComplete();
                    break;
            }
        }
    };

    @Override
    public void onSuccess(int op, Object object, int status){
        if (status == 1) {//网络不可用
            ToastHelper.showNetworkError();
            handler.sendEmptyMessage(msgFinish);
            return;
        }

        if(op == 58){//无卡交易明细回调
            if(object != null) {
                // The list is passed to handler under the key "sourceDatas", which handler reads
                // back.
                ArrayList<NoCardData> datas = (ArrayList<NoCardData>) object;

                if (datas.size() > 0) {

                    Message msg = new Message();
                    // Chosen by pageIndex when the reply is handled: page 1 replaces the rows, and
                    // any other page appends.
                    if(pageIndex == 1) {
                        msg.what = msgFirstPage;
                    } else {
                        msg.what = msgNextPage;
                    }

                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList("sourceDatas", datas);
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                } else {
                    // An empty page is sent as an empty msgFirstPage even for later pages; handler
                    // then finds no data, shows the no-more toast and keeps the rows already
                    // shown.
                    handler.sendEmptyMessage(msgFirstPage);
                }
            } else {
                handler.sendEmptyMessage(msgFirstPage);
                ToastHelper.showToast(R.string.tip_connect_server_failed);
            }
        }
    }

    @Override
    public void onRequestStart(int op){

    }

    @Override
    public void onRequestEnd(int op){

    }

    @Override
    protected void onCreate( Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alipay_water);
        // A cancelable loading dialog, closed by msgFinish or by the no-login path in initViews.
        ToastHelper.showProgressDialog(this, "加载中", null, true);
        initViews();
    }
}
