/*
 * Robolectric tests of the sample event EXPO as prepared by ExpoContent. They cover the paths and
 * drawables that setUpConfig assigns, the twelve-row side menu and the screen each row opens, and
 * the time formats and day query chosen for the event. Every activity is started through launch,
 * which records its controller so that tearDown can pause, stop and destroy it, release the
 * ORMLite helper and call ExpoContent.stop. The main looper is drained after each launch and
 * click, because posted work must run before views or started intents are read.
 */
package com.fendavan.design;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.fendavan.ExpoContent;
import com.fendavan.activities.PWEventHomeActivity;
import com.fendavan.custom.PWSkeletonActivity;
import com.fendavan.data.PWEvent;
import com.fendavan.rew.R;
import com.fendavan.utils.PWEventHelper;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

/** The sample event's design: its set-up, its side menu and the formats it selects. */
@RunWith(RobolectricTestRunner.class)
public class EventDesignTest {

	/**
	 * Controllers of every activity launched by the current test, in launch order; tearDown takes
	 * each one down, so screens opened inside loops are cleaned up too.
	 */
	private final List<ActivityController<? extends Activity>> started = new ArrayList<>();

	@After
	public void tearDown() {
		for (ActivityController<? extends Activity> c : started) {
			c.pause().stop().destroy();
		}
		OpenHelperManager.releaseHelper();
		ExpoContent.stop();
	}

	private static void idle() {
		// Runs every task queued on the main looper, such as list refreshes or activity starts
		// posted by the code under test.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private <T extends Activity> T launch(Class<T> cls, Intent intent) {
		// setup() takes the activity through create, start, resume and visible before the looper
		// is drained.
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		started.add(c);
		idle();
		return c.get();
	}

	@Test
	public void setUpEventsCreatesExpoFromTheBundledConfig() {
		PWEvent expo = ExpoContent.setUpConfig();
		// All of the event's files sit under the app's files directory in events/EXPO/: the
		// schedule database at the base, and the content database in content/.
		String base = RuntimeEnvironment.getApplication().getFilesDir().getPath() + "/events/EXPO/";
		assertEquals("101", expo.getEventId());
		assertEquals(base, expo.getBasePath());
		assertEquals(base + "expo_event_schedule.db", expo.getEventScheduleDBPath());
		assertEquals(base + "content/event.sqlite3", expo.getDbPath());
		assertEquals(R.drawable.expo_event_icon, expo.getEventLogoId());
		assertEquals(R.drawable.expo_left_nav_icon, expo.getEventNavLogoId());
		// Two floor plans, matching maps 1 and 2 that FloorPlanTest opens.
		assertEquals(2, expo.getNumberFloorPlans());
	}

	@Test
	public void sideMenuListsTheTwelveScreensAndEachOpensWithTheEvent() throws Exception {
		PWEvent expo = ExpoContent.install();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PWEventHomeActivity.class).putExtra("event", expo);
		PWEventHomeActivity home = launch(PWEventHomeActivity.class, intent);
		assertEquals("Sample Expo 2026", ((TextView) home.findViewById(R.id.navigation_header)).getText().toString());

		ListView nav = (ListView) home.findViewById(R.id.nav_list);
		List<String> titles = new ArrayList<>();
		// getView with a null convertView inflates a fresh row for each position, so titles can be
		// read without laying out the list.
		for (int i = 0; i < nav.getAdapter().getCount(); i++) {
			View row = nav.getAdapter().getView(i, null, nav);
			titles.add(((TextView) row.findViewById(R.id.left_nav_row_title)).getText().toString());
		}
		assertEquals(Arrays.asList("Home", "Exhibitors", "Products", "Sessions", "Floor Plans", "Favorites",
				"Schedule of Events", "Special Events", "Registration", "General Info", "Videos", "About"), titles);
		String[] screens = {"PWEventHomeActivity", "PWExhibitorsActivity", "PWProductsActivity", "PWSessionsActivity",
				"PWFloorPlanActivity", "PWFavoritesActivity", "PWScheduleOfEventsActivity", "PWSpecialEventsActivity",
				"PWRegistrationScheduleActivity", "PWGeneralInfoActivity", "PWEventVideosActivity", "PWEventAboutActivity"};

