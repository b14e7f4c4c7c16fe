/*
 * Robolectric tests of PWFloorPlanActivity on EXPO's installed map tiles and booth files.
 * AsyncTasks are routed to a PausedExecutorService, so open can run the background loading
 * explicitly between main-looper drains. tap turns map pixels at the displayed zoom into view
 * coordinates by subtracting the scroll offset, and sends a short down/up pair. The tests check
 * the tiles loaded, which booth a tap hits and the popup pager of its exhibitors, zooming,
 * switching maps from the right menu, and the empty view for a map without a booth file.
 */
package com.fendavan.floorplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fendavan.ExpoContent;
import com.fendavan.activities.PWExhibitorsDetailActivity;
import com.fendavan.activities.PWFloorPlanActivity;
import com.fendavan.data.PWEvent;
import com.fendavan.data.PWExhibitor;
import com.fendavan.rew.R;
import com.fendavan.tilingscrollview.library.TiledScrollView;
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

import java.io.File;

/**
 * EXPO's floor plans on the sample maps (2048x2048 at full size; map 1 holds booths A1, C3 with
 * two exhibitors, D4 with one, and an empty corner).
 */
@RunWith(RobolectricTestRunner.class)
public class FloorPlanTest {

	/**
	 * Holds every queued AsyncTask until open calls runAll, so background loading runs at a known
	 * point.
	 */
	private final PausedExecutorService executor = new PausedExecutorService();
	private ActivityController<PWFloorPlanActivity> controller;
	private PWEvent expo;

	@Before
	public void setUp() {
		// Installed before content and activities exist, so every AsyncTask the activity starts is
		// queued here.
		ShadowPausedAsyncTask.overrideExecutor(executor);
		expo = ExpoContent.install();
	}

	@After
	public void tearDown() {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		OpenHelperManager.releaseHelper();
		// Restoring the default executor before shutdown keeps later tests from queuing work on a
		// stopped executor.
		ShadowPausedAsyncTask.overrideExecutor(null);
		executor.shutdown();
		ExpoContent.stop();
	}

	private PWFloorPlanActivity open(Intent intent) {
		controller = Robolectric.buildActivity(PWFloorPlanActivity.class, intent).setup();
		// Drain, run the background work, then drain again, so that results posted back to the
		// main thread reach the views before the test reads them.
		shadowOf(Looper.getMainLooper()).idle();
		executor.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		// The activity counts a tap only if it lasts under 200 ms of real time; a first, cancelled
		// touch loads the touch classes so that loading them does not eat into that time.
		long now = SystemClock.uptimeMillis();
		map(controller.get()).getScrollView().dispatchTouchEvent(
				MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
		map(controller.get()).getScrollView().dispatchTouchEvent(
				MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0, 0, 0));
		return controller.get();
	}

	private PWFloorPlanActivity open() {
		return open(new Intent(RuntimeEnvironment.getApplication(), PWFloorPlanActivity.class)
				.putExtra("event", expo));
	}

	private static TiledScrollView map(Activity activity) {
		return (TiledScrollView) activity.findViewById(R.id.tiledScrollView);
	}

	private static ViewGroup tiles(Activity activity) {
		// The scroll view's first child holds the tile ImageViews, so its size is the map size at
		// the current zoom.
		return (ViewGroup) ((ViewGroup) map(activity).getScrollView()).getChildAt(0);
	}

	/** A quick tap at a point of the map at the level shown, in map pixels of that level. */
	private static void tap(Activity activity, float mapX, float mapY) {
		View scrollView = map(activity).getScrollView();
		// At zoom 0.125 the 2048-pixel map is 256 pixels wide; subtracting the scroll turns map
		// pixels into touch coordinates.
		float x = mapX - scrollView.getScrollX();
		float y = mapY - scrollView.getScrollY();
		long now = SystemClock.uptimeMillis();
		scrollView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// The up comes 20 ms after the down, well inside the activity's 200 ms tap limit.
		scrollView.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View popup(Activity activity) {
		return activity.findViewById(R.id.exhibitor_popup);
	}

	private static ViewPager pager(Activity activity) {
		return (ViewPager) activity.findViewById(R.id.popup_exhibitor_pager);
	}

	@Test
	public void opensOnMapOneWithItsTilesAtTheStoredSize() {
		PWFloorPlanActivity activity = open();

		assertEquals(View.VISIBLE, map(activity).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.tiledemptyview).getVisibility());
		assertEquals(View.GONE, popup(activity).getVisibility());
		ViewGroup tiles = tiles(activity);
		// 2048 × 0.125 = 256, so one 256-pixel tile covers the whole map at this level.
		assertEquals(256, tiles.getWidth());
		assertEquals(256, tiles.getHeight());
		assertEquals(1, tiles.getChildCount());
		ImageView tile = (ImageView) tiles.getChildAt(0);
		// The tile's tag is its file, named for map 1, level 125, column 0, row 0.
		assertEquals(new File(expo.getFloorPlanPath(), "maps/1/tiles/map-1_125_0_0.png"), tile.getTag());
		assertNotNull(tile.getDrawable());
	}

	@Test
	public void firstOpeningWithoutStoredSizesFindsBooths() throws Exception {
		// as in a new process, before any map was opened
		for (java.lang.reflect.Field size : PWFloorPlanActivity.class.getDeclaredFields()) {
			// Zeroing the activity's static current_ fields and removing the stored sizes for
			// level 125 of map 1 sends open down its first-run path.
			if (size.getName().startsWith("current_")) {
				size.setAccessible(true);
				size.setInt(null, 0);
			}
		}
		RuntimeEnvironment.getApplication().getSharedPreferences("PWNewsReaderPrefs", 0).edit()
				.remove("EXPO_event_floorplan_width_125_1").remove("EXPO_event_floorplan_height_125_1").commit();
		PWFloorPlanActivity activity = open();
		// C3 (1152,192 704x512 at full size) is found through the stored sizes
		tap(activity, 180, 50);
		assertEquals(View.VISIBLE, popup(activity).getVisibility());
	}

