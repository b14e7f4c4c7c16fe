// Stand-in for the Parse push service SDK: logs, sends nothing; see below.
package com.parse;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Stands in for the Parse SDK's push service (com.parse.PushService): subscribe() only. It logs
 * what it would send and sends nothing.
 */
public final class PushService {

	private PushService() {
	}

	public static void subscribe(Context context, String channel, Class<? extends Activity> cls) {
		Log.i("PushService", "would subscribe to channel " + channel + ", opening " + cls.getSimpleName());
	}
}
