/*
 * Lists one event's videos and starts the player for the tapped one. onCreate reads the event from
 * the intent, themes the screen from it, and fills the list from the application's per-event video
 * list. The setUp overrides style the action bar, side menu, list and header by the event string,
 * and log the page to SiteCatalyst and Flurry. The list and the click listener share one final
 * list, so row i always opens video i.
 */
package com.fendavan.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.flurry.android.FlurryAgent;
import com.omniture.AppMeasurement;
import com.fendavan.custom.PWSlidingActivity;
import com.fendavan.data.PWEvent;
import com.fendavan.data.PWVideo;
import com.fendavan.rew.R;
import com.fendavan.utils.PWEventHelper;
import com.fendavan.utils.PWFileUtility;
import com.fendavan.utils.PWUiUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The videos of one event, by title; a tap plays the video in PWEventVideoPlayer. With no videos
 * the list gives way to an empty text.
 */
public class PWEventVideosActivity extends PWSlidingActivity {

	private static final String TAG = "PWEventVideosActivity";
	/**
	 * Set from the intent extra "event" in onCreate; every colour, background and navigation call
	 * below is keyed by its event string.
	 */
	private PWEvent event;
	private PWEventHelper eventHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The launching intent must carry the event under "event"; without it the next
		// getEventString call throws.
		event = getIntent().getParcelableExtra("event");
		eventHelper = PWEventHelper.getPwEventHelper(getApplicationContext());
		// the theme must be set before super.onCreate inflates the layouts
		setTheme(eventHelper.getEventStyle(event.getEventString()));
		super.onCreate(savedInstanceState, R.layout.event_videos_activity, R.layout.event_left_nav);

		// Runs before the videos are read from pwApp; the path comes from the "event_path"
		// preference, or an empty string when it is unset.
		pwApp.setUpEvents(pwApp, pwApp.getConfig(), PWFileUtility.getPwFileUtility(getApplicationContext()),
				prefs.getString("event_path", ""));

		// null when no videos were ever set for the event
		ArrayList<PWVideo> videos = pwApp.getVideosList(event.getEventString());
		if (videos == null) {
			videos = new ArrayList<PWVideo>();
		}
		// Final copy that both anonymous classes capture; the listener indexes this same list, so
		// a row's position is also its video's position.
		final ArrayList<PWVideo> videoList = videos;
		ListView listView = (ListView) findViewById(R.id.videos_list);
		listView.setAdapter(new ArrayAdapter<PWVideo>(this, R.layout.event_video_list_item, videoList) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// super.getView inflates or reuses event_video_list_item and casts it to TextView,
				// so that layout must be a bare TextView. Its text is then replaced with the title
				// and recoloured for the event.
				TextView title = (TextView) super.getView(position, convertView, parent);
				title.setText(getItem(position).getTitle());
				title.setTextColor(getResources().getColor(eventHelper.getStandardTextColor(event.getEventString())));
				return title;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PWVideo video = videoList.get(position);
				Intent player = new Intent(PWEventVideosActivity.this, PWEventVideoPlayer.class);
				// The player receives the URL, the title and the same event under these keys.
				player.putExtra("videourl", video.getUrl());
				player.putExtra("videotitle", video.getTitle());
				player.putExtra("event", event);
				startActivity(player);
				overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
			}
		});

		// With no videos, the empty text is shown and the list is taken out of the layout with
		// GONE.
		if (videoList.isEmpty()) {
			findViewById(R.id.videos_emptyview).setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// home opens the sliding menu; every item counts as handled
		if (item.getItemId() == android.R.id.home) {
			showMenu();
		}
		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The slide-left animation replaces the default transition for the return to the previous
		// screen.
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		finish();
	}

	@Override
	public void setUpActionBar() {
		eventHelper.initEventActionBar(event, getSupportActionBar());
	}

	@Override
	public void setUpNavList() {
		eventHelper.setUpCommonNavList(event, getApplicationContext(), this);
	}

	@Override
	public void setUpSlidingMenu() {
		getSlidingMenu().setBehindOffsetRes(R.dimen.slidingmenu_offset);
	}

	@Override
	public void setUpDesign(Context context) {
		// phones are locked to portrait
		if (!PWUiUtils.isHoneycombTablet(getApplicationContext())) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		eventHelper.initLeftNavigationView(event.getEventString(), findViewById(R.id.nav_list),
				(TextView) findViewById(R.id.navigation_header));
		// The list background, header background and header text colour are all chosen per event
		// string.
		findViewById(R.id.videos_list).setBackgroundResource(eventHelper.getSessionsBodyBG(event.getEventString()));
		TextView header = (TextView) findViewById(R.id.videos_header_text);
		header.setBackgroundResource(eventHelper.getGenInfoHeaderBG(event.getEventString()));
		header.setTextColor(getResources().getColor(eventHelper.getHeaderTextColor(event.getEventString())));
	}

	@Override
	public void setUpFlurry(HashMap<String, String> config) {
		// The session key comes from the config; the page view and the "Videos" event are logged
		// inside the try, so a Flurry failure is only logged.
		FlurryAgent.onStartSession(this, config.get("flurryAppKey"));
		try {
			FlurryAgent.onPageView();
			FlurryAgent.logEvent("Videos");
		} catch (Exception e) {
			Log.e(TAG, "Flurry Exception: ", e);
		}
	}

	@Override
	public void setUpSiteCatalyst() {
		AppMeasurement siteCat = pwApp.getSiteCat();
		siteCat.account = config.get("sitecat-account");
		// If app_name were "Expo", the page name would be "Expo-Videos".
		siteCat.pageName = getString(R.string.app_name) + "-Videos";
		siteCat.track();
	}
}
