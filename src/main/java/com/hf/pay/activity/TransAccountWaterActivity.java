/*
 * Shows a paged list of the user's transfer records, with pull-down to reload and pull-up for the
 * next page. Each pull changes pageIndex and sends queryTransferWater. onSuccess wraps the
 * returned list in a Message whose kind depends on pageIndex. The handler then replaces or appends
 * to records, creates the adapter once over that list, and ends the refresh through msgDone.
 * Failed or empty replies step pageIndex back, so the next pull asks for the same page again.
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
import com.hf.pay.adapter.TransAdapter;
import com.hf.pay.api.PhonePospApi;
import com.hf.pay.data.TransAccountWaterData;
import com.hf.pay.data.UserData;
import com.hf.pay.util.AccountUtils;

import java.util.ArrayList;

/**
 * 实现转账流水的界面展示
 */
public class TransAccountWaterActivity extends BaseActionBarActivity implements
        HttpEngine.OperationListener {

    private PullToRefreshListView listView;
    private TransAdapter adapter;
    private UserData user;
    /**
     * Held so the anonymous refresh listener can pass the activity as the request callback, where
     * this would mean the listener.
     */
    private TransAccountWaterActivity activity = TransAccountWaterActivity.this;
    /**
     * The adapter is built once over this same list, so later clear and addAll calls show up after
     * notifyDataSetChanged.
     */
    private ArrayList<TransAccountWaterData> records;
    /**
     * Each query asks for up to 100 records of page pageIndex, counted from 1.
     */
    private final int pageSize = 100;
    private int pageIndex = 1;
    private final int msgFirstPage = 1;
    private final int msgMorePages = 2;
    private final int msgDone = 3;//更新

    /**
     * Created without a Looper, it runs messages on the thread that built the activity; every
     * branch ends by reaching msgDone, which stops the pull indicator.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){

                //第一页的情况
                case msgFirstPage:{
                    Bundle data = msg.getData();
                    ArrayList<TransAccountWaterData> result = data.getParcelableArrayList("sourceDatas");
                    //没有任何数据
                    if (result==null||result.size()== 0){
                        ToastHelper.showToast("未查询到任何数据");
                    }

                    if (result==null){
                        handler.sendEmptyMessage(msgDone);
                    }else {
                        // The first page replaces what is shown, so pulling down after several
                        // pages starts again from page 1 only.
                        records.clear();
                        records.addAll(result);

                        //创建adapter等待数据
                        if (adapter==null){
                            adapter = new TransAdapter(TransAccountWaterActivity.this,records);
                            listView.setAdapter(adapter);
                        }
                        //发送刷新完成消息
                        handler.sendEmptyMessage(msgDone);
                    }
                }
                break;
                case msgMorePages:{
                    Bundle data = msg.getData();
                    ArrayList<TransAccountWaterData> result = data.getParcelableArrayList("sourceDatas");

                    if (result==null){
                        handler.sendEmptyMessage(msgDone);

                    }else {
                        // Later pages are appended; example: after page 1 with 100 rows, page 2
                        // with 40 rows gives 140 rows.
                        records.addAll(result);
                        if (adapter==null){
                            adapter = new TransAdapter(TransAccountWaterActivity.this,records);
                            listView.setAdapter(adapter);
                        }
                        handler.sendEmptyMessage(msgDone);
                    }
                }

                break;
                case msgDone:{
                    if (adapter!=null){
                        adapter.notifyDataSetChanged();
                    }
                    listView.onRefreshComplete();
                }
                break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blance_stream_layout);
        initViews();
    }

    private void initViews() {
        user = PhonePospApi.getInstance2().getUser();
        //确认是否登录过
        if (!AccountUtils.checkLogin(this, user)) {
            finish();
        }else {
            setTitle("转账流水");
            getSupportActionBar().show();
            listView = (PullToRefreshListView)findViewById(R.id.blance_stream_ptrl);
            listView.setMode(PullToRefreshBase.Mode.BOTH);
            listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                    // Resetting to 1 makes onSuccess post msgFirstPage, which clears records.
                    pageIndex = 1;
                    PhonePospApi.getInstance2().queryTransferWater(activity,user.getSaruNum(),pageIndex, pageSize);
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                    // The page number is raised before the request and lowered again in onSuccess
                    // if the reply is a network failure or an empty page.
                    pageIndex++;
                    PhonePospApi.getInstance2().queryTransferWater(activity,user.getSaruNum(), pageIndex, pageSize);
                }
            });
            // The list is created before the first query so the handler always has one to fill.
            records = new ArrayList<>();
            PhonePospApi.getInstance2().queryTransferWater(this,user.getSaruNum(), pageIndex, pageSize);
        }
    }

    @Override
    public void onSuccess(int requestCode, Object result, int statusCode) {
        //网络不可用
        if (statusCode == 1){
            ToastHelper.showNetworkError();
            // Example: a pull-up moved pageIndex from 2 to 3 and then failed, so it goes back to
            // 2; page 1 stays 1.
            if (pageIndex > 1){
                pageIndex--;
            }
            handler.sendEmptyMessage(msgDone);
            return;
        }

        //转账流水数据收取成功
        if (requestCode == 29){
            if (result!=null){
                ArrayList<TransAccountWaterData> datas = (ArrayList<TransAccountWaterData>) result;
                if (datas.size()>0){
                   Message msg = new Message();
                    // pageIndex at reply time decides between replacing and appending.
                    if (pageIndex==1){
                        msg.what = msgFirstPage;
                    }else {
                        msg.what = msgMorePages;
                    }

                    Bundle data = new Bundle();
                    data.putParcelableArrayList("sourceDatas",datas);
                    msg.setData(data);
                    handler.sendMessage(msg);
                }else {
                    // This is sent with no data, so the receiving branch finds no list and only
                    // ends the refresh.
                    if (pageIndex > 1){
                        pageIndex--;
                        handler.sendEmptyMessage(msgMorePages);
                    }else {
                        handler.sendEmptyMessage(msgFirstPage);
                    }
                    ToastHelper.showToast("已无更多转账信息！");
                }
            }else {
                // A null result is posted as an empty first-page message, so the handler shows its
                // no-data toast and ends the refresh; the server-failure toast follows.
                handler.sendEmptyMessage(msgFirstPage);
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
}
