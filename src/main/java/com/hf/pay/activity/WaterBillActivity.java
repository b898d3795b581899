/*
 * Shows two pull-to-refresh lists of trade records in a two-page ViewPager, bank-card records on
 * page 0 and clearing records on page 1, with tab labels and a sliding cursor under them. onCreate
 * checks login and then sets up the cursor, tabs, pager and lists in that order, because the page
 * listener reads the cursor width and the lists live inside the inflated pages. It then loads both
 * lists. Each loader sends loadTradeInfo with its own callback, which posts either the record list
 * or a done message to the shared handler. The handler copies the list into that page's items,
 * creates the page's adapter once, and ends the pull indicator.
 */
package com.hf.pay.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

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
import java.util.List;

/**
 * The class registers no request listener itself; each loader passes an anonymous one, so the two
 * lists' replies never share a callback.
 */
public class WaterBillActivity extends BaseActionBarActivity {

    private ViewPager viewPager;//用于翻页的界面划分
    /**
     * Holds the two inflated pages in tab order, bank first, so a page index equals the tab index
     * given to TabClickListener.
     */
    private List<View> pageViews;//界面集合
    //银行卡交易流水界面布局和清算历史记录界面布局
    private View bankPageView, historyPageView;
    //银行卡交易流水、清算中心流水适配
    private TradeAdapter bankAdapter, clearAdapter;
    //记录的数据集合：银行卡、清算中心
    private ArrayList<TradeInfoEntity> bankItems, clearItems;
    private ArrayList<String> pageTitles = new ArrayList<>();
    private PullToRefreshListView bankListView, clearListView;//可刷新的listview
    private TextView currentTab, historyTab;//实时交易流水Tab和历史记录Tab视图

    /**
     * currentPage is the page the cursor last moved to and is read as the animation's start;
     * halfScreenWidth is the width of one tab and of the cursor.
     */
    private int currentPage, halfScreenWidth;//当前界面索引和半个屏幕宽度
    /**
     * Set in initCursor to 0 and to one tab width.
     */
    private int cursorOffset, cursorPosition;//cursor偏移量，cursor位置
    private ImageView cursorView;//移动时的视图

    /**
     * Read once in onCreate; the loaders take the user number from it for every request.
     */
    private UserData user;

    //不执行任何操作
    private final int msgBankNoop = 1, msgHistoryNoop = 2;
    //刷新银行卡交易流水记录、刷新清算中心记录
    private final int msgBankLoaded = 3, msgBankError = 4, msgHistoryLoaded = 5;
    //刷新银行卡记录完成、刷新清算中心记录完成
    private final int msgBankDone = 6, msgHistoryDone = 7;


    //页面管理集合，进行界面的管理
    public class PageViewAdapter extends PagerAdapter {
        /**
         * The same list built in initViewPager; the adapter neither copies it nor changes it.
         */
        private List<View> pages;

        public PageViewAdapter(List<View> pages) {
            this.pages = pages;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes only the page at that position, matching the add in instantiateItem, so a
            // page is not left in the container twice.
            container.removeView(pages.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inserts the page at child index 0 and returns the page itself as the key, which
            // isViewFromObject compares by identity.
            container.addView(pages.get(position), 0);

            return pages.get(position);
        }

        @Override
        public int getCount() {
            return pages.size();
        }


        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }

    public class PageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * Captured when the listener is created, so initCursor must already have set
         * halfScreenWidth; onCreate runs initViewPager after it.
         */
        int one = halfScreenWidth;

