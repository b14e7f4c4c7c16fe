/*
 * Robolectric tests that check three things: the intents behind the app's and the event's
 * navigation items, the event-local day comparison of scheduled events, and whether a starred
 * session is stored as a favourite of its own event only. Test data comes from
 * ExpoContent.setUpConfig or from in-memory MatrixCursor rows. The tests drive the real helpers
 * and adapters, then read the results back through the ORMLite PWDatabaseHelper. Every getHelper
 * call is paired with a releaseHelper, so OpenHelperManager's reference count is balanced when
 * each test ends.
 */
package com.fendavan.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.widget.FrameLayout;

import com.fendavan.ExpoContent;
import com.fendavan.PWApplication;
import com.fendavan.adapters.PWSessionExpandableListAdapter;
import com.fendavan.rew.R;
import com.fendavan.utils.PWDatabaseHelper;
import com.fendavan.utils.PWEventHelper;
import com.j256.ormlite.android.AndroidDatabaseResults;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class NavAndFavouritesTest {

	@After
	public void tearDown() {
		// OpenHelperManager counts helper users, so releasing after each test stops a helper taken
		// by the code under test from carrying into the next test.
		OpenHelperManager.releaseHelper();
	}

	@Test
	public void navItemsOpenTheirActivityWithTheEvent() {
		PWEvent expo = ExpoContent.setUpConfig();
		PWApplication app = (PWApplication) RuntimeEnvironment.getApplication();
		// The app-level first item opens the news screen with no event extra, unlike the event
		// items checked below.
		Intent news = app.getNavList().get(0).getIntent();
		assertEquals("com.fendavan.activities.PWNewsActivity", news.getComponent().getClassName());
		assertFalse(news.hasExtra("event"));

		// Items whose intent is null are skipped; every other item must resolve to an activity of
		// this package and carry the same event as its parcelable extra.
		ArrayList<PWLeftNavigationItem> items = PWEventHelper.getPwEventHelper(app).getEventNavList(expo);
		int opening = 0;
		for (PWLeftNavigationItem item : items) {
			Intent intent = item.getIntent();
			if (intent == null) {
				continue;
			}
			assertNotNull(intent.getComponent() + " is not an activity of the app",
					intent.resolveActivityInfo(app.getPackageManager(), 0));
			assertEquals(expo, intent.getParcelableExtra("event"));
			opening++;
		}
		// Requiring more than three opening items keeps the loop from passing on a list where
		// almost every intent is null.
		assertTrue(opening > 3);
	}

	@Test
	public void sameDayIsTheEventsLocalDay() {
		// Column names laid out for PWScheduledEvent's cursor constructor; only start and end
		// matter to onSameDay here.
		MatrixCursor c = new MatrixCursor(new String[] {"_id", "name", "description", "sponsor", "start", "end", "type", "location"});
		// 19:30 on 10 March in GMT-05:00 is already 11 March in GMT
		c.addRow(new Object[] {1, "Reception", "", "", "2026-03-11T00:30:00", "2026-03-11T02:00:00", "", ""});
		c.moveToFirst();
		PWScheduledEvent evening = new PWScheduledEvent(c);
		c.close();
		// At GMT-05:00 the 00:30 GMT start is 19:30 on the earlier day, so the start is on its own
		// day, 14:00 GMT that earlier day (09:00 local) is the same day, and 14:00 GMT a day later
		// is not.
		assertTrue(evening.onSameDay(evening.getStart(), "GMT-05:00"));
		assertTrue(evening.onSameDay("2026-03-10T14:00:00", "GMT-05:00"));
		assertFalse(evening.onSameDay("2026-03-11T14:00:00", "GMT-05:00"));
	}

	@Test
	public void starredSessionIsAFavouriteOfThatEventOnly() throws Exception {
		PWEvent expo = ExpoContent.setUpConfig();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Column order mirrors the favourites query below; a parent_session_id of 0 marks a
		// top-level session.
		MatrixCursor row = new MatrixCursor(new String[] {"id", "name", "description", "start_time", "end_time", "tracks", "type", "cancelled", "room", "parent_session_id"});
		row.addRow(new Object[] {3, "Packaging's Future", "", "2026-03-10T15:30:00", "2026-03-10T16:30:00", "Operations", "Session", 0, "Room 102", 0});
		row.moveToFirst();
		ArrayList<ArrayList<PWSession>> children = new ArrayList<ArrayList<PWSession>>();
		children.add(new ArrayList<PWSession>(Arrays.asList(new PWSession(row))));
		row.close();
		// One group keyed by the session's start time, holding that single session as its only
		// child.
		PWSessionExpandableListAdapter adapter = new PWSessionExpandableListAdapter(
				new ArrayList<String>(Arrays.asList("2026-03-10T15:30:00")), children, activity, expo);
		// The row is inflated against a throwaway FrameLayout parent, and tapping its star stores
		// the favourite; the adapter's database is then closed before it is read back.
		adapter.getChildView(0, 0, false, null, new FrameLayout(activity)).findViewById(R.id.session_favorite_star).performClick();
		adapter.closeDatabase();

		String eventId = PWEventHelper.getPwEventHelper(activity).getEventId(expo.getEventString());
		// One row under the event's own id and none under another id shows that the stored
		// favourite is scoped by eventId.
		assertEquals(1, favourites(eventId));
		assertEquals(0, favourites("999"));
	}

	/** Rows of PWFavoriteSessionListFragment's query for an event. */
	private static int favourites(String eventId) throws Exception {
		PWDatabaseHelper helper = OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), PWDatabaseHelper.class);
		// The ORMLite raw results are unwrapped to the Android Cursor so that PWSession's cursor
		// constructor can read them; the literal 0 fills the parent-session column.
		Cursor c = ((AndroidDatabaseResults) helper.getPWSessionDataDao().queryRaw("SELECT sessionid, name, description, startTime, endTime, track, type, isCancelled, room, 0 FROM PWSessions WHERE eventId = \"" + eventId + "\" AND startTime = \"2026-03-10T15:30:00\" ORDER BY name;").closeableIterator().getRawResults()).getRawCursor();
		int n = c.getCount();
		if (c.moveToFirst()) {
			// Checking the name proves that the counted row is the starred session and not some
			// other stored row.
			assertEquals("Packaging's Future", new PWSession(c).getName());
		}
		c.close();
		// Releases the helper obtained at the top, keeping OpenHelperManager's count balanced for
		// tearDown.
		OpenHelperManager.releaseHelper();
		return n;
	}
}
