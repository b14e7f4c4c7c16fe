/*
 * Answers layout questions from the current resource configuration: a tablet needs Honeycomb or
 * later and a screen-size class of at least extra-large, and the landscape check adds the
 * orientation.
 */
package com.fendavan.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

/**
 * Screen helpers. A tablet is an extra-large screen (10"); phones and 7" tablets are not.
 */
public class PWUiUtils {

	public static boolean atLeastHoneycomb() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	public static boolean isHoneycombTablet(Context context) {
		// Masking keeps only the size class, so the other bits packed into screenLayout do not
		// affect the comparison.
		return atLeastHoneycomb() && (context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
	}

	public static boolean isLandscapeHoneyCombTablet(Context context) {
		return isHoneycombTablet(context) && context.getResources().getConfiguration().orientation
				== Configuration.ORIENTATION_LANDSCAPE;
	}
}
