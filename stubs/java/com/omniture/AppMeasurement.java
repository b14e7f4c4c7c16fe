// Stand-in for the SiteCatalyst (Omniture) measurement library: logs, sends nothing; see below.
package com.omniture;

import android.app.Application;
import android.util.Log;

/**
 * Stands in for the Omniture SiteCatalyst measurement library (com.omniture.AppMeasurement): the
 * public fields the app sets and track(). It logs what it would send and sends nothing.
 */
public class AppMeasurement {

	private static final String TAG = "AppMeasurement";

	public String account;
	public String pageName;
	public String trackingServer;
	public String prop10;

	public AppMeasurement(Application application) {
	}

	public void track() {
		Log.i(TAG, "would send to " + trackingServer + ": account=" + account + " pageName=" + pageName
				+ " prop10=" + prop10);
	}
}
