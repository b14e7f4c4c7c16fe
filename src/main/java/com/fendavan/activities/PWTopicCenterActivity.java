/*
 * Maps topic centres to CAT_ONE, the application's category-one list, and takes the title from the
 * TOPIC_CENTER extra, which also names the analytics page and the Flurry event.
 */
package com.fendavan.activities;

import com.fendavan.PWApplication;
import com.fendavan.rew.R;

/**
 * The reader screen of a topic centre from the config's topiccenters table: its articles, titled
 * with the centre's name that the side-menu item passes.
 */
public class PWTopicCenterActivity extends PWNewsActivity {

	@Override
	protected int getCategory() {
		return PWApplication.CAT_ONE;
	}

	@Override
	protected String getScreenTitle() {
		return getIntent().getStringExtra(PWApplication.TOPIC_CENTER);
	}

	@Override
	protected int getEmptyTextRes() {
		return R.string.reader_topic_center_empty;
	}
}
