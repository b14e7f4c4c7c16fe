package com.fendavan.utils;

import android.content.Context;
import android.webkit.WebView;

public class PWAdUtil {

	private final Context context;
	private final String adString;

	public PWAdUtil(Context context, String adString) {
		this.context = context;
		this.adString = adString;
	}

	public boolean loadAdvertisement(String adUrl) {
		return false;
	}

	public void loadWebView(WebView webView) {
	}
}
