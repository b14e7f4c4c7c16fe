/*
 * Shows the detail screen for one session passed in by intent. onCreate reads the "event" and
 * "session" extras. It loads the event's date formats and applies the event's detail theme before
 * the base layout is built. It then sets the body background and picks the header text by whether
 * the session has a parent. This screen has no sliding menu or navigation list. Back and home both
 * leave with a slide animation. The Flurry session opened in setUpFlurry is closed in onStop.
 */
package com.fendavan.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.flurry.android.FlurryAgent;
import com.omniture.AppMeasurement;
import com.fendavan.custom.PWSherlockFragmentActivity;
import com.fendavan.data.PWEvent;
import com.fendavan.data.PWSession;
import com.fendavan.rew.R;
import com.fendavan.utils.PWEventHelper;
import com.fendavan.utils.PWFileUtility;
import com.fendavan.utils.PWUiUtils;

import java.util.HashMap;

public class PWSessionDetailActivity extends PWSherlockFragmentActivity {

	private static final String TAG = "PWSessionDetailActivity";
	private PWSession session;
	private PWEventHelper eventHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// event is an inherited field; later calls dereference it, so this extra is required.
		event = getIntent().getParcelableExtra("event");
		eventHelper = PWEventHelper.getPwEventHelper(getApplicationContext());
		// Date formats and theme are set up before super.onCreate, so they are in place when the
		// layout is built.
		eventHelper.loadDateFormats(event.getEventString());
		setTheme(eventHelper.getDetailStyle(event.getEventString()));

		super.onCreate(savedInstanceState, R.layout.event_session_detail_activity);

		pwApp.setUpEvents(pwApp, pwApp.getConfig(),
				PWFileUtility.getPwFileUtility(getApplicationContext()),
				prefs.getString("event_path", ""));
		// Required: the header choice below calls getParentSessionId on it.
		session = getIntent().getParcelableExtra("session");

		// The background and title are set here in onCreate, which is why setUpDesign is left
		// empty.
		View layout = findViewById(R.id.sessiondetail_layout);

		layout.setBackgroundResource(eventHelper.getSessionsBodyBG(event.getEventString()));

		TextView title = (TextView) layout.findViewById(R.id.sessiondetail_title);

		// top-level sessions have no parent; anything else is a presentation
		if (session.getParentSessionId() == 0) {
			title.setText(getResources().getString(R.string.session_detail_session_header));
		}
		else {
			title.setText(getResources().getString(R.string.session_detail_presentation_header));
		}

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
		// Ends the Flurry session that setUpFlurry starts, so the two stay paired across this
		// activity's lifetime.
		FlurryAgent.onEndSession(this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// No explicit finish is needed: the default back behaviour already finishes the activity.
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent i = new Intent(this, PWSessionsActivity.class);
		i.putExtra("event", event);

		// Home is handled exactly like the back key, including its animation.
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				break;

			default:
				break;
		}
		// The base class's result is returned, so items this switch ignores still reach it.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void setUpDesign(Context appContext) {

	}

	@Override
	public void setUpActionBar() {

		ActionBar actionBar = getSupportActionBar();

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
		// The page name is the app name followed by "-Session Detail".
		siteCatalyst.pageName =getString(R.string.app_name)+"-"+"Session Detail";

		// send tracking data to Site Catalyst server
		siteCatalyst.track();
	}

	@Override
	public void setUpFlurry(HashMap<String, String> config) {
		FlurryAgent.setLogEnabled(true);
		FlurryAgent.setLogEvents(true);
		String flurryAppKey = config.get("flurryAppKey");
		// Uses the flurryAppKey from the config map the caller passes in, not the inherited config
		// field.
		FlurryAgent.onStartSession(this, flurryAppKey);

		try {

			FlurryAgent.onPageView();
			FlurryAgent.logEvent("Session Detail");

		}
		catch (Exception e) {
			Log.e(TAG, "Flurry Exception: ", e);
		}

	}

}