        @Override
        public void onPageSelected(int pageIndex) {
            // Slides from the old page's offset to the new one; example: on a 1080-pixel screen,
            // going from page 0 to 1 moves the cursor from x 0 to x 540.
            Animation animation = new TranslateAnimation(one * currentPage, one
                    * pageIndex, 0, 0);
            // currentPage is updated only after the animation is built, because the start point
            // needs the old value.
            currentPage = pageIndex;
            // Keeps the cursor at its end point after the animation ends instead of letting it
            // jump back.
            animation.setFillAfter(true);
            animation.setDuration(300);
            cursorView.startAnimation(animation);

            // The selected tab gets color_2 and the other gets color_d; only pages 0 and 1 exist.
            if (currentPage == 1) {
                currentTab.setTextColor(getResources().getColor(
                        R.color.color_d));
                historyTab.setTextColor(getResources().getColor(
                        R.color.color_2));
            } else if (currentPage == 0) {
                currentTab.setTextColor(getResources().getColor(
                        R.color.color_2));
                historyTab.setTextColor(getResources().getColor(
                        R.color.color_d));
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.water_bill_layout);
        user = PhonePospApi.getInstance2().getUser();
        // 确认是否登录过
        if (!AccountUtils.checkLogin(this, user)) {
            // On a failed check no view setup or load runs; finishing is the only action.
            finish();
        } else {
            // The cursor comes first because PageChangeListener reads halfScreenWidth; the pager
            // comes before the lists because the lists are found inside the pages inflated there.
            initCursor();
            initTabs();
            initViewPager();
            initListViews();
            refreshBills();
        }
    }

    /**
     * 清算中心
     */
    private void loadHistoryBills(int pageIndex, int countOfPage) {
        // The user number is the key of the query; this loader passes 2 where the bank loader
        // passes 1, together with the page and the page size.
        String result = user.getSaruNum();
        PhonePospApi.getInstance2().loadTradeInfo(
                new HttpEngine.OperationListener() {

                    @Override
                    public void onSuccess(int requestCode, Object result,
                                          int statusCode) {
                        // 网络不可用
                        if (statusCode == 1) {
                            // When the network is down msgHistoryDone is still posted, so this
                            // list's refresh is ended here.
                            handler.sendEmptyMessage(msgHistoryDone);
                            ToastHelper.showNetworkError();
                        } else if (requestCode == 9) {
                            if (result == null) {
                                handler.sendEmptyMessage(msgHistoryDone);
                                ToastHelper
                                        .showToast(R.string.tip_connect_server_failed);
                            } else {
                                TradeInfoData tradeInfoData = (TradeInfoData) result;
                                // A non-zero result code ends the refresh with the server's
                                // message; only a zero code posts the list.
                                if (tradeInfoData.getResultCode() != 0) {
                                    handler.sendEmptyMessage(msgHistoryDone);
                                    ToastHelper.showToast(tradeInfoData.getMessage());
                                } else {

                                    // The list may be null; updateHistoryList then only ends the
                                    // refresh.
                                    ArrayList<TradeInfoEntity> json = tradeInfoData
                                            .getJsonAry();

                                    Message msg = new Message();
                                    msg.what = msgHistoryLoaded;
                                    msg.obj = json;
                                    handler.sendMessage(msg);
                                }
                            }

                        }
                    }

                    @Override
                    public void onRequestStart(int requestCode) {

                    }

                    @Override
                    public void onRequestEnd(int requestCode) {

                    }
                }, result, 2, pageIndex, countOfPage);
    }

    /**
     * Messages run on the thread that created the activity; the loaded cases hand off to the
     * update methods, which in turn post the done cases.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case msgBankNoop: {
                    handleBankNoop(msg);
                }
                break;

                case msgBankLoaded: {
                    updateBankList(msg);
                }
                break;

                case msgHistoryLoaded: {
                    updateHistoryList(msg);
                }
                break;
                case msgBankDone: {
                    if (bankAdapter != null) {
                        bankAdapter.notifyDataSetChanged();
                    }
                    // Ends the pull indicator whether or not the adapter exists yet.
                    bankListView.onRefreshComplete();
                }
                break;
                case msgHistoryDone: {
                    if (clearAdapter != null) {
                        clearAdapter.notifyDataSetChanged();
                    }
                    clearListView.onRefreshComplete();
                }
                break;
            }

        }
    };

    /**
     *
     * update整个列表视图
     */
    @SuppressWarnings("unchecked")
    private void updateHistoryList(Message msg) {
        // A null list keeps the existing items on screen and only ends the refresh.
        if (msg.obj == null) {
            handler.sendEmptyMessage(msgHistoryDone);
            return;
        }

        ArrayList<TradeInfoEntity> historyList = (ArrayList<TradeInfoEntity>) msg.obj;

        if (clearItems == null) {
            clearItems = new ArrayList<TradeInfoEntity>();
        }
        // Replaces and never appends, so each load shows exactly the latest reply; e.g. 30 old
        // rows and a 12-row reply leave 12 rows.
        clearItems.clear();
        clearItems.addAll(historyList);

        // The adapter is bound once to clearItems, so later replacements are picked up through
        // notifyDataSetChanged in the done case.
        if (clearAdapter == null) {
            clearAdapter = new TradeAdapter(clearItems, 1, this);
            clearListView.setAdapter(clearAdapter);
        }

        handler.sendEmptyMessage(msgHistoryDone);
    }

