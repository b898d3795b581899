/*
 * Opens a fixed site in the web view supplied by BaseWebActivity and keeps every link the user
 * follows inside that same view.
 */
package com.hf.pay.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velvovik.library.BaseWebActivity;

public class WebsiteActivity extends BaseWebActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("官方网站");
		webView.setWebViewClient(new UrlLoadingClient());
		webView.loadUrl("http://www.site.example");
	}

	private class UrlLoadingClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the URL here and returning true tells WebView the navigation is already
			// handled, so it is not passed to another app.
			view.loadUrl(url);
			return true;
		}
	}
}
