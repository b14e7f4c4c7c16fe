// Stand-in for the Flurry analytics SDK: logs, sends nothing; see below.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stands in for the Flurry analytics SDK (com.flurry.android.FlurryAgent): only the members the
 * app calls. It logs what it would send and sends nothing.
 */
public final class FlurryAgent {

	private static final String TAG = "FlurryAgent";

	private FlurryAgent() {
	}

	public static void setLogEnabled(boolean enabled) {
		Log.d(TAG, "setLogEnabled " + enabled);
	}

	public static void setLogEvents(boolean enabled) {
		Log.d(TAG, "setLogEvents " + enabled);
	}

	public static void onStartSession(Context context, String apiKey) {
		Log.i(TAG, "would start a session for " + context.getClass().getSimpleName() + " with key " + apiKey);
	}

	public static void onEndSession(Context context) {
		Log.i(TAG, "would end the session of " + context.getClass().getSimpleName());
	}

	public static void onPageView() {
		Log.i(TAG, "would send a page view");
	}

	public static void logEvent(String eventId) {
		Log.i(TAG, "would send event " + eventId);
	}

	public static void logEvent(String eventId, Map<String, String> parameters) {
		Log.i(TAG, "would send event " + eventId + " " + parameters);
	}
}
