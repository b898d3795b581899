/*
 * Lists the user's withdrawal records in a pull-to-refresh view, fetched 100 at a time. initViews
 * checks the login, requests page 1 and wires pull-down to reload page 1 and pull-up to load the
 * next page. onSuccess turns each reply into a handler message whose kind depends on the current
 * pageNo. The handler copies rows into adapterData, replacing them for the first page and
 * appending for later pages, then sends MSG_REFRESH_DONE to notify the adapter and end the refresh
 * animation.
 */
package com.hf.pay.activity.t0;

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
import com.hf.pay.adapter.T0StreamAdapter;
import com.hf.pay.api.PhonePospApi;
import com.hf.pay.data.T0WaterData;
import com.hf.pay.data.UserData;
import com.hf.pay.util.AccountUtils;

import java.util.ArrayList;

public class T0StreamActivity extends BaseActionBarActivity implements HttpEngine.OperationListener {

    /**
     * Set in onCreate before initViews runs, because the handler and listeners pass it as Context
     * and callback.
     */
    private T0StreamActivity self;
    private UserData user;
    private PullToRefreshListView listView;
    /**
     * Holds the last list taken from a first-page message; it is null after a message without
     * data.
     */
    private ArrayList<T0WaterData> dataList;
    private T0StreamAdapter adapter;
    private final int pageSize = 100;
    private int pageNo = 1;

    /**
     * The list owned by the adapter; rows are copied into it, so the adapter keeps the same
     * instance across reloads.
     */
    private ArrayList<T0WaterData> adapterData = new ArrayList<>();

    private final int MSG_FIRST_PAGE = 1;
    private final int MSG_NEXT_PAGE = 2;
    private final int MSG_REFRESH_DONE = 3;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_FIRST_PAGE:
                    Bundle bundle = msg.getData();
                    // An empty message gives an empty Bundle, so dataList becomes null and the
                    // no-records branch runs.
                    dataList = bundle.getParcelableArrayList("sourceDatas");
                    if ((dataList == null) || (dataList.size() == 0)) {
                        ToastHelper.showToast("已无更多交易信息");
                        ToastHelper.dismissProgressDialog(self);
                    }
                    // With no data, adapterData is not cleared, so rows shown earlier stay on
                    // screen.
                    if (dataList != null) {
                        adapterData.clear();
                        adapterData.addAll(dataList);
                        if (adapter == null) {
                            // The adapter is only created once a first page with data has arrived.
                            adapter = new T0StreamAdapter(self, adapterData);
                            listView.setAdapter(adapter);
                        }
                        handler.sendEmptyMessage(MSG_REFRESH_DONE);
                    } else {
                        handler.sendEmptyMessage(MSG_REFRESH_DONE);
                    }
                    break;
                case MSG_NEXT_PAGE:
                    bundle = msg.getData();
                    ArrayList<T0WaterData> data = bundle.getParcelableArrayList("sourceDatas");
                    if (data != null) {
                        // Later pages extend the shown list, e.g. two full pages give 200 rows.
                        adapterData.addAll(data);
                        handler.sendEmptyMessage(MSG_REFRESH_DONE);
                    } else {
                        handler.sendEmptyMessage(MSG_REFRESH_DONE);
                    }
                    break;
                case MSG_REFRESH_DONE:
                    // Until a first page with rows has arrived there is no adapter, so only the
                    // refresh animation is stopped here.
                    if (adapter != null) {
                        ToastHelper.dismissProgressDialog(self);
                        adapter.notifyDataSetChanged();
                    }
                    listView.onRefreshComplete();
                    break;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_t0_stream);
        self = this;
        ToastHelper.showProgressDialog(self, "加载中", null, true);
        initViews();
    }

    private void initViews() {
        getSupportActionBar().show();
        setTitle("取现明细");
        user = PhonePospApi.getInstance2().getUser();
        if (!AccountUtils.checkLogin(self, user)) {
            finish();
        } else {
            listView = (PullToRefreshListView) findViewById(R.id.t0_blance_stream_ptrl);
            listView.setMode(PullToRefreshBase.Mode.BOTH);
            listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                    // Pull-down restarts at page 1 so its reply replaces the list instead of
                    // appending.
                    pageNo = 1;
                    PhonePospApi.getInstance2().loadT0Water(self, user.getSaruNum(), pageNo, pageSize);
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                    // pageNo is raised before the request so onSuccess sends the reply down the
                    // append path.
                    PhonePospApi.getInstance2().loadT0Water(self, user.getSaruNum(), ++pageNo, pageSize);
                }
            });

            PhonePospApi.getInstance2().loadT0Water(self, user.getSaruNum(), pageNo, pageSize);
        }
    }

    @Override
    public void onSuccess(int op, Object data, int status) {
        // Only op 20 is handled; its payload is cast to a list of T0WaterData.
        switch (op) {
            case 20:
                if (data != null) {
                    ArrayList<T0WaterData> t0WaterData = (ArrayList<T0WaterData>) data;
                    if (t0WaterData.size() > 0) {
                        Message msg = new Message();
                        // The message kind comes from pageNo at reply time: page 1 replaces, any
                        // later page appends.
                        if (pageNo == 1) {
                            msg.what = MSG_FIRST_PAGE;
                        } else {
                            msg.what = MSG_NEXT_PAGE;
                        }
                        Bundle bundle = new Bundle();
                        bundle.putParcelableArrayList("sourceDatas", t0WaterData);
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    } else {
                        // A list with no rows is reported as a first-page message without a
                        // bundle, which shows the no-records toast.
                        handler.sendEmptyMessage(MSG_FIRST_PAGE);
                    }
                } else {
                    // Without a payload, the page counted by the pull-up is undone so the next
                    // pull-up asks for it again.
                    if (pageNo > 1) pageNo--;
                    handler.sendEmptyMessage(MSG_FIRST_PAGE);
                    ToastHelper.showToast(this, R.string.tip_connect_server_failed);
                }
                break;
        }
    }

    @Override
    public void onRequestStart(int op) {

    }

    @Override
    public void onRequestEnd(int op) {

    }

}
