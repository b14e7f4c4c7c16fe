package com.fendavan.custom.webviewclients;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fendavan.PWApplication;

public class PWVideoAdWebViewClient extends WebViewClient {

	public PWVideoAdWebViewClient() {
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		return false;
	}
}
