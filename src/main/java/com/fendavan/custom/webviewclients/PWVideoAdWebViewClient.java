/*
 * Turns one callback navigation of a web view into a static flag.
 */
package com.fendavan.custom.webviewclients;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fendavan.PWApplication;

/**
 * The splash ad's client: a video ad navigates to callback://videoended when it has played, which
 * lets the splash move on.
 */
public class PWVideoAdWebViewClient extends WebViewClient {

	public PWVideoAdWebViewClient() {
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url != null && url.startsWith("callback://videoended")) {
			PWApplication.VIDEO_AD_ENDED = true;
			// Returning true keeps the web view from loading the callback URL; any other URL,
			// including a null one, loads as usual.
			return true;
		}
		return false;
	}
}
