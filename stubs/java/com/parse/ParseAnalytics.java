// Stand-in for the Parse push service SDK: logs, sends nothing; see below.
package com.parse;

import android.content.Intent;
import android.util.Log;

/**
 * Stands in for the Parse SDK's analytics (com.parse.ParseAnalytics): trackAppOpened() only. It
 * logs what it would send and sends nothing.
 */
public final class ParseAnalytics {

	private ParseAnalytics() {
	}

	public static void trackAppOpened(Intent intent) {
		Log.i("ParseAnalytics", "would send app opened, intent " + intent);
	}
}
