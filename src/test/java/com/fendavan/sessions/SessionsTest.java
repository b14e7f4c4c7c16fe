/*
 * Robolectric tests for the sessions list by day, session detail and speaker detail, built on the
 * content from ExpoContent.install. launch builds an activity, records its controller for tearDown
 * and drains the paused executor and the main looper, so async loads have finished when it
 * returns. follow takes the next started intent from a screen, checks its class and launches it,
 * which lets one test walk from the list to a detail to a speaker and back to a detail. The shown,
 * childRow and page helpers read rows in the form the screens display them.
 */
package com.fendavan.sessions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.fendavan.ExpoContent;
import com.fendavan.activities.PWSessionDetailActivity;
import com.fendavan.activities.PWSessionsActivity;
import com.fendavan.activities.PWSpeakerDetailActivity;
import com.fendavan.adapters.PWSessionListAdapter;
import com.fendavan.data.PWEvent;
import com.fendavan.data.PWSession;
import com.fendavan.data.PWSpeakerSession;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Sessions by day, session detail and speaker detail on EXPO's sample content (GMT-05:00, 12-hour). */
@RunWith(RobolectricTestRunner.class)
public class SessionsTest {

	private PWEvent expo;
	/**
	 * AsyncTask work is held here until idle calls runAll.
	 */
	private final PausedExecutorService executor = new PausedExecutorService();
	/**
	 * Every launched controller is kept, so tearDown can pause, stop and destroy them in launch
	 * order.
	 */
	private final List<ActivityController<? extends Activity>> started = new ArrayList<>();

	@Before
	public void setUp() {
		expo = ExpoContent.install();
		// The executor override is set before any launch, so every screen's tasks queue on this
		// executor.
		ShadowPausedAsyncTask.overrideExecutor(executor);
	}

	@After
	public void tearDown() {
		for (ActivityController<? extends Activity> c : started) {
			c.pause().stop().destroy();
		}
		ShadowPausedAsyncTask.overrideExecutor(null);
		executor.shutdown();
		ExpoContent.stop();
	}

	private <T extends Activity> T launch(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		started.add(c);
		idle();
		return c.get();
	}

	private void idle() {
		// The executor runs first and the looper after it, so task results posted to the main
		// thread are delivered in the same call.
		executor.runAll();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private <T extends Activity> T follow(Activity from, Class<T> cls) {
		Intent next = shadowOf(from).getNextStartedActivity();
		// A null intent means the previous click or tap started no activity.
		assertNotNull("nothing started", next);
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return launch(cls, next);
	}

	private PWSessionsActivity sessions() {
		return launch(PWSessionsActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PWSessionsActivity.class).putExtra("event", expo));
	}

	private static String text(View root, int id) {
		// U+202F is replaced with a plain space, so expected strings can use a normal space before
		// AM or PM even where the time formatter emits the narrow no-break space.
		return ((TextView) root.findViewById(id)).getText().toString().replace('\u202f', ' ');
	}

	/** Group headers and, per group, the child titles, as the list shows them. */
	private static List<String> shown(ExpandableListView list) {
		ExpandableListAdapter a = list.getExpandableListAdapter();
		List<String> rows = new ArrayList<>();
		for (int g = 0; g < a.getGroupCount(); g++) {
			// Every group must already be expanded. Each line joins the header and then the child
			// titles with " | ".
			assertTrue(list.isGroupExpanded(g));
			StringBuilder row = new StringBuilder(text(a.getGroupView(g, true, null, list), R.id.session_group_header));
			for (int c = 0; c < a.getChildrenCount(g); c++) {
				row.append(" | ").append(text(a.getChildView(g, c, false, null, list), R.id.session_title));
			}
			rows.add(row.toString());
		}
		return rows;
	}

