/*
 * Lottery screen that loads a web page into a WebView with JavaScript and zoom enabled. A progress
 * dialog stays up until the page finishes loading or reports an error, and links open inside the
 * same view.
 */
package com.hf.pay.activity;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velvovik.library.BaseActionBarActivity;
import com.velvovik.library.util.ToastHelper;
import com.hf.pay.R;

public class LotteryActivity extends BaseActionBarActivity {
    private WebView webView;

    private void initViews() {
        setTitle("彩票");
        getSupportActionBar().show();
        webView = (WebView) findViewById(R.id.webview);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load followed links itself, so navigation stays
                // in this screen.
                return false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Dismissing on error as well keeps the dialog from staying up when the page fails
                // to load.
                ToastHelper.dismissProgressDialog(LotteryActivity.this);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                ToastHelper.dismissProgressDialog(LotteryActivity.this);
            }

        });
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        webView.loadUrl("http://www.lecai.com/lottery");
        // The dialog is shown after loading starts. It relies on onPageFinished or onReceivedError
        // to close it.
        ToastHelper.showProgressDialog(this, "正在加载", null, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lottery);
        initViews();
    }
}
