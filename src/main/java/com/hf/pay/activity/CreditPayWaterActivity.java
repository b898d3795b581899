/*
 * Shows the logged-in user's credit-card repayment records in a pull-to-refresh list, fetched from
 * the payment API page by page with 100 rows per page. Pulling down reloads page 1 and pulling up
 * asks for the next page. onSuccess turns each reply into a message, and the handler either
 * replaces the list (page 1) or appends to it, then redraws the adapter and ends the pull
 * animation. currentPage is the shared state: it is advanced before a request and stepped back
 * when a reply fails or is empty, so the next pull-up asks for the same page again.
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
import com.hf.pay.adapter.CreditWaterAdapter;
import com.hf.pay.api.PhonePospApi;
import com.hf.pay.data.CreditWaterData;
import com.hf.pay.data.UserData;
import com.hf.pay.util.AccountUtils;

import java.util.ArrayList;

public class CreditPayWaterActivity extends BaseActionBarActivity implements HttpEngine.OperationListener {

    /**
     * Backing list given to the adapter; it is cleared and refilled, or appended to, in place so
     * the adapter sees every change.
     */
    private ArrayList<CreditWaterData> streamData;

    /**
     * Lets the anonymous refresh listener pass this activity as the API listener, since plain this
     * there would mean the listener itself.
     */
    private CreditPayWaterActivity activity = this;
    private UserData user;

    private PullToRefreshListView blanceStreamList;

    private final int PAGE_SIZE = 100;
    /**
     * 1-based page number of the last request; it never drops below 1 because every rollback
     * checks currentPage > 1 first.
     */
    private int currentPage = 1;

    private final int MSG_REFRESH = 1;
    private final int MSG_LOAD_MORE = 2;
    private final int MSG_NOTIFY = 3;

    private CreditWaterAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blance_stream_layout);

        initViews();
    }

    private void initViews() {

        // If the login check fails, the activity finishes before any view or list is set up, so no
        // query is sent.
        user = PhonePospApi.getInstance2().getUser();
        if (!AccountUtils.checkLogin(this, user)) {
            finish();
            return;
        }

        setTitle("信用卡还款流水");
        getSupportActionBar().show();
        blanceStreamList = (PullToRefreshListView) findViewById(R.id.blance_stream_ptrl);
        // BOTH enables the pull-down gesture (reload) and the pull-up gesture (next page).
        blanceStreamList.setMode(PullToRefreshBase.Mode.BOTH);

        blanceStreamList.setOnRefreshListener(
                new PullToRefreshBase.OnRefreshListener2<ListView>() {

                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        currentPage = 1;
                        PhonePospApi.getInstance2().queryCreditWater(activity,
                                user.getSaruNum(), currentPage, PAGE_SIZE);
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // Incremented before the request so onSuccess can tell a first page from a
                        // later one, and rolled back if that page fails or comes back empty.
                        // Example: at page 2, a pull-up asks for page 3; an empty reply sets
                        // currentPage back to 2.
                        currentPage++;
                        PhonePospApi.getInstance2().queryCreditWater(activity,
                                user.getSaruNum(), currentPage, PAGE_SIZE);
                    }
                });

        streamData = new ArrayList<>();

        // Initial load of page 1; the reply arrives through onSuccess.
        PhonePospApi.getInstance2().queryCreditWater(this, user.getSaruNum(), currentPage, PAGE_SIZE);
    }

    /**
     * Created on the thread that constructs the activity, the main thread, so the list and adapter
     * changes in handleMessage run on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH:
                    ArrayList<CreditWaterData> sourceDatas = msg.getData()
                            .getParcelableArrayList("sourceDatas");

                    // An empty message sent from onSuccess carries no bundle entry, so sourceDatas
                    // is null here and the "no data found" toast is shown.
                    if (sourceDatas == null || sourceDatas.size() == 0) {
                        ToastHelper.showToast("未查询到任何数据");
                    }

                    // With nothing to show, the current rows are kept; the notify message is still
                    // sent so the pull-to-refresh spinner stops.
                    if (sourceDatas == null) {
                        handler.sendEmptyMessage(MSG_NOTIFY);
                        break;
                    }

                    streamData.clear();
                    streamData.addAll(sourceDatas);

                    // The adapter is created only on the first non-null result; later refreshes
                    // reuse it and rely on the notify step.
                    if (adapter == null) {
                        adapter = new CreditWaterAdapter(CreditPayWaterActivity.this, streamData);
                        blanceStreamList.setAdapter(adapter);
                    }

                    handler.sendEmptyMessage(MSG_NOTIFY);
                    break;
                case MSG_LOAD_MORE:
                    ArrayList<CreditWaterData> sourceDatas2 = msg.getData()
                            .getParcelableArrayList("sourceDatas");

                    if (sourceDatas2 == null) {
                        handler.sendEmptyMessage(MSG_NOTIFY);
                        break;
                    }

                    streamData.addAll(sourceDatas2);

                    handler.sendEmptyMessage(MSG_NOTIFY);
                    break;
                // Every path ends here: the list is redrawn if an adapter exists, and the refresh
                // indicator is always stopped.
                case MSG_NOTIFY:
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    blanceStreamList.onRefreshComplete();
                    break;
            }
        }
    };

    @Override
    public void onSuccess(int op, Object result, int status) {
        // status 1 is treated as a network error. Only op 28 (this query's response) is
        // handled.
        if (status == 1) {
            ToastHelper.showNetworkError();
            // Undoes the page advance from the pull-up so a retry requests the same page.
            if (currentPage > 1) currentPage--;
            handler.sendEmptyMessage(MSG_NOTIFY);
        } else if (op == 28) {
            if (result != null) {
                ArrayList<CreditWaterData> sourceDatas = (ArrayList<CreditWaterData>) result;

                if (sourceDatas.size() > 0) {

                    Message msg = new Message();
                    // Page 1 means a reload that replaces the rows; any higher page means a
                    // load-more that appends them.
                    if (currentPage == 1) {
                        msg.what = MSG_REFRESH;
                    } else {
                        msg.what = MSG_LOAD_MORE;
                    }
                    Bundle data = new Bundle();
                    data.putParcelableArrayList("sourceDatas", sourceDatas);
                    msg.setData(data);
                    handler.sendMessage(msg);
                } else {
                    if (currentPage > 1) currentPage--;
                    // Sent with no data, so the handler shows the "no data" toast, keeps the
                    // current rows and stops the refresh indicator.
                    handler.sendEmptyMessage(MSG_REFRESH);
                    ToastHelper.showToast("已无更多信用卡还款信息！");
                }
            } else {
                if (currentPage > 1) currentPage--;
                handler.sendEmptyMessage(MSG_REFRESH);
                ToastHelper.showToast(R.string.tip_connect_server_failed);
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