	/**
	 * Searches every group for the first child whose title matches, binding a fresh view each
	 * time, and fails the test if none matches.
	 */
	private static View childRow(ExpandableListView list, String title) {
		ExpandableListAdapter a = list.getExpandableListAdapter();
		for (int g = 0; g < a.getGroupCount(); g++) {
			for (int c = 0; c < a.getChildrenCount(g); c++) {
				View row = a.getChildView(g, c, false, null, list);
				if (text(row, R.id.session_title).equals(title)) {
					return row;
				}
			}
		}
		throw new AssertionError("no session row " + title);
	}

	@Test
	public void eachDayTabShowsItsSessionsGroupedByLocalStartTime() {
		PWSessionsActivity activity = sessions();
		assertEquals(2, activity.getSupportActionBar().getTabCount());
		assertEquals("Tue, Mar 10", activity.getSupportActionBar().getTabAt(0).getText());
		ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.sessions_exlist);

		// Day 1: papers are left out; 00:30 GMT on the 11th is still the 10th's evening locally.
		assertEquals(Arrays.asList(
				"Tue, Mar 10, 2026 9:00 AM | Opening Keynote",
				"Tue, Mar 10, 2026 10:30 AM | Data for Decisions | Robotics in Retail | Sustainable Packaging",
				"Tue, Mar 10, 2026 7:30 PM | Evening Networking Reception"), shown(list));
		// The worked row runs 10:30 to 11:30 AM local time, in GMT-05:00.
		View row = childRow(list, "Robotics in Retail");
		assertEquals("10:30 AM", text(row, R.id.session_start_time));
		assertEquals("11:30 AM", text(row, R.id.session_end_time));
		assertEquals("Room 101", text(row, R.id.session_room_number));

