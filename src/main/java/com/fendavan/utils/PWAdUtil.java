/*
 * Caches one screen's ad HTML in the app's shared preferences and shows it. loadAdvertisement
 * fetches the page and stores it under adString, and loadWebView later renders whatever is stored
 * there. The two calls share only that preference entry, so loadWebView shows the last successful
 * fetch, or an empty page if no fetch has succeeded.
 */
package com.fendavan.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import com.fendavan.PWApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

/**
 * Loads a screen's ad HTML from the ad server, keeps it in the preferences under the screen's ad
 * key, and shows it in a WebView.
 */
public class PWAdUtil {

	private static final String TAG = "PWAdUtil";

	private final SharedPreferences prefs;
	private final String adString;

	public PWAdUtil(Context context, String adString) {
		this.prefs = context.getSharedPreferences(PWApplication.PREFERENCE_FILENAME, Context.MODE_PRIVATE);
		this.adString = adString;
	}

	/** Fetches the ad page (worker thread); returns whether it was fetched and kept. */
	public boolean loadAdvertisement(String adUrl) {
		BufferedReader in = null;
		try {
			URLConnection connection = new URL(adUrl).openConnection();
			connection.setConnectTimeout(PWApplication.AD_CONNECT_TIME_OUT);
			connection.setReadTimeout(PWApplication.AD_READ_TIME_OUT);
			in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			StringBuilder html = new StringBuilder();
			String line;
			// readLine strips the line breaks, so the stored HTML is the lines joined with no
			// separator.
			while ((line = in.readLine()) != null) {
				html.append(line);
			}
			// commit writes synchronously, which fits the worker thread this runs on. The fetched
			// page is stored wrapped in center tags.
			prefs.edit().putString(adString, "<center>" + html + "</center>").commit();
			return true;
		} catch (IOException e) {
			Log.e(TAG, "Ad " + adUrl + " failed: " + e);
			return false;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					Log.e(TAG, e.getMessage());
				}
			}
		}
	}

	/** Shows the kept ad (UI thread). */
	public void loadWebView(WebView webView) {
		// The empty-string default means an ad that was never fetched renders as a blank page, and
		// the WebView is made visible either way.
		webView.loadDataWithBaseURL(null, prefs.getString(adString, ""), "text/html", "utf-8", null);
		webView.setVisibility(View.VISIBLE);
	}
}
