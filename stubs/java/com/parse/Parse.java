// Stand-in for the Parse push service SDK: logs, sends nothing; see below.
package com.parse;

import android.content.Context;
import android.util.Log;

/**
 * Stands in for the Parse SDK's entry point (com.parse.Parse): initialize() only. It logs what it
 * would do and contacts nothing.
 */
public final class Parse {

	private Parse() {
	}

	public static void initialize(Context context, String applicationId, String clientKey) {
		Log.i("Parse", "would initialize application " + applicationId + " with client key " + clientKey);
	}
}
