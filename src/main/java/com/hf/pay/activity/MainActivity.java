/*
 * Runs the main screen: four bottom tabs, each backed by a fragment declared in the layout, plus a
 * message button in the title bar and an app version check. initViews() must run after
 * setContentView() because it looks up the tab views and fragments and commits a transaction that
 * shows only the first fragment. onClick() switches tabs by hiding every fragment, resetting every
 * icon and label, and then highlighting and showing the one that was clicked. The version check
 * started in onCreate() returns through onSuccess(). If the server build is newer than the
 * installed one, showUpdateDialog() offers a download, and pressing Back in either of its dialogs
 * finishes this activity.
 */
package com.hf.pay.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvovik.library.BaseActionBarActivity;
import com.velvovik.library.CustomAlertDialogCreater;
import com.velvovik.library.HttpEngine;
import com.velvovik.library.util.AppUtils;
import com.velvovik.library.util.ToastHelper;
import com.hf.pay.BrushApplication;
import com.hf.pay.R;
import com.hf.pay.api.PhonePospApi;
import com.hf.pay.util.AccountUtils;
import com.hf.pay.data.AndroidVersion;

/**
 * 主界面
 */
public class MainActivity extends BaseActionBarActivity implements HttpEngine.OperationListener {
    /**
     * Tab views are looked up and given click listeners in initViews(), and onClick()
     * switches between them.
     */
    private TextView moreLabel;

    /**
     * Clickable containers for the four tabs. Their ids are the case labels in onClick(), so a
     * layout id change must be made in both places.
     */
    private LinearLayout homeTab;
    private LinearLayout accountTab;
    private LinearLayout settingTab;
    private LinearLayout moreTab;

    /**
     * Title bar icon that opens MessageActivity. onClick() shows it only while the home tab is
     * selected.
     */
    private ImageView functionIcon;
    private ImageView homeIcon;
    private ImageView accountIcon;
    private ImageView settingIcon;
    private ImageView moreIcon;

    private TextView homeLabel;
    private TextView settingLabel;
    private TextView accountLabel;

    FragmentManager fragmentManager;
    /**
     * Replaced with a new transaction on every tab switch, because a FragmentTransaction can be
     * committed only once.
     */
    private FragmentTransaction fragmentTransaction;

    /**
     * Indexed 0 home, 1 account, 2 setting, 3 more, matching the fragment ids read in initViews()
     * and the show() calls in onClick().
     */
    private Fragment[] fragments = new Fragment[4];

