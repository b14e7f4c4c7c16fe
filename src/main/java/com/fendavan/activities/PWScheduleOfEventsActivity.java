/*
 * Shows one event's schedule, read from a local SQLite file, as an expandable list with one group
 * per day. onCreate takes the required "event" extra and themes the screen from it before the base
 * layout is built. It then reads every schedule row ordered by start time and cuts the rows into
 * per-day lists, which it hands to PWEventScheduleExpandableListAdapter. A missing file, an empty
 * table or a failed query leaves the list empty, and an empty view replaces it. The setUp*
 * overrides fill in the base-class hooks for navigation, header styling, action bar and analytics,
 * using the event and helper set in onCreate.
 */
package com.fendavan.activities;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.flurry.android.FlurryAgent;
import com.omniture.AppMeasurement;
import com.fendavan.adapters.PWEventScheduleExpandableListAdapter;
import com.fendavan.custom.PWSlidingActivity;
import com.fendavan.data.PWEvent;
import com.fendavan.data.PWScheduledEvent;
import com.fendavan.rew.R;
import com.fendavan.utils.PWEventHelper;
import com.fendavan.utils.PWFileUtility;
import com.fendavan.utils.PWUiUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class PWScheduleOfEventsActivity extends PWSlidingActivity {

	private static final String TAG = "PWSpecialEventsActivity";
	/**
	 * Only used inside onCreate, where the finally block closes it.
	 */
	private SQLiteDatabase scheduleOfEventsDatabase;
	private String ScheduleOfEventsDBPath;
	private PWEvent event;
	private PWEventHelper eventHelper;
	private AppMeasurement siteCat;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Every later call dereferences event, so the launching intent must carry this extra.
		event = getIntent().getParcelableExtra("event");
		eventHelper = PWEventHelper.getPwEventHelper(getApplicationContext());
		// The theme must be applied before super.onCreate, which receives the layout ids to build.
		setTheme(eventHelper.getEventStyle(event.getEventString()));
		super.onCreate(savedInstanceState, R.layout.event_scheduled_events_activity,
				R.layout.event_left_nav);

		pwApp.setUpEvents(pwApp, pwApp.getConfig(),
				PWFileUtility.getPwFileUtility(getApplicationContext()),
				prefs.getString("event_path", ""));

		ScheduleOfEventsDBPath = event.getEventScheduleDBPath();
		ArrayList<ArrayList<PWScheduledEvent>> scheduledEvents = new ArrayList<ArrayList<PWScheduledEvent>>();
		Cursor cursor = null;

		// With no file nothing is opened, scheduledEvents stays empty and the empty view is shown
		// below.
		if (new File(ScheduleOfEventsDBPath).exists()) {

			try {
				// Opened read-only; NO_LOCALIZED_COLLATORS skips the localized collator, which
				// this query never uses.
				scheduleOfEventsDatabase = SQLiteDatabase.openDatabase(event.getEventScheduleDBPath(), null, SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY);

				// The ORDER BY is required: grouping only compares each row with the one before
				// it, so unsorted rows would split one day into several groups.
				String scheduleOfEventsQuery = "SELECT idx as _id, name, description, sponsor, start, end, type, location FROM schedule order by start;";

				cursor = scheduleOfEventsDatabase.rawQuery(scheduleOfEventsQuery, null);
				// An empty table makes moveToFirst false, so no groups are produced.
				if (cursor.moveToFirst()) {
					ArrayList<PWScheduledEvent> daysEvents = new ArrayList<PWScheduledEvent>();
					PWScheduledEvent scheduledEvent = new PWScheduledEvent(cursor);

					// group the events by day, starting a new group whenever the day changes
					String date = scheduledEvent.getStart();
					// Example with rows A and B on day 1 and C on day 2: A and B go into one list;
					// C is not on B's day, so [A,B] is stored and a new list starts with C; the
					// cursor then runs past C and [C] is stored, giving [[A,B],[C]].
					while (!cursor.isAfterLast()) {

						// Compares this row with the previous row's start, passing the event's
						// time offset from the helper.
						if (!scheduledEvent.onSameDay(date, eventHelper.getEventTimeOffset(event.getEventString()))) {

							// Guards against storing an empty group if the first row is judged to
							// fall on a different day from its own start.
							if (!daysEvents.isEmpty()) {
								scheduledEvents.add(daysEvents);

							}
							daysEvents = new ArrayList<PWScheduledEvent>();
						}
						daysEvents.add(scheduledEvent);
						date = scheduledEvent.getStart();
						// The last group is stored only in the else branch below, once the cursor
						// passes the final row; no other step adds it.
						cursor.move(1);
						if (!cursor.isAfterLast()) {
							scheduledEvent = new PWScheduledEvent(cursor);
						}
						else {
							scheduledEvents.add(daysEvents);

						}
					}
				}

			}
			catch (Exception e) {
				// Failures are logged and swallowed; groups stored before the failure are kept,
				// but the group still being filled is lost.
				Log.e(TAG, "Exception: " + e.getMessage());
			}
			finally {
				// The null and open checks are needed because openDatabase or rawQuery may have
				// thrown before these were set.
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
				if (scheduleOfEventsDatabase != null && scheduleOfEventsDatabase.isOpen()) {
					scheduleOfEventsDatabase.close();
				}

			}

		}
		PWEventScheduleExpandableListAdapter adapter = new PWEventScheduleExpandableListAdapter(new ArrayList<>(), scheduledEvents,
				getApplicationContext(), event, eventHelper.getScheduleOfEventsResource(event.getEventString()));
		ExpandableListView elv = (ExpandableListView) this.findViewById(R.id.special_events_expandable_listview);
		elv.setAdapter(adapter);
		TextView headerText = (TextView) this.findViewById(R.id.special_events_text);
		headerText.setTextColor(getResources().getColor(eventHelper.getHeaderTextColor(event.getEventString())));

		// No day groups means the list is hidden and the empty-state text is shown instead.
		if (scheduledEvents.size() == 0) {
			((TextView) findViewById(R.id.emptyview)).setVisibility(View.VISIBLE);
			elv.setVisibility(View.GONE);
		}

		// Phones are locked to portrait; the orientation is left free only when isHoneycombTablet
		// reports true.
		if (!PWUiUtils.isHoneycombTablet(getApplicationContext())) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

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
	public void onBackPressed() {
		super.onBackPressed();
		// Applies the slide-out animation to the transition that leaving this screen starts.
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Home opens the sliding menu; every item is reported as handled because the method always
		// returns true.
		switch (item.getItemId()) {
			case android.R.id.home:
				showMenu();

				break;

			default:
				break;
		}

		return true;
	}

	@Override
	public void setUpDesign(Context appContext) {
		if (!PWUiUtils.isHoneycombTablet(getApplicationContext())) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		eventHelper.initLeftNavigationView(event.getEventString(), this.findViewById(R.id.nav_list),
				(TextView) this.findViewById(R.id.navigation_header));

		findViewById(R.id.event_specialevent_header).setBackgroundResource(eventHelper.getSpecialEventHeaderBG(event.getEventString()));
		findViewById(R.id.special_events_expandable_listview).setBackgroundResource(eventHelper.getSpecialEventBodyBG(event.getEventString()));

		ImageView scheduledEventsIcon = (ImageView) findViewById(R.id.scheduled_events_icon);
		scheduledEventsIcon.setImageResource(eventHelper.getScheduledEventsIcon(event.getEventString()));
	}

	@Override
	public void setUpActionBar() {

		ActionBar actionBar = getSupportActionBar();

		eventHelper.initEventActionBar(event, actionBar);

	}

	@Override
	public void setUpSlidingMenu() {

		getSlidingMenu().setBehindOffsetRes(R.dimen.slidingmenu_offset);

	}

	@Override
	public void setUpNavList() {

		eventHelper.setUpCommonNavList(event, getApplicationContext(), this);
	}

	@Override
	public void setUpSiteCatalyst() {
		// This local variable shadows the unused siteCat field.
		AppMeasurement siteCat = pwApp.getSiteCat();
		siteCat.account = config.get("sitecat-account");
		// The page name is the app name followed by "-Schedule of Events".
		siteCat.pageName = getString(R.string.app_name)+"-" + "Schedule of Events";

		// send tracking data to Site Catalyst server
		siteCat.track();
	}

	@Override
	public void setUpFlurry(HashMap<String, String> config) {
		FlurryAgent.setLogEnabled(true);
		FlurryAgent.setLogEvents(true);
		String flurryAppKey = config.get("flurryAppKey");
		// Starts a Flurry session tied to this activity; the try below keeps a failing page view
		// or event log from breaking the screen.
		FlurryAgent.onStartSession(this, flurryAppKey);

		try {

			FlurryAgent.onPageView();
			FlurryAgent.logEvent("Special Event");

		}
		catch (Exception e) {
			Log.e(TAG, "Flurry Exception: ", e);
		}

	}

}
