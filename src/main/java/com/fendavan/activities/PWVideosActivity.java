/*
 * Sets the VIDEO category, which getArticles maps to no list, so setUpArticleList binds an empty
 * list and the reader_videos_empty text shows.
 */
package com.fendavan.activities;

import com.fendavan.PWApplication;
import com.fendavan.rew.R;

/**
 * The reader screen of the reader's videos.
 */
public class PWVideosActivity extends PWNewsActivity {

	@Override
	protected int getCategory() {
		return PWApplication.VIDEO;
	}

	@Override
	protected String getScreenTitle() {
		return getString(R.string.reader_videos_title);
	}

	@Override
	protected int getEmptyTextRes() {
		return R.string.reader_videos_empty;
	}
}
