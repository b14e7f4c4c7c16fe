/*
 * Sets the SAVED category, which getArticles maps to no list, so setUpArticleList binds an empty
 * list and the reader_saved_empty text shows.
 */
package com.fendavan.activities;

import com.fendavan.PWApplication;
import com.fendavan.rew.R;

/**
 * The reader screen of the saved articles.
 */
public class PWSavedActivity extends PWNewsActivity {

	@Override
	protected int getCategory() {
		return PWApplication.SAVED;
	}

	@Override
	protected String getScreenTitle() {
		return getString(R.string.reader_saved_title);
	}

	@Override
	protected int getEmptyTextRes() {
		return R.string.reader_saved_empty;
	}
}