    private void loadBankBills(int pageIndex, int countOfPage) {
        // Same request as the history loader, but with 1 as the type argument, and it posts the
        // bank messages.
        String result = user.getSaruNum();
        PhonePospApi.getInstance2().loadTradeInfo(
                new HttpEngine.OperationListener() {

                    @Override
                    public void onSuccess(int requestCode, Object result,
                                          int statusCode) {
                        // 网络不可用
                        if (statusCode == 1) {
                            // As in the history loader, msgBankDone is posted here, so the bank
                            // list's refresh is ended.
                            handler.sendEmptyMessage(msgBankDone);
                            ToastHelper.showNetworkError();
                        } else if (requestCode == 9) {
                            if (result == null) {
                                handler.sendEmptyMessage(msgBankDone);
                                ToastHelper
                                        .showToast(R.string.tip_connect_server_failed);
                            } else {
                                TradeInfoData tradeInfoData = (TradeInfoData) result;
                                if (tradeInfoData.getResultCode() != 0) {
                                    handler.sendEmptyMessage(msgBankDone);
                                    ToastHelper.showToast(tradeInfoData.getMessage());
                                } else {

                                    ArrayList<TradeInfoEntity> json = tradeInfoData
                                            .getJsonAry();

                                    Message msg = new Message();
                                    msg.what = msgBankLoaded;
                                    msg.obj = json;
                                    handler.sendMessage(msg);
                                }
                            }

                        }
                    }

                    @Override
                    public void onRequestStart(int requestCode) {

                    }

                    @Override
                    public void onRequestEnd(int requestCode) {

                    }
                }, result, 1, pageIndex, countOfPage);
    }

    @SuppressWarnings("unchecked")
    private void updateBankList(Message msg) {
        // Follows the same rules as updateHistoryList, for the bank list.
        if (msg.obj == null) {
            handler.sendEmptyMessage(msgBankDone);
            return;
        }

        ArrayList<TradeInfoEntity> currentList = (ArrayList<TradeInfoEntity>) msg.obj;

        if (bankItems == null) {
            bankItems = new ArrayList<TradeInfoEntity>();
        }

        bankItems.clear();
        bankItems.addAll(currentList);

        if (bankAdapter == null) {
            // Both adapters are built with 1 as their second argument.
            bankAdapter = new TradeAdapter(bankItems, 1, this);
            bankListView.setAdapter(bankAdapter);
        }
        handler.sendEmptyMessage(msgBankDone);
    }

    private void handleBankNoop(Message msg) {

    }