		// The second day loads through the executor, so idle must run before the same list is read
		// again.
		activity.getSupportActionBar().selectTab(activity.getSupportActionBar().getTabAt(1));
		idle();
		assertEquals(Arrays.asList(
				"Wed, Mar 11, 2026 9:00 AM | Future of Food | Supply Chain Security",
				"Wed, Mar 11, 2026 4:00 PM | Closing Remarks"), shown(list));
	}

	@Test
	public void starringASessionStoresItAsAFavouriteOfThisEvent() throws Exception {
		ExpandableListView list = (ExpandableListView) sessions().findViewById(R.id.sessions_exlist);
		// The star is taken from a freshly bound row before the helper is opened, and the helper
		// is released in finally even if an assertion fails.
		View star = childRow(list, "Robotics in Retail").findViewById(R.id.session_favorite_star);

		PWDatabaseHelper helper = OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), PWDatabaseHelper.class);
		try {
			star.performClick();
			List<PWSession> stored = helper.getPWSessionDataDao().queryForAll();
			assertEquals(1, stored.size());
			assertEquals("Robotics in Retail", stored.get(0).getName());
			// The stored favourite must carry event id "101", the installed event's id.
			assertEquals(1, helper.getPWSessionDataDao().queryBuilder().where().eq("eventId", "101").countOf());
			// A freshly bound row shows it starred, and a second tap takes it out again.
			childRow(list, "Robotics in Retail").findViewById(R.id.session_favorite_star).performClick();
			// The second tap, on a newly bound row of the same session, must remove the stored
			// favourite.
			assertEquals(0, helper.getPWSessionDataDao().queryForAll().size());
		} finally {
			OpenHelperManager.releaseHelper();
		}
	}

	/** The list of the pager page with the given title, once the pager shows that page. */
	private static ListView page(Activity activity, String title) {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.sess_detail_pager);
		PagerAdapter a = pager.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			if (a.getPageTitle(i).equals(title)) {
				// The page is selected without smooth scrolling, and the looper is idled so the
				// pager lays it out.
				pager.setCurrentItem(i, false);
				shadowOf(Looper.getMainLooper()).idle();
				for (int v = 0; v < pager.getChildCount(); v++) {
					View child = pager.getChildAt(v);
					// ViewPager places pages one width apart, so page i's view is the non-decor
					// child whose left edge is i times the pager width. For example, page 2 starts
					// at twice the width.
					if (!((ViewPager.LayoutParams) child.getLayoutParams()).isDecor && child.getLeft() == i * pager.getWidth()) {
						return (ListView) child.findViewById(R.id.event_pager_listview);
					}
				}
			}
		}
		throw new AssertionError("no page " + title);
	}

	@Test
	public void sessionDetailShowsTimeRangeAndPagesAndLeadsToSpeakerAndPaper() {
		PWSessionsActivity activity = sessions();
		// Tapping the row is expected to start the session detail screen, and follow launches it.
		childRow((ExpandableListView) activity.findViewById(R.id.sessions_exlist), "Robotics in Retail").performClick();
		PWSessionDetailActivity detail = follow(activity, PWSessionDetailActivity.class);

		View root = detail.getWindow().getDecorView();
		assertEquals("Session", text(root, R.id.sessiondetail_title));
		assertEquals("Robotics in Retail", text(root, R.id.session_title));
		assertEquals("Tue, Mar 10, 2026", text(root, R.id.sess_detail_date));
		assertEquals("10:30 AM - 11:30 AM", text(root, R.id.sess_detail_time_range));
		PagerAdapter pages = ((ViewPager) detail.findViewById(R.id.sess_detail_pager)).getAdapter();
		// The detail has three pages. The description page is shown first, so its text view is
		// found from the window root.
		assertEquals(3, pages.getCount());
		assertEquals("Description", pages.getPageTitle(0));
		assertEquals("How robots change the store.", text(root, R.id.event_pager_textview).trim());

		ListView papers = page(detail, "Presentations");
		assertEquals(1, papers.getCount());
		assertEquals("Warehouse Robots at Scale", ((PWSession) papers.getItemAtPosition(0)).getName());
		// Tapping the only presentation opens a detail screen whose heading reads Presentation
		// instead of Session.
		papers.performItemClick(null, 0, 0);
		PWSessionDetailActivity paper = follow(detail, PWSessionDetailActivity.class);
		assertEquals("Presentation", text(paper.getWindow().getDecorView(), R.id.sessiondetail_title));

		// The session detail stays alive after the presentation opens, so its Speakers page can
		// still be used.
		ListView speakers = page(detail, "Speakers");
		assertEquals(1, speakers.getCount());
		speakers.performItemClick(null, 0, 0);
		PWSpeakerDetailActivity speaker = follow(detail, PWSpeakerDetailActivity.class);
		View sroot = speaker.getWindow().getDecorView();
		assertEquals("Priya Nair", text(sroot, R.id.sess_detail_speaker_name));
		assertEquals("Research Lead", text(sroot, R.id.sess_detail_speaker_title));
		assertEquals("Delta Tools", text(sroot, R.id.sess_detail_speaker_company));

		// The speaker's sessions, by start time, each opening its own detail.
		ListView sessions = page(speaker, "Sessions");
		// The speaker's two sessions are ordered by start time.
		assertEquals(2, sessions.getCount());
		assertEquals("Robotics in Retail", ((PWSession) sessions.getItemAtPosition(0)).getName());
		assertEquals("Warehouse Robots at Scale", ((PWSession) sessions.getItemAtPosition(1)).getName());
		((PWSessionListAdapter) sessions.getAdapter()).addAll(Arrays.asList((PWSpeakerSession) sessions.getItemAtPosition(0)));
		// The first session is appended again, giving three rows while the first two keep their
		// positions.
		assertEquals(3, sessions.getAdapter().getCount());
		// Position 1 is still the second session, and its detail must show that presentation's own
		// 20-minute time range.
		sessions.performItemClick(null, 1, 0);
		PWSessionDetailActivity fromSpeaker = follow(speaker, PWSessionDetailActivity.class);
		View froot = fromSpeaker.getWindow().getDecorView();
		assertEquals("Presentation", text(froot, R.id.sessiondetail_title));
		assertEquals("10:45 AM - 11:05 AM", text(froot, R.id.sess_detail_time_range));
	}
}
