/*
 * Fills an expandable list from the event's SQLite file each time a day tab is selected. A
 * per-event query gives the day's start times, and for each time SESSIONS_AT_TIME_QUERY loads the
 * top-level sessions into one group. groups and children are shared with the adapter and refilled
 * in place by showDay, so the adapter must be built on these same lists before the first tab is
 * added. showDay opens the database read-only and closes it on every call; the adapter's
 * favourites helper is released in onDestroy.
 */
package com.fendavan.activities;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.flurry.android.FlurryAgent;
import com.omniture.AppMeasurement;
import com.fendavan.adapters.PWSessionExpandableListAdapter;
import com.fendavan.custom.PWSlidingFragmentActivity;
import com.fendavan.data.PWEvent;
import com.fendavan.data.PWSession;
import com.fendavan.rew.R;
import com.fendavan.utils.PWEventHelper;
import com.fendavan.utils.PWFileUtility;
import com.fendavan.utils.PWUiUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The event's sessions: one action bar tab per session day, each listing that day's top-level
 * sessions grouped by start time.
 */
public class PWSessionsActivity extends PWSlidingFragmentActivity {

	private static final String TAG = "PWSessionsActivity";

	// The sessions starting at one time, in the column order PWSession reads.
	private static final String SESSIONS_AT_TIME_QUERY = "SELECT id, name, description, start_time, end_time,"
			+ " tracks, type, cancelled, room, parent_session_id FROM session"
			+ " WHERE start_time = ? AND parent_session_id = 0 ORDER BY name";

	private PWEventHelper eventHelper;
	// The adapter keeps these lists; each tab refills them for its day.
	private ArrayList<String> groups = new ArrayList<String>();
	private ArrayList<ArrayList<PWSession>> children = new ArrayList<ArrayList<PWSession>>();
	/**
	 * Built once in onCreate on the groups and children lists above; closed in onDestroy.
	 */
	private PWSessionExpandableListAdapter adapter;
	private ExpandableListView sessionsList;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// event is an inherited field. It is set from the intent before super.onCreate, because
		// the style passed there depends on it.
		event = getIntent().getParcelableExtra("event");
		eventHelper = PWEventHelper.getPwEventHelper(getApplicationContext());
		String eventString = event.getEventString();
		// Loaded before super.onCreate and before any day is shown.
		eventHelper.loadDateFormats(eventString);

		// The event's style resource is passed to super.onCreate.
		super.onCreate(savedInstanceState, R.layout.event_sessions_activity, R.layout.event_left_nav, eventHelper.getEventStyle(eventString));
		pwApp.setUpEvents(pwApp, pwApp.getConfig(), PWFileUtility.getPwFileUtility(getApplicationContext()), prefs.getString("event_path", ""));

		sessionsList = (ExpandableListView) findViewById(R.id.sessions_exlist);
		// The adapter keeps references to these lists. showDay must clear and refill them rather
		// than replace them, or the adapter would keep drawing the old ones.
		adapter = new PWSessionExpandableListAdapter(groups, children, this, event);
		sessionsList.setAdapter(adapter);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		// Tab i is given day i + 1, so the first entry is day 1. With no days, no tab is added and
		// the list stays empty.
		ArrayList<String> days = eventHelper.getEventDays(eventString);
		// The first tab added is selected, which fills the list with day 1.
		for (int i = 0; i < days.size(); i++) {
			TextView tabView = new TextView(this);
			tabView.setText(days.get(i));
			tabView.setGravity(Gravity.CENTER);
			// The custom view shows the day label with the event's tab selector background; the
			// plain tab text is set as well.
			tabView.setBackgroundResource(eventHelper.getSessionActionbar_tabs_selector(eventString));
			ActionBar.Tab tab = actionBar.newTab();
			tab.setText(days.get(i));
			tab.setCustomView(tabView);
			tab.setTabListener(new DayTabListener(i + 1));
			actionBar.addTab(tab);
		}