    /**
     * 返回结果后重新加载流水
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result carrying data under request code 1 reloads both lists from page 1.
        if (data != null && resultCode == Activity.RESULT_OK
                && requestCode == 1) {
            refreshBills();
        }
    }

    private void refreshBills() {
        // The bank and history loads are sent one after the other; each reply updates only its own
        // list, in whatever order the replies arrive.
        refreshBankBills();
        refreshHistoryBills();
    }

    private void initListViews() {
        bankListView = (PullToRefreshListView) bankPageView
                .findViewById(R.id.bank_card_water_bill_ptrl);
        bankListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                    }
                });
        // 设置上拉刷新功能
        bankListView.setMode(PullToRefreshBase.Mode.BOTH);
        bankListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {

                // Pull-down reloads page 1 of this list only.
                refreshBankBills();
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {

                // Pull-up loads nothing: it stamps the current time as the last-updated label and
                // ends the refresh through msgBankDone.
                String label = DateUtils.formatDateTime(
                        getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);

                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                // Call onRefreshComplete when the list has been refreshed.
                handler.sendEmptyMessage(msgBankDone);
            }
        });

        // The history list is found in the history page view, not in the activity layout.
        clearListView = (PullToRefreshListView) historyPageView
                .findViewById(R.id.clear_water_bill_ptrl);
        // 设置上拉刷新功能
        clearListView.setMode(PullToRefreshBase.Mode.BOTH);
        clearListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // Pull-down reloads page 1 of the history list only; pull-up below, like
                        // the bank list's, only updates the label.
                        refreshHistoryBills();
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        String label = DateUtils.formatDateTime(
                                getApplicationContext(),
                                System.currentTimeMillis(),
                                DateUtils.FORMAT_SHOW_TIME
                                        | DateUtils.FORMAT_SHOW_DATE
                                        | DateUtils.FORMAT_ABBREV_ALL);

                        // Update the LastUpdatedLabel
                        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
                                label);

                        // Call onRefreshComplete when the list has been refreshed.
                        handler.sendEmptyMessage(msgHistoryDone);
                    }
                });

        clearListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                    }
                });
    }

    private void refreshHistoryBills() {
        // Both refreshes ask for page 1 with up to 100 records, and no later page is requested
        // anywhere.
        int startPage = 1;
        int countOfPage = 100;
        loadHistoryBills(startPage, countOfPage);
    }

    private void refreshBankBills() {
        int startPage = 1;
        int countOfPage = 100;
        loadBankBills(startPage, countOfPage);
    }

    // tab点击事件监听器
    private class TabClickListener implements View.OnClickListener {
        private int tabIndex = 0;

        public TabClickListener(int tabIndex) {
            this.tabIndex = tabIndex;
        }

        @Override
        public void onClick(View v) {
            // Selecting the page fires onPageSelected, which moves the cursor and recolors the
            // tabs, so clicks and swipes share one path.
            viewPager.setCurrentItem(tabIndex);
        }

    }

    private void initViewPager() {
        viewPager = (ViewPager) findViewById(R.id.vPager);

        pageViews = new ArrayList<View>();
        LayoutInflater inflater = getLayoutInflater();

        // Inflated with no parent; the pager adapter adds them to its container when they are
        // needed.
        bankPageView = inflater.inflate(R.layout.bank_card_water_bill_layout,
                null);
        historyPageView = inflater.inflate(R.layout.clear_water_bill_layout,
                null);

        pageViews.add(bankPageView);
        pageViews.add(historyPageView);

        PageViewAdapter adapter = new PageViewAdapter(pageViews);
        viewPager.setAdapter(adapter);
        // Page 0 is shown first, matching the cursor's start at x 0.
        viewPager.setCurrentItem(0);
        viewPager.setOnPageChangeListener(new PageChangeListener());
    }

    /**
     *
     * 初始化头标
     */
    private void initTabs() {

        currentTab = (TextView) findViewById(R.id.current_waybill_title_txt);
        historyTab = (TextView) findViewById(R.id.history_waybill_title_txt);

        currentTab.setOnClickListener(new TabClickListener(0));
        historyTab.setOnClickListener(new TabClickListener(1));
    }

    private void initCursor() {
        cursorView = (ImageView) findViewById(R.id.cursor);

        // 获取分辨率宽度
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Example: a screen 1080 pixels wide gives 540, and the cursor then spans one tab at 2
        // pixels high.
        halfScreenWidth = dm.widthPixels / 2;

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                halfScreenWidth, 2);
        cursorView.setLayoutParams(params);

        // The MATRIX scale type makes the image follow the matrix set below rather than being
        // scaled to fit.
        cursorView.setScaleType(ImageView.ScaleType.MATRIX);
        float cursorX = 0;
        cursorPosition = 0;
        cursorOffset = halfScreenWidth;// 页卡1 -> 页卡2 偏移量
        Matrix matrix = new Matrix();
        // The first argument is the horizontal shift, so the image starts at the cursor
        // position, 0. cursorX goes in as the vertical shift, which is 0.
        matrix.postTranslate(cursorPosition, cursorX);
        cursorView.setImageMatrix(matrix);// 设置动画初始位置
    }
}
