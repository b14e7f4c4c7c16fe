// Stand-in for the Parse push service SDK: logs, sends nothing; see below.
package com.parse;

import android.util.Log;

/**
 * Stands in for the Parse SDK's installation record (com.parse.ParseInstallation): the current
 * installation and saveInBackground() only. It logs what it would send and sends nothing.
 */
public class ParseInstallation {

	private static final ParseInstallation CURRENT = new ParseInstallation();

	public static ParseInstallation getCurrentInstallation() {
		return CURRENT;
	}

	public void saveInBackground() {
		Log.i("ParseInstallation", "would save the installation");
	}
}
