/*
 * Shows one speaker's detail. onCreate reads the required "event" and "speaker" extras. It themes
 * the screen and loads the event's date formats before the base layout is built. It then fills the
 * name, title and company labels in the event's standard text colour. It attaches a
 * PWSpeakerDetailPagerAdapter to the ViewPager and colours the pager's tab strip from the event's
 * palette. setUpDesign applies the body background. There is no sliding menu or navigation list.
 * The Flurry session opened in setUpFlurry is ended in onStop.
 */
package com.fendavan.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.flurry.android.FlurryAgent;
import com.omniture.AppMeasurement;
import com.fendavan.adapters.PWSpeakerDetailPagerAdapter;
import com.fendavan.custom.PWSherlockFragmentActivity;
import com.fendavan.data.PWEvent;
import com.fendavan.data.PWSpeaker;
import com.fendavan.rew.R;
import com.fendavan.utils.PWEventHelper;
import com.fendavan.utils.PWFileUtility;
import com.fendavan.utils.PWUiUtils;

import java.util.HashMap;

public class PWSpeakerDetailActivity extends PWSherlockFragmentActivity {

	private static final String TAG = "PWSpeakerDetailActivity";
	private PWEventHelper eventHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// event is an inherited field; every later step dereferences it, so the extra must be
		// present.
		event = getIntent().getParcelableExtra("event");
		eventHelper = PWEventHelper.getPwEventHelper(getApplicationContext());
		// Formats and theme are prepared before super.onCreate builds the layout.
		eventHelper.loadDateFormats(event.getEventString());
		setTheme(eventHelper.getDetailStyle(event.getEventString()));

		super.onCreate(savedInstanceState,
				R.layout.event_speaker_detail_activity);
		// Sets up the application's events, using the path stored under the event_path preference.
		pwApp.setUpEvents(pwApp, pwApp.getConfig(),
				PWFileUtility.getPwFileUtility(getApplicationContext()),
				prefs.getString("event_path", ""));
		// The speaker extra is required: name, title and company head the pager of their sessions.
		PWSpeaker speaker = getIntent().getParcelableExtra("speaker");
		// The event key is read once and reused for every colour lookup below.
		String eventString = event.getEventString();
		// The colour is resolved once and shared by the name, title and company labels.
		int standardTextColor = getResources().getColor(eventHelper.getStandardTextColor(eventString));
		TextView name = (TextView) findViewById(R.id.sess_detail_speaker_name);
		// The shown name is the first and last name joined by a single space.
		name.setText(speaker.getFirst() + " " + speaker.getLast());
		name.setTextColor(standardTextColor);
		TextView title = (TextView) findViewById(R.id.sess_detail_speaker_title);
		title.setText(speaker.getTitle());
		title.setTextColor(standardTextColor);
		TextView company = (TextView) findViewById(R.id.sess_detail_speaker_company);
		company.setText(speaker.getCompany());
		company.setTextColor(standardTextColor);
		((ViewPager) findViewById(R.id.sess_detail_pager)).setAdapter(new PWSpeakerDetailPagerAdapter(this, event, speaker, eventHelper));
		// The tab strip's text, background and indicator colours all come from the event; the
		// indicator reuses the event's default category background colour.
		PagerTabStrip pagerTitle = (PagerTabStrip) findViewById(R.id.sess_detail_tab_strip);
		pagerTitle.setTextColor(getResources().getColor(eventHelper.getSessionPagerTitleTextColor(eventString)));
		pagerTitle.setBackgroundColor(getResources().getColor(eventHelper.getSessionPagerTitleBG(eventString)));
		pagerTitle.setTabIndicatorColor(getResources().getColor(eventHelper.getDefaultCatBG(eventString)));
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
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onStop() {
		super.onStop();
		// Closes the Flurry session opened in setUpFlurry.
		FlurryAgent.onEndSession(this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The default back behaviour finishes the activity; this only adds the slide animation.
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent i = new Intent(this, PWSessionsActivity.class);
		i.putExtra("event", event);

		// Home behaves like the back key.
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;

		default:
			break;
		}
		// Returns the base class's result, so unhandled items still reach it.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void setUpDesign(Context appContext) {
		// The body background is chosen per event, the same way the session detail screen sets its
		// background in onCreate.
		View layout = findViewById(R.id.speakerdetail_layout);
		layout.setBackgroundResource(eventHelper.getSessionsBodyBG(event
				.getEventString()));
	}

	@Override
	public void setUpActionBar() {
		ActionBar actionBar = getSupportActionBar();
		// The event helper configures the action bar for this event.
		eventHelper.initEventActionBar(event, actionBar);

	}

	@Override
	public void setUpSlidingMenu() {
		// without SlidingMenu

	}

	@Override
	public void setUpNavList() {
		// without Navigation List

	}

	@Override
	public void setUpSiteCatalyst() {
		AppMeasurement siteCatalyst = pwApp.getSiteCat();
		siteCatalyst.account = config.get("sitecat-account");
		// The page name is the app name followed by "-Speaker Detail".
		siteCatalyst.pageName = getString(R.string.app_name) + "-"
				+ "Speaker Detail";

		// send tracking data to Site Catalyst server
		siteCatalyst.track();
	}

	@Override
	public void setUpFlurry(HashMap<String, String> config) {
		FlurryAgent.setLogEnabled(true);
		FlurryAgent.setLogEvents(true);
		String flurryAppKey = config.get("flurryAppKey");
		// Uses the flurryAppKey entry of the passed config map; the try below keeps a Flurry
		// failure from breaking the screen.
		FlurryAgent.onStartSession(this, flurryAppKey);

		try {

			FlurryAgent.onPageView();
			FlurryAgent.logEvent("Speaker Detail");

		} catch (Exception e) {
			Log.e(TAG, "Flurry Exception: ", e);
		}

	}

}
