/*
 * Lists the signed-in user's purchase records page by page in a pull-to-refresh list. Pulling down
 * reloads from page 1, and pulling up asks for the next page of up to 100 records. The reply to
 * operation 40 is passed to the handler as a message. The handler replaces the shared buyRecords
 * list for page 1 and appends to it for later pages. Each path ends with msgRefreshDone, which
 * notifies the adapter and stops the refresh animation.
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
import com.hf.pay.adapter.ManMoneyBuiedAdapter;
import com.hf.pay.api.PhonePospApi;
import com.hf.pay.data.ManMoneyBuiedWater;
import com.hf.pay.data.UserData;
import com.hf.pay.util.AccountUtils;

import java.util.ArrayList;

/**
 * 购买记录
 */
public class ManMoneyBuiesActivity extends BaseActionBarActivity implements HttpEngine.OperationListener{
    private PullToRefreshListView listView;
    private ManMoneyBuiedAdapter adapter;
    private UserData userData;
    /**
     * The adapter is built over this same list once, so later pages change it in place and rely on
     * notifyDataSetChanged.
     */
    private ArrayList<ManMoneyBuiedWater> buyRecords = new ArrayList<>();
    /**
     * Lets the anonymous listener and handler pass the activity, where this would mean the inner
     * object.
     */
    private ManMoneyBuiesActivity activity = this;
    private final int  pageSize = 100;
    /**
     * One-based number of the last page requested; it is bumped before each pull-up request and
     * wound back on failure.
     */
    private int  pageIndex = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_man_money_buies);
        setTitle("购买记录");
        getSupportActionBar().show();
        userData = PhonePospApi.getInstance2().getUser();
        if(!AccountUtils.checkLogin(this,userData)){
            finish();
        }else{
            listView = (PullToRefreshListView) findViewById(R.id.manage_money_plv);
            listView.setMode(PullToRefreshBase.Mode.BOTH);
            listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                    // Reset to 0 so the pre-increment below requests page 1, which onSuccess then
                    // treats as a first load.
                    pageIndex = 0;
                    PhonePospApi.getInstance2().queryInvestRecords(activity, userData.getSaruNum(), ++pageIndex, pageSize);
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                    PhonePospApi.getInstance2().queryInvestRecords(activity, userData.getSaruNum(), ++pageIndex, pageSize);
                }
            });
            // First load at page 1 when the screen opens.
            PhonePospApi.getInstance2().queryInvestRecords(this, userData.getSaruNum(), pageIndex, pageSize);
        }
    }




    private final int msgLoadFirst = 1;

    private final int msgLoadMore = 2;

    private final int msgRefreshDone = 3;

    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case msgLoadFirst:{
                    // An empty message from onSuccess carries no list, so sourceDatas is null
                    // here: the no-data toast shows and the current list stays as it is.
                    ArrayList<ManMoneyBuiedWater> sourceDatas = msg.getData().getParcelableArrayList("sourceDatas");
                    if(sourceDatas == null || sourceDatas.size() == 0){
                        ToastHelper.showToast("未查询到任何数据");
                    }
                    if(sourceDatas==null){
                        handler.sendEmptyMessage(msgRefreshDone);
                        return;
                    }
                    buyRecords.clear();
                    buyRecords.addAll(sourceDatas);
                    // When an adapter is already attached, the cleared and refilled list is shown
                    // by the notify in msgRefreshDone.
                    if(adapter==null){
                        adapter = new ManMoneyBuiedAdapter(activity, buyRecords);
                        listView.setAdapter(adapter);
                    }
                    handler.sendEmptyMessage(msgRefreshDone);
                    break;
                }
                case msgLoadMore:{
                    ArrayList<ManMoneyBuiedWater> sourceDatas2 = msg.getData().getParcelableArrayList("sourceDatas");
                    if(sourceDatas2==null){
                        handler.sendEmptyMessage(msgRefreshDone);
                        return;
                    }
                    buyRecords.addAll(sourceDatas2);
                    handler.sendEmptyMessage(msgRefreshDone);
                    break;
                }
                case msgRefreshDone:{
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    listView.onRefreshComplete();
                    break;
                }
            }
        }
    };


    @Override
    public void onSuccess(int op, Object object, int status) {
        ToastHelper.dismissProgressDialog(activity);
        if (status == 1) {
            ToastHelper.showNetworkError();
            // Winds back a failed pull-up so the next one asks for the same page again, e.g. a
            // failed request for page 3 leaves pageIndex at 2.
            if (pageIndex > 1) pageIndex--;
            handler.sendEmptyMessage(msgRefreshDone);
            return;
        }
        switch (op) {
            case 40: {

                if (object != null) {
                    ArrayList<ManMoneyBuiedWater> sourceDatas;
                    sourceDatas = (ArrayList) object;
                    if(sourceDatas.size()>0){
                        Message message = new Message();
                        // The page number picks the kind of load: page 1 replaces the list, and
                        // any higher page appends.
                        if(pageIndex==1){
                            message.what = msgLoadFirst;
                        }else{
                            message.what = msgLoadMore;
                        }
                        Bundle data = new Bundle();
                        data.putParcelableArrayList("sourceDatas", sourceDatas);
                        message.setData(data);
                        handler.sendMessage(message);
                    }else{
                        // An empty page reuses the no-data path; pageIndex is not wound back here,
                        // so after an empty page 3 the next pull-up asks for page 4.
                        handler.sendEmptyMessage(msgLoadFirst);
                    }
                }else{
                    // No reply object: the same roll-back as a network error, plus the no-data
                    // toast and a server-failure toast.
                    if (pageIndex > 1) pageIndex--;
                    handler.sendEmptyMessage(msgLoadFirst);
                    ToastHelper.showToast(activity, R.string.tip_connect_server_failed);
                }
            }
        }
    }

    @Override
    public void onRequestStart(int code) {

    }

    @Override
    public void onRequestEnd(int code) {

    }
}