		if (!PWUiUtils.isHoneycombTablet(getApplicationContext())) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	/**
	 * Fills the list with the top-level sessions of the 1-based day, one group per start time.
	 */
	private void showDay(int day) {
		groups.clear();
		children.clear();
		SQLiteDatabase database = null;
		Cursor groupCursor = null;
		Cursor sessionCursor = null;
		try {
			// If the database file is missing, nothing is queried, the lists stay empty and the
			// empty view shows.
			if (new File(event.getDbPath()).exists()) {
				database = SQLiteDatabase.openDatabase(event.getDbPath(), null,
						SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
				groupCursor = database.rawQuery(eventHelper.getEventSessionQueryString(event.getEventString(), day), null);
				while (groupCursor.moveToNext()) {
					// Column 0 of the per-event day query is the start time that names the group
					// and is used to look up its sessions.
					String startTime = groupCursor.getString(0);
					ArrayList<PWSession> sessions = new ArrayList<PWSession>();
					sessionCursor = database.rawQuery(SESSIONS_AT_TIME_QUERY, new String[] { startTime });
					while (sessionCursor.moveToNext()) {
						sessions.add(new PWSession(sessionCursor));
					}
					// Each inner cursor is closed after its group, so at most one is open; finally
					// covers the one left open if an exception stops the loop.
					sessionCursor.close();
					groups.add(startTime);
					children.add(sessions);
				}
			}
		}
		catch (Exception e) {
			// After a failure, the groups added before it are still shown, so a day can appear
			// partly filled.
			Log.e(TAG, "Exception: " + e.getMessage());
		}
		finally {
			if (sessionCursor != null) {
				sessionCursor.close();
			}
			if (groupCursor != null) {
				groupCursor.close();
			}
			if (database != null) {
				database.close();
			}
		}
		// The adapter is told about the refill, then every group is expanded; three start times,
		// for example, expand groups 0, 1 and 2.
		adapter.notifyDataSetChanged();
		for (int i = 0; i < groups.size(); i++) {
			sessionsList.expandGroup(i);
		}
		findViewById(R.id.sessions_emptyview).setVisibility(groups.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onDestroy() {
		// The adapter holds the favourites helper; it is released once, when the list goes.
		if (adapter != null) {
			adapter.closeDatabase();
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The slide-left animation replaces the default transition for the return to the previous
		// screen.
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			case android.R.id.home:
				// Home opens the sliding menu. Every item returns true.
				showMenu();
				break;
			default:
				break;
		}
		return true;
	}

	@Override
	public void setUpDesign(Context context) {
		// The side menu and the list background are styled per event string.
		eventHelper.initLeftNavigationView(event.getEventString(), findViewById(R.id.nav_list), (TextView) findViewById(R.id.navigation_header));
		findViewById(R.id.sessions_exlist).setBackgroundResource(eventHelper.getSessionsBodyBG(event.getEventString()));
	}

	@Override
	public void setUpActionBar() {
		ActionBar actionBar = getSupportActionBar();
		eventHelper.initEventActionBar(event, actionBar);
	}

	@Override
	public void setUpSlidingMenu() {
		setSlidingActionBarEnabled(true);
		getSlidingMenu().setBehindOffsetRes(R.dimen.slidingmenu_offset);
	}

	@Override
	public void setUpNavList() {
		eventHelper.setUpCommonNavList(event, getApplicationContext(), this);
	}

	@Override
	public void setUpSiteCatalyst() {
		AppMeasurement siteCat = pwApp.getSiteCat();
		siteCat.account = config.get("sitecat-account");
		siteCat.pageName = getString(R.string.app_name) + "-Sessions";
		siteCat.track();
	}

	@Override
	public void setUpFlurry(HashMap<String, String> config) {
		FlurryAgent.setLogEnabled(true);
		FlurryAgent.setLogEvents(true);
		String flurryAppKey = config.get("flurryAppKey");
		// The session started here is ended in onStop.
		FlurryAgent.onStartSession(this, flurryAppKey);
		try {
			FlurryAgent.onPageView();
			FlurryAgent.logEvent("Sessions");
		}
		catch (Exception e) {
			Log.e(TAG, "Flurry Exception: ", e);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	/**
	 * Selecting a day's tab shows that day's sessions in the one list.
	 */
	private class DayTabListener implements ActionBar.TabListener {
		/**
		 * The 1-based day that this tab passes to showDay.
		 */
		private final int day;

		DayTabListener(int day) {
			this.day = day;
		}

		public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
			showDay(day);
		}

		/**
		 * Unselecting and reselecting do nothing, so tapping the current tab again does not reload
		 * it.
		 */
		public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		}

		public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		}
	}
}