    /**
     * 显示版本更新对话框
     *
     * @param version AndroidVersion
     */
    private void showUpdateDialog(final AndroidVersion version) {
        // Plain text view used as the dialog's custom body.
        TextView textView = new TextView(this);
        textView.setTextSize(16);
        textView.setText("发现新版本,请立即更新使用.");

        CustomAlertDialogCreater dialogCreater = CustomAlertDialogCreater.newInstance(this);
        dialogCreater.setTitle("版本更新").setCustomView(textView);
        dialogCreater.setPositiveButton(new CustomAlertDialogCreater.ButtonClickListener() {
            @Override
            public void onClick(Dialog dialog) {
                // Shows a progress dialog while the APK downloads. Pressing Back here dismisses it
                // and finishes the activity, leaving the user without the main screen.
                ToastHelper.showProgressDialog(MainActivity.this, "正在下载", new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            ToastHelper.dismissProgressDialog(MainActivity.this);
                            finish();
                            return true;
                        }
                        return false;
                    }
                }, false);
                // The download starts right after the progress dialog appears. Nothing in this
                // class dismisses that dialog when the download completes.
                AccountUtils.downloadNewApk(MainActivity.this, version);
            }
        });
        dialogCreater.setNegativeText("取消");
        dialogCreater.setNegativeButton(null);
        Dialog dialog = dialogCreater.create();
        // Not cancelable, so Back does not dismiss the dialog by default. The key listener below
        // takes over Back: it closes the dialog and finishes the activity, so declining with Back
        // leaves the main screen.
        dialog.setCancelable(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Also dismisses any progress dialog that may still be showing before the
                    // activity closes.
                    ToastHelper.dismissProgressDialog(MainActivity.this);
                    dialog.dismiss();
                    finish();
                    return true;
                }
                return false;
            }
        });
        dialog.show();
    }

    /**
     * 初始化标题栏、底部标签和各页面
     */
    private void initViews() {
        BrushApplication app = BrushApplication.getInstance();
        app.registerActivity(this);
        setTitle(R.string.main_name);
        getSupportActionBar().show();
        getHomeButton().setVisibility(View.INVISIBLE);

        View functionView;
        // Inflated with no parent; addTitleBarButton() places it in the title bar.
        functionView = LayoutInflater.from(this).inflate(R.layout.function_layout_bitmap, null);
        functionIcon = (ImageView) functionView.findViewById(R.id.iv_function);
        functionIcon.setImageResource(R.drawable.message);

        functionIcon.setVisibility(View.VISIBLE);
        addTitleBarButton(functionView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, MessageActivity.class));
            }
        });

        homeIcon = ((ImageView) findViewById(R.id.main_pager_btn));
        accountIcon = ((ImageView) findViewById(R.id.account_btn));
        settingIcon = ((ImageView) findViewById(R.id.setting_btn));
        moreIcon = ((ImageView) findViewById(R.id.more_btn));

        homeTab = ((LinearLayout) findViewById(R.id.yf_zhuye));
        settingTab = ((LinearLayout) findViewById(R.id.yf_sezhi));
        accountTab = ((LinearLayout) findViewById(R.id.yf_zhanghu));
        moreTab = (LinearLayout) findViewById(R.id.yf_gengduo);

        homeLabel = ((TextView) findViewById(R.id.yf_text_sy));
        settingLabel = ((TextView) findViewById(R.id.yf_text_sz));
        accountLabel = ((TextView) findViewById(R.id.yf_text_zh));
        moreLabel = ((TextView) findViewById(R.id.yf_text_gd));

        // All four tabs share this activity as their listener, and onClick() tells them apart by
        // view id.
        homeTab.setOnClickListener(this);
        settingTab.setOnClickListener(this);
        accountTab.setOnClickListener(this);
        moreTab.setOnClickListener(this);

        fragmentManager = getSupportFragmentManager();

        // Fragments come from the layout's static fragment tags, so these lookups depend on
        // setContentView() having run first.
        fragments[0] = fragmentManager.findFragmentById(R.id.main_fragment);
        fragments[1] = fragmentManager.findFragmentById(R.id.account_fragment);
        fragments[2] = fragmentManager.findFragmentById(R.id.setting_fragment);
        fragments[3] = fragmentManager.findFragmentById(R.id.more_fragment);

        // The starting state is home shown and the others hidden. The tab icons and label colours
        // are not set here, so the initial highlight comes from the layout.
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.show(fragments[0]);
        fragmentTransaction.hide(fragments[1]);
        fragmentTransaction.hide(fragments[2]);
        fragmentTransaction.hide(fragments[3]);
        fragmentTransaction.commit();
    }

    @Override
    public void onSuccess(int op, Object data, int status) {
        // A status of 1 only dismisses the progress dialog and stops here, before the op code is
        // checked.
        if (status == 1) {
            ToastHelper.dismissProgressDialog();
            return;
        }

        // Any op code other than 10 is ignored.
        if (op == 10) {
            if (data != null) {
                AndroidVersion version = (AndroidVersion) data;
                // A result code of 0 means the check succeeded. Any other code shows the server's
                // message instead.
                if (version.getResultCode() == 0) {
                    Log.e("hf_pay", version.toString());
                    // For example, a server build of 12 against an installed version code of 11
                    // opens the dialog, while 11 against 11 does nothing.
                    if (version.getBuild() > AppUtils.getVersionCode(this)) {
                        showUpdateDialog(version);
                    }
                } else {
                    ToastHelper.showToast(version.getMessage());
                }
            } else {
                // Null data is treated as a failure to reach the server.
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

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Everything is reset first, so only the matching case below re-highlights one tab. For an
        // id outside the four cases, all icons and labels end up unhighlighted, but the
        // transaction is never committed and the fragments keep their visibility.
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.hide(fragments[0]);
        fragmentTransaction.hide(fragments[1]);
        fragmentTransaction.hide(fragments[2]);
        fragmentTransaction.hide(fragments[3]);

        homeIcon.setImageResource(R.drawable.yfsyno);
        accountIcon.setImageResource(R.drawable.yfzhno);
        settingIcon.setImageResource(R.drawable.yfszno);
        moreIcon.setImageResource(R.drawable.yfgdno);

        homeLabel.setTextColor(getResources().getColor(R.color.no));
        accountLabel.setTextColor(getResources().getColor(R.color.no));
        settingLabel.setTextColor(getResources().getColor(R.color.no));
        moreLabel.setTextColor(getResources().getColor(R.color.no));

        switch (v.getId()) {
            case R.id.yf_zhuye:
                setTitle(R.string.main_name);
                // The message button is visible only on the home tab; each other case hides it.
                functionIcon.setVisibility(View.VISIBLE);
                homeIcon.setImageResource(R.drawable.yfsyyes);
                homeLabel.setTextColor(getResources().getColor(R.color.yes));
                fragmentTransaction.show(fragments[0]).commit();
                break;
            case R.id.yf_zhanghu:
                setTitle("账户");
                functionIcon.setVisibility(View.INVISIBLE);
                accountIcon.setImageResource(R.drawable.yfzhyes);
                accountLabel.setTextColor(getResources().getColor(R.color.yes));
                fragmentTransaction.show(fragments[1]).commit();
                break;
            case R.id.yf_sezhi:
                setTitle("设置");
                functionIcon.setVisibility(View.INVISIBLE);
                settingIcon.setImageResource(R.drawable.yfszyes);
                settingLabel.setTextColor(getResources().getColor(R.color.yes));
                fragmentTransaction.show(fragments[2]).commit();
                break;
            case R.id.yf_gengduo:
                setTitle("更多");
                functionIcon.setVisibility(View.INVISIBLE);
                moreIcon.setImageResource(R.drawable.yfgdyes);
                moreLabel.setTextColor(getResources().getColor(R.color.yes));
                fragmentTransaction.show(fragments[3]).commit();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The views and fragments are set up before the version request is sent, so a fast reply
        // can already show the dialog over a built screen.
        initViews();
        // The result arrives in onSuccess() with op == 10.
        PhonePospApi.getInstance2().checkAppVersion(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
