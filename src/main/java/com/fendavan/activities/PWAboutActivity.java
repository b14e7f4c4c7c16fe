/*
 * Reuses the reader news screen with its own layout and title, and shows a web view in place of
 * the article list.
 */
package com.fendavan.activities;

import android.os.Bundle;
import android.webkit.WebView;

import com.fendavan.rew.R;

/**
 * The reader's About: the notices the event About shows, with the reader side menu and no event.
 */
public class PWAboutActivity extends PWNewsActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Calls the inherited three-argument onCreate directly, so this screen's layout replaces
		// the article list layout that PWNewsActivity.onCreate would inflate.
		onCreate(savedInstanceState, R.layout.pw_about_activity, R.layout.reader_left_nav);
	}

	@Override
	protected String getScreenTitle() {
		return getString(R.string.reader_about_title);
	}

	/**
	 * Fills the web view with the static HTML string held by PWEventAboutActivity, loaded as UTF-8
	 * text/html.
	 */
	@Override
	public void setUpArticleList() {
		((WebView) findViewById(R.id.about_webview)).loadData(PWEventAboutActivity.aboutString, "text/html", "utf-8");
	}
}
