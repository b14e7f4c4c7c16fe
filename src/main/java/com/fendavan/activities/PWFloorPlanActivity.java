/*
 * Shows one event's floor plan as a zoomable tiled map, and opens a popup listing the exhibitors
 * of the booth the user taps. onCreate picks the map id, loads the map's pixel size at four zoom
 * levels from shared preferences, and gives a tile pattern to the TiledScrollView for each level.
 * It then starts a background task that reads the booth rectangles into floorPlanRecords. The
 * touch listener set in onStart scales each tap back to full-zoom coordinates and tests it against
 * those rectangles. The right sliding menu lists the event's floor plans, and choosing one
 * restarts this activity with that map id.
 */
package com.fendavan.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.fendavan.PWApplication;
import com.fendavan.adapters.PWFloorplanExhibitorAdapter;
import com.fendavan.adapters.PWRightNavFloorPlanListAdapter;
import com.fendavan.custom.PWSlidingFragmentActivity;
import com.fendavan.data.PWBoothFloorPlanRecord;
import com.fendavan.data.PWEvent;
import com.fendavan.data.PWExhibitor;
import com.fendavan.rew.R;
import com.fendavan.tilingscrollview.library.ConfigurationSet;
import com.fendavan.tilingscrollview.library.TiledScrollView;
import com.fendavan.utils.PWConfigUtil;
import com.fendavan.utils.PWEventHelper;
import com.fendavan.utils.PWExhibitorUtilities;
import com.fendavan.utils.PWUiUtils;
import com.slidingmenu.lib.SlidingMenu;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class PWFloorPlanActivity extends PWSlidingFragmentActivity {

	private static final String TAG = "PWFloorPlanActivity";

	private PWEvent event;
	protected TiledScrollView tiledScrollView;
	private PWEventHelper eventHelper;
	protected Context mContext;
	protected PWBoothFloorPlanRecord currentTouchedRecord;
	/**
	 * Map sizes in pixels at each zoom level, filled from preferences in onCreate; -1 means the
	 * preference was missing. These fields are static, so every instance of this activity shares
	 * them.
	 */
	private static int current_length_125 = 0;
	private static int current_height_125 = 0;
	private static int current_length_250 = 0;
	private static int current_height_250 = 0;
	private static int current_length_500 = 0;
	private static int current_height_500 = 0;
	private static int current_length_1 = 0;
	private static int current_height_1 = 0;
	/**
	 * Floor plan id whose tiles and booth coordinates are shown; it is part of every preference
	 * key and file path built below.
	 */
	protected int currentMapId;
	/**
	 * Booth name to booth rectangle, in booth-name order; it stays empty until
	 * GenerateBoothRecords delivers its result, so earlier taps hit nothing.
	 */
	protected TreeMap<String, PWBoothFloorPlanRecord> floorPlanRecords = new TreeMap<String, PWBoothFloorPlanRecord>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mContext = getApplicationContext();

		event = getIntent().getParcelableExtra("event");

		eventHelper = PWEventHelper.getPwEventHelper(mContext);

		// The event must already be read from the intent, since the layout style passed to the
		// superclass depends on its event string.
		super.onCreate(savedInstanceState, R.layout.event_floorplan,
				R.layout.event_left_nav, eventHelper.getEventStyle(event
						.getEventString()));

		// A nonzero "mapId" extra, sent when the user picks a floor plan from the right menu,
		// overrides the event's first floor plan id.
		int map_number = getIntent().getIntExtra("mapId", 0);
		currentMapId = eventHelper.getFloorPlanId(event.getEventString(), 0);
		if (map_number != 0) {
			currentMapId = map_number;
		}

		SharedPreferences prefs = getSharedPreferences("PWNewsReaderPrefs",
				MODE_PRIVATE);
		// Keys look like <event>_event_floorplan_width_125_<mapId>; the 0.25, 0.5 and full levels
		// use the tags "25_", "5_" and "1_" rather than "250_", "500_" and "1000_".
		String widthpref = event.getEventString()
				+ "_event_floorplan_width_";
		String heightpref = event.getEventString()
				+ "_event_floorplan_height_";

		current_length_125 = prefs.getInt(widthpref + "125_" + currentMapId,
				-1);
		current_height_125 = prefs.getInt(heightpref + "125_" + currentMapId,
				-1);
		current_length_250 = prefs.getInt(widthpref + "25_" + currentMapId, -1);
		current_height_250 = prefs.getInt(heightpref + "25_" + currentMapId, -1);
		current_length_500 = prefs.getInt(widthpref + "5_" + currentMapId, -1);
		current_height_500 = prefs.getInt(heightpref + "5_" + currentMapId, -1);
		current_length_1 = prefs.getInt(widthpref + "1_" + currentMapId, -1);
		current_height_1 = prefs.getInt(heightpref + "1_" + currentMapId, -1);

		// If any of the eight sizes is missing, the dimensions for this map are stored through
		// PWConfigUtil and then read again; a value that is still missing stays -1.
		if (current_length_125 == -1 || current_height_125 == -1
				|| current_length_250 == -1 || current_height_250 == -1
				|| current_length_500 == -1 || current_height_500 == -1
				|| current_length_1 == -1 || current_height_1 == -1) {
			Log.d(TAG,
					"--- Warning: floorplan height/width preferences were not set");

			PWConfigUtil config = new PWConfigUtil(mContext, pwApp);

			config.setFloorplanMapDimensions(event, Integer.toString(currentMapId));
			current_length_125 = prefs.getInt(widthpref + "125_" + currentMapId, -1);
			current_height_125 = prefs.getInt(heightpref + "125_" + currentMapId, -1);
			current_length_250 = prefs.getInt(widthpref + "25_" + currentMapId, -1);
			current_height_250 = prefs.getInt(heightpref + "25_" + currentMapId, -1);
			current_length_500 = prefs.getInt(widthpref + "5_" + currentMapId, -1);
			current_height_500 = prefs.getInt(heightpref + "5_" + currentMapId, -1);
			current_length_1 = prefs.getInt(widthpref + "1_" + currentMapId, -1);
			current_height_1 = prefs.getInt(heightpref + "1_" + currentMapId, -1);
		}

		// For map 3 this gives <floorPlanPath>maps/3/booth-coords-3.json; the tile patterns below
		// use the same maps/3 folder, given relative to it.
		String boothCoordsPath = event.getFloorPlanPath() + "maps/"
				+ currentMapId + "/booth-coords-" + currentMapId + ".json";

		// Stored in the static field of the application class before any tile configuration is
		// added.
		PWApplication.EVENT_FLOOR_PLAN_CURRENT_PATH = event.getFloorPlanPath();

		tiledScrollView = (TiledScrollView) findViewById(R.id.tiledScrollView);

		File f = new File(boothCoordsPath);
		if (f.exists()) {

			// Each zoom level gets a file pattern for 256x256 tiles whose %row% and %col% name the
			// tile. The 125, 250, 500 and 1000 suffixes go with the 0.125, 0.25, 0.5 and full
			// levels.
			tiledScrollView.addConfigurationSet(TiledScrollView.ZoomLevel.DEFAULT,
					new ConfigurationSet("maps/" + currentMapId
							+ "/tiles/map-" + currentMapId
							+ "_125_%row%_%col%.png", 256, 256,
							current_length_125, current_height_125));
			tiledScrollView.addConfigurationSet(TiledScrollView.ZoomLevel.LEVEL_1,
					new ConfigurationSet("maps/" + currentMapId
							+ "/tiles/map-" + currentMapId
							+ "_250_%row%_%col%.png", 256, 256,
							current_length_250, current_height_250));
			tiledScrollView.addConfigurationSet(TiledScrollView.ZoomLevel.LEVEL_2,
					new ConfigurationSet("maps/" + currentMapId
							+ "/tiles/map-" + currentMapId
							+ "_500_%row%_%col%.png", 256, 256,
							current_length_500, current_height_500));
			tiledScrollView.addConfigurationSet(TiledScrollView.ZoomLevel.LEVEL_3,
					new ConfigurationSet("maps/" + currentMapId
							+ "/tiles/map-" + currentMapId
							+ "_1000_%row%_%col%.png", 256, 256,
							current_length_1, current_height_1));

			new GenerateBoothRecords().execute(boothCoordsPath);

		} else {
			// Without booth coordinates the map is hidden and a styled empty view is shown
			// instead, so no tiles are configured and no booth task runs.
			Log.d(TAG, "--Booth Coords DO NOT exist for mapid " + currentMapId);
			tiledScrollView.setVisibility(View.GONE);
			TextView emptyView = (TextView) findViewById(R.id.tiledemptyview);
			emptyView.setVisibility(View.VISIBLE);
			emptyView.setTextColor(getResources().getColor(
					eventHelper.getGenInfoTextColor(event.getEventString())));
			emptyView.setBackgroundResource(eventHelper
					.getGenInfoBodyBG(event.getEventString()));
		}
		// Only Honeycomb tablets may rotate; every other device is locked to portrait.
		if (!PWUiUtils.isHoneycombTablet(getApplicationContext())) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
		finish();
	}

	@Override
	protected void onStart() {
		super.onStart();

		// A touch counts as a tap only when less than 200 ms pass from down to up. The handler
		// returns true for the down event only, which keeps the up event coming to this listener.
		tiledScrollView.setScrollViewOnTouchListener(new View.OnTouchListener() {
			private long startClickTime;
			private final int MAX_CLICK_DURATION = 200;

			public boolean onTouch(View v, MotionEvent motionEvent) {
				boolean rc = false;

				switch (motionEvent.getAction()) {
				case MotionEvent.ACTION_DOWN:
					startClickTime = Calendar.getInstance().getTimeInMillis();
					rc = true;
					break;
				case MotionEvent.ACTION_UP:
					long clickDuration = Calendar.getInstance()
							.getTimeInMillis() - startClickTime;
					if (clickDuration < MAX_CLICK_DURATION) {
						double zoomlevel = tiledScrollView.getZoomLevel();
						ViewGroup.LayoutParams params = tiledScrollView.getLayoutParams();
						float tiledviewwidth = params.width;
						float scrollx = tiledScrollView.getScrollView().getScrollX();
						// Adding the scroll offset turns a screen point into a point on the whole
						// map at the current zoom.
						float touchx = motionEvent.getX()
								+ (float) tiledScrollView.getScrollView().getScrollX();
						float touchy = motionEvent.getY()
								+ (float) tiledScrollView.getScrollView().getScrollY();
						// Ratio of full-zoom height to the current height. For example, 4000 at
						// full zoom and 1000 at 0.25 give 4, so a tap at map y 250 is tested at
						// booth y 1000.
						double reverse_zoom_level = ((double) current_height_1 / getCurrentHeight(zoomlevel));

						// The popup stays hidden unless a booth that has exhibitors is hit. A tap
						// on empty space or on a booth with no exhibitors therefore also hides a
						// popup that is already open.
						int visibility_exhibitor_popup = View.GONE;
						final View popup = findViewById(R.id.exhibitor_popup);
						// The first booth, in name order, whose rectangle holds the tap wins, and
						// the loop stops there even if that booth has no exhibitors.
						for (Map.Entry<String, PWBoothFloorPlanRecord> entry : floorPlanRecords
								.entrySet()) {
							String boothname = entry.getKey();
							PWBoothFloorPlanRecord record = entry.getValue();
							if (containsTouch(record, reverse_zoom_level,
									touchx, touchy)) {
								currentTouchedRecord = record;

								PWExhibitorUtilities utils = new PWExhibitorUtilities(
										event, mContext);
								ArrayList<PWExhibitor> exhibitorList = utils
										.getBoothExhibitorList(boothname);
								if (exhibitorList.size() > 0) {
									ImageButton dismissButton = (ImageButton) popup
											.findViewById(R.id.popup_dismiss_button);
									dismissButton
											.setOnClickListener(new View.OnClickListener() {

												public void onClick(View v) {
													popup.setVisibility(View.GONE);
												}
											});

									visibility_exhibitor_popup = View.VISIBLE;

									PWFloorplanExhibitorAdapter fpAdapter = new PWFloorplanExhibitorAdapter(
											PWFloorPlanActivity.this, event,
											exhibitorList, boothname);
									ViewPager pager = (ViewPager) popup
											.findViewById(R.id.popup_exhibitor_pager);
									pager.setAdapter(fpAdapter);

									CirclePageIndicator indicator = (CirclePageIndicator) popup
											.findViewById(R.id.popup_pager_indicator);
									// With a single exhibitor the pager indicator is hidden, since
									// there are no other pages to switch to.
									if (exhibitorList.size() > 1) {
										indicator.setViewPager(pager);
										indicator.setVisibility(View.VISIBLE);
									} else {
										indicator.setVisibility(View.GONE);
									}

								}
								break;
							}
						}
						popup.setVisibility(visibility_exhibitor_popup);
					}

				default:
					break;
				}

				return rc;
			}

		});
	}

	/**
	 * Maps the view's zoom factor to the stored map height by exact double comparison; 1.0, and
	 * any value other than 0.125, 0.25 or 0.5, falls back to the full-zoom height.
	 */
	private double getCurrentHeight(double zoomlevel) {
		if (zoomlevel == 0.125)
			return (double) current_height_125;
		if (zoomlevel == 0.25)
			return (double) current_height_250;
		if (zoomlevel == 0.5)
			return (double) current_height_500;
		return (double) current_height_1;
	}

	/**
	 * Scales the touch point by scale_factor into the full-zoom space of the booth rectangles,
	 * then tests it with inclusive edges. A rectangle at x 100 with w 50 accepts scaled x from 100
	 * to 150.
	 */
	private boolean containsTouch(PWBoothFloorPlanRecord record,
			double scale_factor, double x, double y) {
		double leftx = (double) record.getRect().x;
		double rightx = (double) (record.getRect().x) + record.getRect().w;
		double topy = (double) record.getRect().y;
		double bottomy = (double) (record.getRect().y) + record.getRect().h;
		double scaledX = x * scale_factor;
		double scaledY = y * scale_factor;

		return (scaledX >= leftx) && (scaledX <= rightx) && (scaledY >= topy)
				&& (scaledY <= bottomy);
	}

	/**
	 * Left empty here, so this screen sends no Flurry setup of its own.
	 */
	@Override
	public void setUpFlurry(HashMap<String, String> config) {
	}

	/**
	 * Left empty here as well, so no Site Catalyst setup runs for this screen.
	 */
	@Override
	public void setUpSiteCatalyst() {
	}

	/**
	 * Rebuilds the four tile patterns only when the id changes. It reuses the sizes already held
	 * in the static fields and does not reload the booth records.
	 */
	public void updateContent(int mapId) {
		if (currentMapId != mapId) {
			currentMapId = mapId;
			tiledScrollView.addConfigurationSet(TiledScrollView.ZoomLevel.DEFAULT,
					new ConfigurationSet("maps/" + currentMapId
							+ "/tiles/map-" + currentMapId
							+ "_125_%row%_%col%.png", 256, 256,
							current_length_125, current_height_125));
			tiledScrollView.addConfigurationSet(TiledScrollView.ZoomLevel.LEVEL_1,
					new ConfigurationSet("maps/" + currentMapId
							+ "/tiles/map-" + currentMapId
							+ "_250_%row%_%col%.png", 256, 256,
							current_length_250, current_height_250));
			tiledScrollView.addConfigurationSet(TiledScrollView.ZoomLevel.LEVEL_2,
					new ConfigurationSet("maps/" + currentMapId
							+ "/tiles/map-" + currentMapId
							+ "_500_%row%_%col%.png", 256, 256,
							current_length_500, current_height_500));
			tiledScrollView.addConfigurationSet(TiledScrollView.ZoomLevel.LEVEL_3,
					new ConfigurationSet("maps/" + currentMapId
							+ "/tiles/map-" + currentMapId
							+ "_1000_%row%_%col%.png", 256, 256,
							current_length_1, current_height_1));
		}
	}

	/**
	 * Reads the booth coordinate JSON off the main thread. The result replaces floorPlanRecords on
	 * the main thread, where the touch listener reads it.
	 */
	private class GenerateBoothRecords
			extends
			AsyncTask<String, Integer, TreeMap<String, PWBoothFloorPlanRecord>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(
				TreeMap<String, PWBoothFloorPlanRecord> pwBoothFloorPlanRecords) {
			super.onPostExecute(pwBoothFloorPlanRecords);
			floorPlanRecords = pwBoothFloorPlanRecords;
		}

		@Override
		protected TreeMap<String, PWBoothFloorPlanRecord> doInBackground(
				String... filePaths) {
			// On a read or JSON error the map stays empty and is still returned, so the activity shows the
			// map without tappable booths.
			TreeMap<String, PWBoothFloorPlanRecord> coordSet = new TreeMap<String, PWBoothFloorPlanRecord>();
			try {
				String jsonFilePath = filePaths[0];
				JsonReader reader = new JsonReader(new FileReader(jsonFilePath));
				try {
					// The JSON object's keys become booth names and its values are mapped onto
					// PWBoothFloorPlanRecord. They are copied into a TreeMap so lookups run in
					// name order.
					Map<String, PWBoothFloorPlanRecord> map = new Gson().fromJson(
							reader,
							new TypeToken<HashMap<String, PWBoothFloorPlanRecord>>() {
							}.getType());
					// An empty file gives no map.
					if (map != null) {
						coordSet.putAll(map);
					}
				} finally {
					// Closing inside finally also releases the file when parsing throws.
					reader.close();
				}
			} catch (IOException | JsonParseException e) {
				Log.e(TAG, "Error Reading JSON: " + e.getMessage());
			}
			Log.d(TAG, "JSON total records: " + coordSet.size());
			return coordSet;
		}
	}

	/**
	 * Returns half the map height for the zoom tag 125, 250 or 500; any other tag uses the
	 * full-zoom height.
	 */
	private int midY(int zoomlevel) {
		switch (zoomlevel) {
		case 125:
			return current_height_125 / 2;
		case 250:
			return current_height_250 / 2;
		case 500:
			return current_height_500 / 2;
		default:
			return current_height_1 / 2;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu resource depends on the event, and it holds the floorplan_icon item handled
		// below.
		getSupportMenuInflater().inflate(
				eventHelper.getFloorplanMenu(event.getEventString()), menu);
		return (super.onCreateOptionsMenu(menu));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The home icon toggles the left navigation menu.
		case android.R.id.home:
			final boolean isMenuShowing = (getSlidingMenu().isMenuShowing());
			if (isMenuShowing) {
				showContent();
			} else {
				showMenu();
			}
			break;

		// action bar right icon
		case R.id.floorplan_icon:
			final boolean isRightMenuShowing = (getSlidingMenu()
					.getSecondaryMenu().isShown());
			if (isRightMenuShowing) {
				showContent();
			} else
				showSecondaryMenu();

			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void setUpDesign(Context context) {
		eventHelper.initLeftNavigationView(event.getEventString(),
				findViewById(R.id.nav_list),
				(TextView) findViewById(R.id.navigation_header));
		findViewById(R.id.right_nav_list).setBackgroundResource(
				eventHelper.getRightNavBodyBG(event.getEventString()));
		findViewById(R.id.right_navigation_header).setBackgroundResource(
				eventHelper.getRightNavHeaderBG(event.getEventString()));
	}

	@Override
	public void setUpActionBar() {
		ActionBar actionBar = getSupportActionBar();
		eventHelper.initEventActionBar(event, actionBar);
	}

	@Override
	public void setUpSlidingMenu() {
		// LEFT_RIGHT mode adds the event_right_nav layout as the secondary menu, which holds the
		// right_nav_list and header styled in setUpDesign and filled in setUpNavList.
		setSlidingActionBarEnabled(true);
		SlidingMenu menu = getSlidingMenu();
		menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		menu.setMode(SlidingMenu.LEFT_RIGHT);
		menu.setSecondaryMenu(R.layout.event_right_nav);
	}

	@Override
	public void setUpNavList() {
		eventHelper.setUpCommonNavList(event, mContext, PWFloorPlanActivity.this);

		PWRightNavFloorPlanListAdapter floorPlanListAdapter = new PWRightNavFloorPlanListAdapter(
				getApplicationContext(), 0,
				eventHelper.getFloorPlanIds(event.getEventString()), event);
		ListView floorPlanListView = (ListView) findViewById(R.id.right_nav_list);

		TextView rightNavHeaderText = (TextView) findViewById(R.id.right_navigation_header);
		rightNavHeaderText.setText("Floor Plans");
		rightNavHeaderText.setTextColor(getResources().getColor(
				eventHelper
						.getRightNavHeaderTextColor(event.getEventString())));

		floorPlanListView.setAdapter(floorPlanListAdapter);
		// Each row's image button carries its map id as an Integer tag. A row without a tag is
		// ignored after the menu closes.
		floorPlanListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				showContent();
				ListView rightNavList = (ListView) parent;
				if (rightNavList.getCount() > 0) {
					ImageView ib = (ImageView) view
							.findViewById(R.id.floorplan_image_button);
					if (ib.getTag() != null) {
						int mapId = (Integer) ib.getTag();
						// A new instance of this activity is started with the chosen map id, and
						// this one finishes, so the back stack does not gather old floor plans.
						Intent intent = new Intent(PWFloorPlanActivity.this,
								PWFloorPlanActivity.class);
						intent.putExtra("mapId", mapId);
						intent.putExtra("event", event);
						startActivity(intent);
						finish();
					}
				}
			}
		});
	}

}
