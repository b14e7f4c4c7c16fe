/*
 * Settings screen with a sliding left navigation menu built from the application's shared
 * navigation list. onCreate builds the base layout with the reader left-nav layout and then
 * reloads the application and config references. setUpNavList shows the list. Tapping an item
 * closes the menu, and if the item carries an intent, that activity starts and this screen
 * finishes. Unlike the event screens, nothing here depends on event data. The action bar uses a
 * fixed brand logo, and the analytics page name is a fixed string.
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

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.flurry.android.FlurryAgent;
import com.omniture.AppMeasurement;
import com.fendavan.PWApplication;
import com.fendavan.adapters.PWLeftNavListAdapter;
import com.fendavan.custom.PWSlidingFragmentActivity;
import com.fendavan.data.PWEvent;
import com.fendavan.data.PWLeftNavigationItem;
import com.fendavan.rew.R;
import com.fendavan.utils.PWUiUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class PWSettingsActivity extends PWSlidingFragmentActivity {

	private static final String TAG = "PWSettingsActivity";

	private PWEvent event;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.pw_settings_activity,
				R.layout.reader_left_nav);
		// Reassigns the inherited pwApp and config from the running application after the base
		// setup.
		pwApp = (PWApplication) getApplication();
		config = pwApp.getConfig();

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Home toggles the sliding menu open.
		switch (item.getItemId()) {
		case android.R.id.home:
			showMenu();

			break;

		default:
			break;
		}

		// Always reports the item as handled, whichever one it was.
		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		finish();
	}

	@Override
	public void setUpDesign(Context appContext) {
		if (!PWUiUtils.isHoneycombTablet(getApplicationContext())) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

	}

	@Override
	public void setUpActionBar() {

		ActionBar actionBar = getSupportActionBar();
		// The empty title leaves only the brand logo and the up affordance in the bar.
		actionBar.setTitle("");
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setIcon(getResources().getDrawable(R.drawable.brand_logo));

		actionBar.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.actionbar_tab_style_selected));

	}

	@Override
	public void setUpSlidingMenu() {
		// Change Menu Offset
		setSlidingActionBarEnabled(true);
		getSlidingMenu().setBehindOffsetRes(R.dimen.slidingmenu_offset);

	}

	@Override
	public void setUpNavList() {
		// The adapter gets its own copy of the application's navigation list.
		final ArrayList<PWLeftNavigationItem> navList = new ArrayList<PWLeftNavigationItem>(
				pwApp.getNavList());
		ArrayAdapter<PWLeftNavigationItem> adapter = new PWLeftNavListAdapter(
				getApplicationContext(), 0, navList);
		ListView navListView = (ListView) this.findViewById(R.id.nav_list);
		navListView.setAdapter(adapter);

		navListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				navList.get(position).getIntent();
				// The intent is read from the application's list at the tapped position; items
				// that give a null intent only close the menu.
				Intent i = pwApp.getNavList().get(position).getIntent();
				// Closes the sliding menu before any navigation happens.
				toggle();

				if (i != null) {

					startActivity(i);
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
					// Finishing means this settings screen is not left under the newly started
					// one.
					finish();
				}

			}

		});
	}

	@Override
	public void setUpSiteCatalyst() {
		AppMeasurement siteCat = pwApp.getSiteCat();
		siteCat.account = config.get("sitecat-account");
		// A fixed page name; it does not include the app name as the event screens do.
		siteCat.pageName = "Settings Activity - PWSettingsActivity";

		// send tracking data to Site Catalyst server
		siteCat.track();
	}

	@Override
	public void setUpFlurry(HashMap<String, String> config) {
		FlurryAgent.setLogEnabled(true);
		FlurryAgent.setLogEvents(true);
		String flurryAppKey = config.get("flurryAppKey");
		// Starts a Flurry session for this activity; failures while logging the page view are
		// caught and logged.
		FlurryAgent.onStartSession(this, flurryAppKey);

		try {

			FlurryAgent.onPageView();
			FlurryAgent.logEvent("Settings Activity - PWSettingsActivity");

		} catch (Exception e) {
			Log.e(TAG, "Flurry Exception: ", e);
		}

	}
}
