/*
 * Robolectric tests for the event information screens: schedule of events, special events,
 * registration and general info. Each screen is opened by open, which puts the event in the
 * "event" extra. ExpoContent.install supplies the event for tests that expect schedule rows, and
 * ExpoContent.setUpConfig supplies it for the empty-schedule, registration and general-info tests.
 * tearDown calls ExpoContent.stop after every test. The helpers text and name read a row's text or
 * a child's scheduled-event name.
 */
package com.fendavan.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.fendavan.ExpoContent;
import com.fendavan.activities.PWGeneralInfoActivity;
import com.fendavan.activities.PWRegistrationScheduleActivity;
import com.fendavan.activities.PWScheduleOfEventsActivity;
import com.fendavan.activities.PWSpecialEventsActivity;
import com.fendavan.data.PWEvent;
import com.fendavan.data.PWScheduledEvent;
import com.fendavan.rew.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Schedule of events, special events, registration and general info of EXPO (GMT-05:00). */
@RunWith(RobolectricTestRunner.class)
public class EventInfoScreensTest {

	@After
	public void tearDown() {
		// This runs after every test, including the tests that only called setUpConfig.
		ExpoContent.stop();
	}

	private static <T extends Activity> T open(Class<T> screen, PWEvent event) {
		// Every screen here reads its event from the "event" extra.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("event", event);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static String name(ExpandableListAdapter adapter, int group, int child) {
		// Children of the special-events adapter are cast to PWScheduledEvent, so a different
		// child type fails here.
		return ((PWScheduledEvent) adapter.getChild(group, child)).getName();
	}

	@Test
	public void scheduleOfEventsGroupsTheRowsByDay() {
		Activity screen = open(PWScheduleOfEventsActivity.class, ExpoContent.install());
		// The schedule of events screen looks up its list under the
		// special_events_expandable_listview id.
		ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.special_events_expandable_listview);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		// The expected layout is two day groups of three rows each.
		assertEquals(2, adapter.getGroupCount());
		assertEquals(3, adapter.getChildrenCount(0));
		assertEquals(3, adapter.getChildrenCount(1));
		// Passing null as convertView makes the adapter inflate a fresh header, so the text
		// depends only on group 0.
		assertEquals("Tue, Mar 10, 2026", text(adapter.getGroupView(0, false, null, list), R.id.schedule_day_header));
		View row = adapter.getChildView(0, 0, false, null, list);
		assertEquals("Registration Desk Open", text(row, R.id.schedule_item_name));
		assertEquals("7:30 AM - 6:00 PM", text(row, R.id.schedule_item_time));
		assertEquals("Main Lobby", text(row, R.id.schedule_item_location));
		assertEquals(View.GONE, screen.findViewById(R.id.emptyview).getVisibility());
	}

	@Test
	public void specialEventsGroupByDayInTheEventTimeZoneAndShowTheDescriptionOnTap() {
		Activity screen = open(PWSpecialEventsActivity.class, ExpoContent.install());
		ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.special_events_expandable_listview);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		// the reception starts 00:30 GMT on the 11th, i.e. 7:30 PM on the 10th
		assertEquals(2, adapter.getGroupCount());
		assertEquals(3, adapter.getChildrenCount(0));
		assertEquals("Evening Networking Reception", name(adapter, 0, 2));
		assertEquals("Awards Luncheon", name(adapter, 1, 0));

		// The second row of day 0 carries a sponsor, and its description starts hidden.
		View row = adapter.getChildView(0, 1, false, null, list);
		assertEquals("Delta Tools", text(row, R.id.schedule_item_sponsor));
		assertEquals(View.GONE, row.findViewById(R.id.schedule_item_description).getVisibility());
		row.performClick();
		// The tapped row is rebound with itself as convertView. The description must then be
		// visible with its full text.
		row = adapter.getChildView(0, 1, false, row, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.schedule_item_description).getVisibility());
		assertEquals("Five new products on stage, ten minutes each.", text(row, R.id.schedule_item_description));
	}

	@Test
	public void schedulesWithoutDatabaseShowTheEmptyView() {
		PWEvent expo = ExpoContent.setUpConfig();
		// Both schedule screens get the event from setUpConfig. Each must show the empty view and
		// hide the list.
		for (Class<? extends Activity> screen : java.util.Arrays.asList(PWScheduleOfEventsActivity.class, PWSpecialEventsActivity.class)) {
			Activity activity = open(screen, expo);
			assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyview).getVisibility());
			assertEquals(View.GONE, activity.findViewById(R.id.special_events_expandable_listview).getVisibility());
		}
	}

	@Test
	public void registrationShowsEveryDayExpanded() {
		Activity screen = open(PWRegistrationScheduleActivity.class, ExpoContent.setUpConfig());
		ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.registration_expandable_listview);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		assertEquals(2, adapter.getGroupCount());
		// Both registration days must be expanded right after setup, with no tap.
		assertTrue(list.isGroupExpanded(0) && list.isGroupExpanded(1));
		assertEquals("Wednesday, March 11, 2026", text(adapter.getGroupView(1, true, null, list), R.id.registration_day_text));
		// The child row of group 1 gives that day's hours as a start-end range.
		assertEquals("8:00 AM - 4:00 PM", text(adapter.getChildView(1, 0, true, null, list), R.id.registration_hours_text));
	}

	@Test
	public void generalInfoShowsTheDesignTexts() {
		// The text fields are looked up inside the detail scroll view, not the whole window.
		View screen = open(PWGeneralInfoActivity.class, ExpoContent.setUpConfig()).findViewById(R.id.sess_detail_scrollview);
		assertEquals("March 10 - 11, 2026", text(screen, R.id.event_dates));
		assertEquals("Venue and Hours", text(screen, R.id.gen_info_sub_header));
		assertEquals("100 Convention Way, Springfield", text(screen, R.id.gen_info_address));
		assertEquals("support@expo.example", text(screen, R.id.gen_info_support_email));
		assertTrue(text(screen, R.id.gen_info_para1).startsWith("Sample Expo brings"));
	}
}
