/*
 * Shows one category's articles beside a side menu built from the application's navigation list.
 * Subclasses change only getCategory, getScreenTitle and getEmptyTextRes. getArticles maps the
 * category to a list, and setUpArticleList binds that list. The title also names the action bar,
 * the SiteCatalyst page and the Flurry event. The side-menu adapter holds a copy that is refilled
 * from pwApp.getNavList each time home is pressed, while clicks always read the application's live
 * list.
 */
package com.fendavan.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.flurry.android.FlurryAgent;
import com.omniture.AppMeasurement;
import com.fendavan.PWApplication;
import com.fendavan.adapters.PWLeftNavListAdapter;
import com.fendavan.custom.PWArticleListActivity;
import com.fendavan.data.PWArticle;
import com.fendavan.data.PWLeftNavigationItem;
import com.fendavan.rew.R;
import com.fendavan.utils.PWUiUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The reader's home: the articles of one category with the reader side menu. This class shows
 * the latest news; the other reader screens are this screen for their category.
 */
public class PWNewsActivity extends PWArticleListActivity {

	private static final String TAG = "PWNewsActivity";

	/**
	 * Null until setUpNavList runs; onOptionsItemSelected refills it on every home press.
	 */
	private ArrayAdapter<PWLeftNavigationItem> navAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.pw_article_list_activity, R.layout.reader_left_nav);
	}

	/**
	 * The PWApplication category constant this screen shows.
	 */
	protected int getCategory() {
		return PWApplication.LATEST_NEWS;
	}

	/**
	 * The screen's title; the analytics page name is built from it.
	 */
	protected String getScreenTitle() {
		return getString(R.string.reader_latest_news_title);
	}

	/**
	 * String resource shown in place of the list when the category has no articles.
	 */
	protected int getEmptyTextRes() {
		return R.string.reader_latest_news_empty;
	}

	/**
	 * The application's list for this screen's category. Nothing stores saved articles or reader
	 * videos, so those categories have no list.
	 */
	private ArrayList<PWArticle> getArticles() {
		// For example, PWSavedActivity's SAVED reaches the default branch, so setUpArticleList
		// binds an empty list and its empty text shows.
		switch (getCategory()) {
		case PWApplication.LATEST_NEWS:
			return pwApp.getNewsArticleList();
		case PWApplication.MOST_VIEWED:
			return pwApp.getViewedArticleList();
		case PWApplication.CAT_ONE:
			return pwApp.getCatOneArticleList();
		default:
			return null;
		}
	}

	@Override
	public void setUpArticleList() {
		ArrayList<PWArticle> articles = getArticles();
		ListView articleList = (ListView) findViewById(R.id.article_list);
		TextView emptyView = (TextView) findViewById(R.id.article_emptyview);
		emptyView.setText(getEmptyTextRes());
		// While the adapter holds zero items, the list hides itself and shows emptyView.
		articleList.setEmptyView(emptyView);
		// A null list is replaced by a fresh empty one. ArrayAdapter draws each article into the
		// item layout through its toString.
		articleList.setAdapter(new ArrayAdapter<PWArticle>(this, R.layout.pw_article_list_item,
				articles == null ? new ArrayList<PWArticle>() : articles));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// The menu is refilled first, so it lists events enabled since it was built.
			navAdapter.clear();
			for (PWLeftNavigationItem navItem : pwApp.getNavList()) {
				navAdapter.add(navItem);
			}
			// Opens or closes the sliding menu. Every item returns true, including ones that do
			// nothing.
			toggle();
		}
		return true;
	}

	@Override
	public void setUpDesign(Context context) {
		if (!PWUiUtils.isHoneycombTablet(getApplicationContext())) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	@Override
	public void setUpActionBar() {
		ActionBar ab = getSupportActionBar();
		ab.setIcon(R.drawable.brand_logo);
		ab.setDisplayShowTitleEnabled(true);
		ab.setTitle(getScreenTitle());
		// The home button is made clickable so that it reaches onOptionsItemSelected and toggles
		// the menu.
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setHomeButtonEnabled(true);
		ab.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_tab_style_selected));
	}

	@Override
	public void setUpSlidingMenu() {
		setSlidingActionBarEnabled(true);
		getSlidingMenu().setBehindOffsetRes(R.dimen.slidingmenu_offset);
	}

	@Override
	public void setUpNavList() {
		// The adapter holds a copy; a click is resolved against the application's list, which
		// holds the same items in the same order.
		navAdapter = new PWLeftNavListAdapter(getApplicationContext(), 0,
				new ArrayList<PWLeftNavigationItem>(pwApp.getNavList()));
		ListView navigationList = (ListView) findViewById(R.id.nav_list);
		navigationList.setAdapter(navAdapter);
		navigationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
				// The live list is indexed by the clicked position. The menu closes before the
				// next screen starts, and an item with no intent only closes the menu.
				Intent intent = pwApp.getNavList().get(index).getIntent();
				toggle();
				if (intent != null) {
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			}
		});
	}

	@Override
	public void setUpSiteCatalyst() {
		AppMeasurement siteCat = pwApp.getSiteCat();
		siteCat.account = config.get("sitecat-account");
		// With app_name "App" and the title "Saved", the page name is "App-Saved"; for a topic
		// centre, the centre's name is used.
		siteCat.pageName = getString(R.string.app_name) + "-" + getScreenTitle();
		siteCat.track();
	}

	@Override
	public void setUpFlurry(HashMap<String, String> config) {
		// Flurry logging is switched on, and the logged event is named after the screen title, so
		// each reader screen is counted separately.
		FlurryAgent.setLogEnabled(true);
		FlurryAgent.setLogEvents(true);
		FlurryAgent.onStartSession(this, config.get("flurryAppKey"));
		try {
			FlurryAgent.onPageView();
			FlurryAgent.logEvent(getScreenTitle());
		} catch (Exception e) {
			Log.e(TAG, "Flurry Exception: ", e);
		}
	}
}