		// For each row: open the menu, tap the row, check the class and event extra of the started
		// intent, then launch that screen from the very same intent and require that it does not
		// finish itself.
		for (int i = 0; i < screens.length; i++) {
			// as a user: open the menu from the home button, tap the row
			shadowOf(home).clickMenuItem(android.R.id.home);
			nav.performItemClick(nav.getAdapter().getView(i, null, nav), i, nav.getAdapter().getItemId(i));
			idle();
			// getNextStartedActivity consumes the intent, so each pass sees only the start caused
			// by its own tap.
			Intent next = shadowOf(home).getNextStartedActivity();
			assertNotNull(titles.get(i) + " opens a screen", next);
			String cls = "com.fendavan.activities." + screens[i];
			assertEquals(cls, next.getComponent().getClassName());
			assertEquals("EXPO", ((PWEvent) next.getParcelableExtra("event")).getEventString());
			@SuppressWarnings("unchecked")
			Activity screen = launch((Class<? extends Activity>) Class.forName(cls), next);
			assertFalse(titles.get(i) + " stays open", screen.isFinishing());
			// Positions 6 and 7 are Schedule of Events and Special Events; both show their days in
			// special_events_expandable_listview, and the first day is expected to hold three
			// events.
			if (i == 6 || i == 7) {
				// both schedule dbs group into the event's two local days (an evening event in GMT is
				// already the next day)
				ExpandableListView days = (ExpandableListView) screen.findViewById(R.id.special_events_expandable_listview);
				assertEquals(2, days.getExpandableListAdapter().getGroupCount());
				assertEquals(3, days.getExpandableListAdapter().getChildrenCount(0));
			}
		}
	}

	@Test
	public void skeletonScreenStartsWithTheEventSideMenu() {
		PWEvent expo = ExpoContent.install();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PWSkeletonActivity.class).putExtra("event", expo);
		PWSkeletonActivity skeleton = launch(PWSkeletonActivity.class, intent);
		// The skeleton activity fills the same nav_list with the event's twelve entries.
		assertEquals(12, ((ListView) skeleton.findViewById(R.id.nav_list)).getAdapter().getCount());
	}

	@Test
	public void twelveHourFormatsAndSessionDaysOfTheDesign() {
		PWEvent expo = ExpoContent.install();
		PWEventHelper helper = PWEventHelper.getPwEventHelper(RuntimeEnvironment.getApplication());
		// loadDateFormats sets the static formatters on PWEventHelper for EXPO; giving
		// sessionListTime the event's offset makes it print event-local time.
		helper.loadDateFormats("EXPO");
		PWEventHelper.sessionListTime.setTimeZone(TimeZone.getTimeZone(helper.getEventTimeOffset("EXPO")));
		// the keynote at 14:00 GMT is 9:00 AM at the event
		assertEquals("9:00 AM", PWEventHelper.sessionListTime.format(new java.util.Date(1773151200000L)));
		// A twelve-hour pattern with an AM/PM marker.
		assertEquals("h:mm a", PWEventHelper.eventTime.toPattern());

		// day 1's query finds the day's distinct top-level start times in the content
		SQLiteDatabase db = SQLiteDatabase.openDatabase(expo.getDbPath(), null, SQLiteDatabase.OPEN_READONLY);
		// Column 0 of the day-1 query is the start time. The last expected start, 00:30 GMT on the
		// next GMT date, is 19:30 local at the offset implied by the 9:00 AM check above, so day 1
		// is counted in event-local time.
		Cursor c = db.rawQuery(helper.getEventSessionQueryString("EXPO", 1), null);
		List<String> starts = new ArrayList<>();
		while (c.moveToNext()) {
			starts.add(c.getString(0));
		}
		c.close();
		db.close();
		assertEquals(Arrays.asList("2026-03-10T14:00:00", "2026-03-10T15:30:00", "2026-03-11T00:30:00"), starts);
	}
}
