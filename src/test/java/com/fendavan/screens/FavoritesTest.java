/*
 * Robolectric tests for the favourites screen. setUp copies rows from the installed content
 * database into the ORM favourites tables and marks one exhibitor, one product and one session as
 * belonging to event 999, so each tab must filter on event 101. AsyncTasks are sent to a paused
 * executor, and load drains the main looper, then the executor, then the looper again, so results
 * are delivered before any assertion. tearDown destroys the activity, releases the helper and
 * restores the default executor.
 */
package com.fendavan.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.fendavan.ExpoContent;
import com.fendavan.activities.PWFavoritesActivity;
import com.fendavan.data.PWEvent;
import com.fendavan.data.PWExhibitor;
import com.fendavan.data.PWProduct;
import com.fendavan.data.PWSession;
import com.fendavan.fragments.PWFavoriteSessionListFragment;
import com.fendavan.rew.R;
import com.fendavan.utils.PWDatabaseHelper;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;

/** Favourites of EXPO (event id 101), starred next to favourites of another event (999). */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

	/**
	 * AsyncTask work waits in this executor until runAll, so the test decides when the screen's
	 * background loads run.
	 */
	private PausedExecutorService executor = new PausedExecutorService();
	private ActivityController<PWFavoritesActivity> controller;
	private PWDatabaseHelper helper;

	@Before
	public void setUp() throws Exception {
		// The override is installed before the activity is built, so its first tasks queue here
		// too.
		ShadowPausedAsyncTask.overrideExecutor(executor);
		PWEvent expo = ExpoContent.install();
		// This helper reference is counted by OpenHelperManager and released in tearDown.
		helper = OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), PWDatabaseHelper.class);
		// The content database is opened read-only at the path from the installed event and closed
		// once all rows are copied.
		SQLiteDatabase content = SQLiteDatabase.openDatabase(expo.getDbPath(), null, SQLiteDatabase.OPEN_READONLY);
		// Acme (1) and Delta (4) for EXPO, Bluewave (2) for another event
		Cursor c = content.rawQuery("SELECT dbid, name, booth, address, city, state, zipcode, website, emailaddress, phonenumber, faxnumber, country, description, logo_path FROM company WHERE dbid IN (4, 1, 2) ORDER BY dbid", null);
		while (c.moveToNext()) {
			PWExhibitor e = new PWExhibitor(c);
			// Worked case: exhibitor rows 1, 2 and 4 are created, and only 1 and 4 carry event
			// 101. The exhibitor tab therefore expects two rows.
			e.setEventId(e.getDbid() == 2 ? "999" : "101");
			helper.getPWExhibitorDataDao().create(e);
		}
		c.close();
		c = content.rawQuery("SELECT productid, name, description, description_online, image_path, companyid FROM product WHERE productid IN (11, 21) ORDER BY productid", null);
		while (c.moveToNext()) {
			PWProduct p = new PWProduct(c);
			// Product 11 stays with event 101 as its only favourite product, and product 21 goes
			// to the other event.
			p.setEventId(p.getProductId() == 21 ? "999" : "101");
			helper.getPWProductDataDao().create(p);
		}
		c.close();
		// 2 and 3 start at 15:30Z, 7 at 14:00Z the next day; 8 belongs to the other event
		c = content.rawQuery("SELECT id, name, description, start_time, end_time, tracks, type, cancelled, room, parent_session_id FROM session WHERE id IN (7, 3, 2, 8) ORDER BY id", null);
		while (c.moveToNext()) {
			PWSession s = new PWSession(c);
			s.setEventId(s.getSessionId() == 8 ? "999" : "101");
			helper.getPWSessionDataDao().create(s);
		}
		c.close();
		content.close();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PWFavoritesActivity.class).putExtra("event", expo);
		// setup() is followed by load, so the first tab's query has finished before any test reads
		// the list.
		controller = Robolectric.buildActivity(PWFavoritesActivity.class, intent).setup();
		load();
	}

	@After
	public void tearDown() {
		// Both null checks cover a setUp that threw before these fields were assigned.
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		if (helper != null) {
			OpenHelperManager.releaseHelper();
		}
		// The default executor is restored, so later tests are not left with a shut-down executor.
		ShadowPausedAsyncTask.overrideExecutor(null);
		executor.shutdown();
		ExpoContent.stop();
	}

	private void load() {
		// The first idle lets the main thread hand tasks to the executor, runAll runs them, and
		// the second idle delivers their results.
		shadowOf(Looper.getMainLooper()).idle();
		executor.runAll();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void selectTab(int index) {
		PWFavoritesActivity activity = controller.get();
		// A newly selected tab loads its list through the executor, so load must follow the tab
		// change.
		activity.getSupportActionBar().selectTab(activity.getSupportActionBar().getTabAt(index));
		load();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void tabsListWhatWasStarredForThisEvent() throws Exception {
		ListView exhibitors = (ListView) controller.get().findViewById(R.id.favorite_exhibitor_list);
		assertEquals(2, exhibitors.getAdapter().getCount());
		assertEquals("Acme Robotics", text(exhibitors.getAdapter().getView(0, null, exhibitors), R.id.favorite_item_name));
		assertEquals("Delta Tools", text(exhibitors.getAdapter().getView(1, null, exhibitors), R.id.favorite_item_name));

		selectTab(1);
		ListView products = (ListView) controller.get().findViewById(R.id.favorite_products_list);
		assertEquals(1, products.getAdapter().getCount());
		View row = products.getAdapter().getView(0, null, products);
		assertEquals("Pick-Bot 3000", text(row, R.id.favorite_item_name));
		assertEquals("Acme Robotics", text(row, R.id.product_company_name));
		// The company name view's tag holds the exhibitor whose dbid matches the product's
		// company, which is 1 here.
		assertEquals(1, ((PWExhibitor) row.findViewById(R.id.product_company_name).getTag()).getDbid());

		selectTab(2);
		ExpandableListView sessions = (ExpandableListView) controller.get().findViewById(R.id.favorite_sessions_exlist);
		ExpandableListAdapter adapter = sessions.getExpandableListAdapter();
		assertEquals(2, adapter.getGroupCount());
		// start times shown in the event's time zone (GMT-05:00)
		assertEquals("Tue, Mar 10, 2026 10:30 AM", text(adapter.getGroupView(0, true, null, sessions), R.id.favorite_session_group_header));
		assertEquals(2, adapter.getChildrenCount(0));
		assertEquals("Robotics in Retail", text(adapter.getChildView(0, 0, false, null, sessions), R.id.favorite_session_title));
		// Only the start part is compared, up to and including the separator, so the end time is
		// not checked.
		assertEquals("10:30 AM - ", text(adapter.getChildView(0, 0, false, null, sessions), R.id.favorite_session_time).substring(0, 11));
		assertEquals(1, adapter.getChildrenCount(1));
		assertEquals("Future of Food", ((PWSession) adapter.getChild(1, 0)).getName());
		// each group's session cursor is closed once read
		Field child = PWFavoriteSessionListFragment.class.getDeclaredField("childCursor");
		child.setAccessible(true);
		assertTrue(((Cursor) child.get(controller.get().getSupportFragmentManager().findFragmentById(R.id.favorites_fragment_container))).isClosed());
	}

	@Test
	public void sideMenuItemOpensOnceAndLaterClosesOpenNothing() {
		PWFavoritesActivity activity = controller.get();
		// The menu is opened and row 0 is clicked with no view. load then runs whatever the click
		// scheduled.
		activity.toggle();
		((ListView) activity.findViewById(R.id.nav_list)).performItemClick(null, 0, 0);
		load();
		assertNotNull(shadowOf(activity).getNextStartedActivity());
		// After the first start has been consumed, closing and reopening the menu with no tap must
		// start nothing, so the queue returns null.
		activity.toggle();
		activity.toggle();
		load();
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void starRemovesTheFavourite() throws Exception {
		ListView exhibitors = (ListView) controller.get().findViewById(R.id.favorite_exhibitor_list);
		// The first exhibitor's star is tapped, and only the main looper is idled, so the removal
		// and list update must not wait on the executor.
		exhibitors.getAdapter().getView(0, null, exhibitors).findViewById(R.id.favorite_item_star).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(1, exhibitors.getAdapter().getCount());
		assertEquals("Delta Tools", text(exhibitors.getAdapter().getView(0, null, exhibitors), R.id.favorite_item_name));
		// the other event's favourite stays
		assertEquals(2, helper.getPWExhibitorDataDao().countOf());
	}
}
