/*
 * Reuses PWNewsActivity and changes only the category, title and empty text; getArticles maps
 * MOST_VIEWED to the application's viewed-article list.
 */
package com.fendavan.activities;

import com.fendavan.PWApplication;
import com.fendavan.rew.R;

/**
 * The reader screen of the articles read most.
 */
public class PWMostViewedActivity extends PWNewsActivity {

	@Override
	protected int getCategory() {
		return PWApplication.MOST_VIEWED;
	}

	@Override
	protected String getScreenTitle() {
		return getString(R.string.reader_most_viewed_title);
	}

	@Override
	protected int getEmptyTextRes() {
		return R.string.reader_most_viewed_empty;
	}
}
