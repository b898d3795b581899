/*
 * Lists the logged-in user's trade or settlement records page by page with pull-to-refresh. An
 * intent extra chooses record type 1 or 2, and any other value closes the screen. The first load
 * asks for page 1 with 100 rows. Pulling down reloads page 1 and replaces the list; pulling up
 * asks for the next page and appends it. onSuccess packs each type 9 response into a Message, with
 * what 1 for replace and 2 for append. The main-thread Handler changes tradeList, creates the
 * adapter on first use and always ends in MSG_STOP_REFRESH, which closes the progress dialog,
 * refreshes the list and resets the pull indicator. pageIndex is shared by the pull listener and
 * the callback.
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
import com.hf.pay.adapter.TradeAdapter;
import com.hf.pay.api.PhonePospApi;
import com.hf.pay.data.TradeInfoData;
import com.hf.pay.data.TradeInfoEntity;
import com.hf.pay.data.UserData;
import com.hf.pay.util.AccountUtils;

import java.util.ArrayList;

public class StreamActivity extends BaseActionBarActivity implements HttpEngine.OperationListener{
    /**
     * Lets the anonymous refresh listener pass the activity as the callback, since `this` there is
     * the listener.
     */
    private StreamActivity selfRef = this;
    private PullToRefreshListView listView;

    private ArrayList<TradeInfoEntity> tradeList;
    private TradeAdapter tradeAdapter;

    private UserData user;

    /**
     * Sent to the API and to the adapter; 1 is trade records, 2 settlement records.
     */
    private int tradeType = 1;
    private final int PAGE_SIZE = 100;
    /**
     * One-based number of the page last requested; it moves forward before the response arrives.
     */
    private int pageIndex = 1;

    private final int TYPE_TRADE = 1;
    private final int TYPE_SETTLE = 2;

    /**
     * Set apart from what values 1 (replace) and 2 (append) so the three cases don't collide.
     */
    private final int MSG_STOP_REFRESH = 3;

    private void initViews() {
        user = PhonePospApi.getInstance2().getUser();

        if (!AccountUtils.checkLogin(this, user)) {
            finish();
            return;
        } else {
            getSupportActionBar().show();
            
            // The extra is keyed by this class's fully qualified name; without it the screen shows
            // trades.
            tradeType = getIntent().getIntExtra(StreamActivity.class.getName(), TYPE_TRADE);

            if (tradeType == TYPE_TRADE) {
                setTitle("交易查询");
                ToastHelper.showProgressDialog(this, "加载中", null, true);
            } else if (tradeType == TYPE_SETTLE) {
                setTitle("清算查询");
                ToastHelper.showProgressDialog(this, "加载中", null, true);
            } else {
                finish();
                return;
            }

            listView = ((PullToRefreshListView) findViewById(R.id.blance_stream_ptrl));

            // BOTH turns on pull-down (reload) and pull-up (next page).
            listView.setMode(PullToRefreshBase.Mode.BOTH);

            listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                    // Resetting to 0 and pre-incrementing requests page 1 and leaves pageIndex at
                    // 1, so onSuccess sends the data to the replace branch.
                    pageIndex = 0;
                    PhonePospApi.getInstance2().loadTradeInfo(selfRef, user.getSaruNum(), tradeType, ++pageIndex, PAGE_SIZE);
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                    // From page 1 this requests page 2. The index is already advanced when the
                    // response is handled, which routes it to append.
                    PhonePospApi.getInstance2().loadTradeInfo(selfRef, user.getSaruNum(), tradeType, ++pageIndex, PAGE_SIZE);
                }
            });

            // Created before the first request so the handler always has a list. The adapter holds
            // this same instance, so later clear/addAll calls show up after notifyDataSetChanged.
            tradeList = new ArrayList<>();
            PhonePospApi.getInstance2().loadTradeInfo(this, user.getSaruNum(), tradeType, pageIndex, PAGE_SIZE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blance_stream_layout);

        initViews();
    }

    @Override
    public void onSuccess(int type, Object result, int status) {
        if (status == 1) {
            ToastHelper.showNetworkError();
            // Undoes a pull-up's increment so the same page is asked for again. Example: a failed
            // request for page 3 sets the index back to 2, and the next pull-up asks for 3. Page 1
            // is never lowered.
            if (pageIndex > 1) pageIndex--;
            handler.sendEmptyMessage(MSG_STOP_REFRESH);
            return;
        }

        if (type == 9) {
            if (result != null) {
                TradeInfoData data = (TradeInfoData)result;

                if (data.getResultCode() != 0) {
                    // An empty what=1 message has no bundle, so the handler reads a null list,
                    // shows the no-more toast and stops the refresh without touching the current
                    // rows.
                    handler.sendEmptyMessage(1);
                    ToastHelper.showToast(data.getMessage());
                } else {
                    ArrayList<TradeInfoEntity> tradeArray = data.getJsonAry();

                    Message message = new Message();
                    // The page number at response time decides between replacing (page 1) and
                    // appending (later pages).
                    if (pageIndex == 1) {
                        message.what = 1;
                    } else {
                        message.what = 2;
                    }

                    Bundle bundle = new Bundle();
                    // putParcelableArrayList needs TradeInfoEntity to be Parcelable.
                    bundle.putParcelableArrayList("sourceDatas", tradeArray);
                    message.setData(bundle);
                    handler.sendMessage(message);
                }
            } else {
                handler.sendEmptyMessage(1);
                ToastHelper.showToast(R.string.tip_connect_server_failed);
            }
        }
    }

    @Override
    public void onRequestStart(int type) {

    }

    @Override
    public void onRequestEnd(int type) {

    }

    /**
     * Created in a field initializer on the main thread, so messages sent from any callback are
     * handled on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 1:
                    ArrayList<TradeInfoEntity> tempList = msg.getData().getParcelableArrayList("sourceDatas");
                    // Both null and empty results show the no-more toast; only null skips the list
                    // update. An empty page 1 still clears the list.
                    if (tempList == null || tempList.size() == 0) {
                        ToastHelper.showToast("已无更多交易信息");
                    }
                    if (tempList == null) {
                        handler.sendEmptyMessage(MSG_STOP_REFRESH);
                        break;
                    }
                    // Cleared in place rather than replaced, so the adapter keeps pointing at the
                    // live list.
                    tradeList.clear();
                    tradeList.addAll(tempList);
                    if (tradeAdapter == null) {
                        tradeAdapter = new TradeAdapter(tradeList, tradeType, StreamActivity.this);
                        listView.setAdapter(tradeAdapter);
                    }
                    handler.sendEmptyMessage(MSG_STOP_REFRESH);
                    break;
                case 2:
                    ArrayList<TradeInfoEntity> orderList = msg.getData().getParcelableArrayList("sourceDatas");
                    if (orderList == null || orderList.size() == 0) {
                        ToastHelper.showToast("已无更多交易信息");
                    }
                    if (orderList == null) {
                        handler.sendEmptyMessage(MSG_STOP_REFRESH);
                        break;
                    }
                    // Appends without rebuilding; the adapter is notified in MSG_STOP_REFRESH.
                    tradeList.addAll(orderList);

                    handler.sendEmptyMessage(MSG_STOP_REFRESH);
                    break;
                case MSG_STOP_REFRESH://update view
                    // Covers the case where the first response failed or was empty, so the adapter
                    // is bound before it is notified.
                    if (tradeAdapter == null) {
                        tradeAdapter = new TradeAdapter(tradeList, tradeType, StreamActivity.this);
                        listView.setAdapter(tradeAdapter);
                    }
                  ToastHelper.dismissProgressDialog(StreamActivity.this);
                    tradeAdapter.notifyDataSetChanged();
                    // Resets the pull header or footer so the next pull can fire.
                    listView.onRefreshComplete();
                    break;
            }
        }

    };
}
