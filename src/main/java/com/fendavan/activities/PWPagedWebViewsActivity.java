/*
 * Base for event screens that show pages of web content inside a sliding-menu activity; concrete
 * subclasses supply the pages through getPageList. onCreate reads the PWEvent from the intent and
 * gets the shared PWEventHelper before the PWSlidingFragmentActivity base class takes the layouts
 * and the event's style. The set-up hooks style the header and banner from helper resources keyed
 * by the event string and hand the left menu to the helper's common nav-list set-up. They also
 * report the page to SiteCatalyst and Flurry, whose session ends in onStop.
 */
package com.fendavan.activities;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.flurry.android.FlurryAgent;
import com.omniture.AppMeasurement;
import com.fendavan.custom.PWSlidingFragmentActivity;
import com.fendavan.data.PWEvent;
import com.fendavan.data.PWWebPage;
import com.fendavan.rew.R;
import com.fendavan.utils.PWEventHelper;
import com.fendavan.utils.PWFileUtility;
import com.fendavan.utils.PWUiUtils;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class PWPagedWebViewsActivity extends PWSlidingFragmentActivity {

	private final static String TAG = "PWPagedWebViewsActivity";
	
	// necessary vars
	protected PWEventHelper eventHelper;
	/**
	 * Read from the "event" intent extra in onCreate and visible to subclasses; each hook below
	 * dereferences it.
	 */
	protected PWEvent event;
	
	/**
	 * Every concrete subclass must return its own list of PWWebPage entries.
	 */
	public abstract ArrayList<PWWebPage> getPageList();
	
	/**
	 * Both fields are assigned before the superclass call because it needs eventHelper's style for
	 * the event; setUpEvents then receives an empty path when prefs holds no "event_path".
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// get event helper instance
		eventHelper = PWEventHelper.getPwEventHelper(getApplicationContext());
		
		// get intent data
		event = getIntent().getParcelableExtra("event");
		
		// superclass call w/ activity layout
		super.onCreate(savedInstanceState, R.layout.event_paged_webviews_activity, R.layout.event_left_nav, eventHelper.getEventStyle(event.getEventString()));
		
		// get base config settings
    	pwApp.setUpEvents(pwApp, pwApp.getConfig(), PWFileUtility.getPwFileUtility(getApplicationContext()), prefs.getString("event_path", ""));
	}
	
	@Override
    protected void onStart() {
        super.onStart();
    }
	
	@Override
	protected void onStop() {
		super.onStop();

		/* Flurry tracking */	
		FlurryAgent.onEndSession(this);
    }
	
	@Override 
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			showMenu();
			break;
		default:
			break;
		}
		return true;
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// animate to previous screen
		overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
		finish();
	}

	/**
	 * Only the header, its icon and the banner are set here. The banner text is a string resource
	 * id chosen per event, while the header reuses the general-info background and icon.
	 */
	@Override
	public void setUpDesign(Context context) {
		// prevent landscape on phone (except honeycomb+ tablets)
		if(!PWUiUtils.isHoneycombTablet(getApplicationContext())) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		// init left nav
		eventHelper.initLeftNavigationView(event.getEventString(), findViewById(R.id.nav_list), (TextView) findViewById(R.id.navigation_header));
		
		// set up layout background images
		findViewById(R.id.paged_webviews_header).setBackgroundResource(eventHelper.getGenInfoHeaderBG(event.getEventString()));
		
		// retrieve views
		TextView headerText = (TextView) findViewById(R.id.paged_webviews_header_text);
		ImageView headerIcon = (ImageView) findViewById(R.id.paged_webviews_header_icon);
		TextView banner = (TextView) findViewById(R.id.paged_webviews_banner);
		
		// set text/images from event
		banner.setText(getResources().getString(eventHelper.getPagedWebviewsBannerText(event.getEventString())));
		headerText.setTextColor(getResources().getColor(eventHelper.getHeaderTextColor(event.getEventString())));
		headerIcon.setImageResource(eventHelper.getGenInfoHeaderIcon(event.getEventString()));
		
	}

	@Override
	public void setUpActionBar() {
        // get actionbar from actionbarsherlock
        ActionBar actionBar = getSupportActionBar();
        
        // init actionbar using event helper
        eventHelper.initEventActionBar(event, actionBar);
	}

	@Override
	public void setUpSlidingMenu() {
		// setup left nav design
        getSlidingMenu().setBehindOffsetRes(R.dimen.slidingmenu_offset);
	}

	/**
	 * The helper builds and binds the whole left nav list, receiving both the application context
	 * and this activity.
	 */
	@Override
	public void setUpNavList() {
        // init common nav list/config
        eventHelper.setUpCommonNavList(event, getApplicationContext(), this);
	}
	
	@Override
	public void setUpSiteCatalyst() {
		// configure site catalyst tracking
		AppMeasurement siteCat = pwApp.getSiteCat();
		siteCat.account = config.get("sitecat-account");
		siteCat.pageName = getString(R.string.app_name) + "-" + "General Info";
		siteCat.track();
	}
	
	/**
	 * Logging is switched on before the session starts; page-view calls are wrapped so a Flurry
	 * exception is only logged, and the session is closed in onStop.
	 */
	@Override
	public void setUpFlurry(HashMap<String, String> config) {
		// Flurry Initialization
		FlurryAgent.setLogEnabled(true);
        FlurryAgent.setLogEvents(true);
		// Flurry onPageView Tracking
		String flurryAppKey = config.get("flurryAppKey");
        FlurryAgent.onStartSession(this, flurryAppKey);
        try {	
	       	FlurryAgent.onPageView();
	    	FlurryAgent.logEvent("General Info");
        } catch(Exception ex) {
			Log.e(TAG, "Flurry Exception: ", ex);
		}
	}

}