	@Test
	public void anEmptyOrMalformedBoothFileLeavesTheMapWithoutBooths() throws Exception {
		// Both an empty file and a truncated JSON array must still show the map, with no booth
		// found by a tap.
		for (String json : new String[] { "", "{\"A1\": [" }) {
			java.nio.file.Files.write(new File(expo.getFloorPlanPath(), "maps/1/booth-coords-1.json").toPath(), json.getBytes());
			PWFloorPlanActivity activity = open();
			assertEquals(View.VISIBLE, map(activity).getVisibility());
			tap(activity, 30, 30);
			assertEquals(View.GONE, popup(activity).getVisibility());
			// Destroying and clearing the controller lets the next pass open afresh, and keeps
			// tearDown from destroying this one again.
			controller.pause().stop().destroy();
			controller = null;
		}
	}

	@Test
	public void tappingBoothsShowsTheirExhibitors() {
		PWFloorPlanActivity activity = open();
		View indicator = activity.findViewById(R.id.popup_pager_indicator);

		// C3 (1152,192 704x512 at full size) is shared by two exhibitors
		tap(activity, 180, 50);
		assertEquals(View.VISIBLE, popup(activity).getVisibility());
		// One pager page per exhibitor in the tapped booth.
		assertEquals(2, pager(activity).getAdapter().getCount());
		assertEquals(View.VISIBLE, indicator.getVisibility());

		// D4 (192,960 704x512) has one
		tap(activity, 60, 150);
		assertEquals(View.VISIBLE, popup(activity).getVisibility());
		assertEquals(1, pager(activity).getAdapter().getCount());
		// With a single page the pager indicator is hidden.
		assertEquals(View.GONE, indicator.getVisibility());
		View page = pager(activity).getChildAt(0);
		assertEquals("Delta Tools", ((TextView) page.findViewById(R.id.floorplan_exhibitor_name)).getText().toString());

		// Tapping the page starts the exhibitor detail with that exhibitor as a parcelable extra.
		page.performClick();
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(PWExhibitorsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("Delta Tools", ((PWExhibitor) detail.getParcelableExtra("exhibitor")).getName());

		// the empty corner
		tap(activity, 200, 200);
		assertEquals(View.GONE, popup(activity).getVisibility());

		// Reopen the popup so the dismiss button has something to close.
		tap(activity, 60, 150);
		activity.findViewById(R.id.popup_dismiss_button).performClick();
		assertEquals(View.GONE, popup(activity).getVisibility());
	}

	@Test
	public void theSameBoothIsFoundAtAnotherZoomLevel() {
		PWFloorPlanActivity activity = open();
		TiledScrollView map = map(activity);
		// zoom in twice with the map's + button: 0.5, 1024 pixels wide
		View zoomIn = ((ViewGroup) map.getChildAt(1)).getChildAt(0);
		zoomIn.performClick();
		zoomIn.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0.5, map.getZoomLevel(), 0);
		assertEquals(1024, tiles(activity).getWidth());
		// At 0.5 the map is 1024 pixels wide: 4 × 4 = 16 tiles of 256.
		assertEquals(16, tiles(activity).getChildCount());

		// the map scrolled to keep its centre; D4 at 0.5 spans 96..448 by 480..736
		tap(activity, 300, 600);
		assertEquals(1, pager(activity).getAdapter().getCount());
		// where D4 lies at 0.125 is the empty floor at 0.5
		tap(activity, 60, 150);
		assertEquals(View.GONE, popup(activity).getVisibility());
	}

	@Test
	public void choosingMapTwoInTheRightMenuReopensOnIt() {
		PWFloorPlanActivity activity = open();
		ListView list = (ListView) activity.findViewById(R.id.right_nav_list);
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		list.performItemClick(row, 1, list.getAdapter().getItemId(1));

		Intent next = shadowOf(activity).getNextStartedActivity();
		// Choosing map 2 starts the same activity with mapId 2 and finishes the current one
		// instead of switching in place.
		assertEquals(2, next.getIntExtra("mapId", 0));
		assertTrue(activity.isFinishing());
		// open replaces the controller field, and tearDown destroys only the latest, so the first
		// activity is taken down here.
		controller.pause().stop().destroy();

		PWFloorPlanActivity second = open(next);
		ImageView tile = (ImageView) tiles(second).getChildAt(0);
		assertEquals(new File(expo.getFloorPlanPath(), "maps/2/tiles/map-2_125_0_0.png"), tile.getTag());
		// B2 (192,192 704x512), Acme's second booth, is on map 2
		tap(second, 60, 50);
		assertEquals(View.VISIBLE, popup(second).getVisibility());
		assertEquals("Acme Robotics", ((TextView) pager(second).getChildAt(0).findViewById(R.id.floorplan_exhibitor_name)).getText().toString());
	}

	@Test
	public void aMapWithoutBoothFileShowsTheEmptyView() {
		// The event has two floor plans, so a mapId of 3 has no booth file; the map is hidden and
		// the empty view is shown.
		PWFloorPlanActivity activity = open(new Intent(RuntimeEnvironment.getApplication(),
				PWFloorPlanActivity.class).putExtra("event", expo).putExtra("mapId", 3));

		assertEquals(View.GONE, map(activity).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tiledemptyview).getVisibility());
	}
}
