/*
 * Activity that shows content in a WebView from the web_view layout, with the action bar visible.
 * onCreate sends downloads to an external viewer and handles JavaScript alert and confirm with
 * CustomAlertDialogCreater dialogs. It also drives a progress bar from load progress and sets a
 * user agent containing the app version, with JavaScript enabled. onActivityResult gives a picked
 * file Uri for request code 1 to a pending filePathCallback exactly once.
 */
package com.velvovik.library;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.velvovik.library.util.AppUtils;

public class BaseWebActivity extends BaseActionBarActivity {
	protected WebView webView;
	protected WebSettings webSettings;
	/**
	 * A pending file-pick callback. It is cleared after one delivery, so a later result is not
	 * sent to it again.
	 */
	protected ValueCallback<Uri> filePathCallback;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode == 1 && filePathCallback != null) {
			// A cancelled pick or missing intent gives null, which is still delivered so the
			// callback is not left pending.
			Uri result = intent != null && resultCode == RESULT_OK ? intent.getData() : null;
			filePathCallback.onReceiveValue(result);
			filePathCallback = null;
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle arg0) {
		setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light);
		super.onCreate(arg0);
		setContentView(R.layout.web_view);
		// The base onCreate hides the bar, so it is shown again here.
		getSupportActionBar().show();
		
		webView = (WebView) findViewById(R.id.webview);
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		
		webView.setDownloadListener(new DownloadListener() {
			
			@Override
			public void onDownloadStart(String url, String arg1, String arg2, String arg3,
					long arg4) {
				// The download URL is handed to any app that can view it. When none exists the
				// exception is swallowed and nothing happens.
				Intent intent = new Intent(Intent.ACTION_VIEW);   
				intent.setData(Uri.parse(url));
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					// No app can open this URL; the download is not started.
				}
			}
		});
		final ProgressBar progressbar = (ProgressBar) findViewById(R.id.webview_progressbar);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
				CustomAlertDialogCreater creater = CustomAlertDialogCreater.newInstance(BaseWebActivity.this);
				creater.setTitle(getString(R.string.app_name)).setMessage(message)
						.setPositiveButton(new CustomAlertDialogCreater.ButtonClickListener(){
							@Override
							public void onClick(Dialog dialog) {
								result.confirm();
							}
						}).setCancelable(false);
				creater.create().show();
				return true;
			}

			@Override
			public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
				CustomAlertDialogCreater creater = CustomAlertDialogCreater.newInstance(BaseWebActivity.this);
				creater.setTitle(getString(R.string.app_name)).setMessage(message)
						.setPositiveButton(new CustomAlertDialogCreater.ButtonClickListener(){
							@Override
							public void onClick(Dialog dialog) {
								result.confirm();
							}
						}).setNegativeButton(new CustomAlertDialogCreater.ButtonClickListener(){
							@Override
							public void onClick(Dialog dialog) {
								result.cancel();
							}
						}).setCancelable(false);
				creater.create().show();
				return true;
			}
			
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// WebView reports progress as 0 to 100, which is passed straight to the bar.
				progressbar.setProgress(newProgress);
			}
			
		});
		webSettings = webView.getSettings();
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		// The app version is put into the fixed user-agent pattern.
		webSettings.setUserAgentString(String.format("GK_ANDROID;%s;Android", AppUtils.getAppVersion(this)));
		webSettings.setJavaScriptEnabled(true);

	}

}
