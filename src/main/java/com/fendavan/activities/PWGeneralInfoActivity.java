/*
 * Shows one event's general-information screen inside a sliding-menu activity. onCreate reads the
 * PWEvent from the launching intent and gets the shared PWEventHelper, then hands the two layouts
 * and the event's style to the PWSlidingActivity base class. The overridden set-up hooks key every
 * lookup on the event string. setUpDesign fills the header, logo and text views with helper
 * resources and PWGeneralInfo text. setUpNavList binds the left menu and waits for it to close
 * before navigating, and the tracking hooks report the page, with the Flurry session begun in
 * setUpFlurry and ended in onStop.
 */
package com.fendavan.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.flurry.android.FlurryAgent;
import com.omniture.AppMeasurement;
import com.fendavan.adapters.PWEventLeftNavAdapter;
import com.fendavan.custom.PWSlidingActivity;
import com.fendavan.data.PWEvent;
import com.fendavan.data.PWGeneralInfo;
import com.fendavan.data.PWLeftNavigationItem;
import com.fendavan.rew.R;
import com.fendavan.utils.PWEventHelper;
import com.fendavan.utils.PWFileUtility;
import com.fendavan.utils.PWUiUtils;
import com.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.HashMap;

public class PWGeneralInfoActivity extends PWSlidingActivity {
	
	private final static String TAG = "PWGeneralInfoActivity";
	
	// necessary vars
	protected PWEventHelper eventHelper;
	/**
	 * Parcelable taken from the "event" intent extra; onCreate and every hook below dereference
	 * it, so a launch without that extra fails in onCreate.
	 */
	private PWEvent event;
	
	
	/**
	 * Both fields are assigned before the superclass call because that call already needs
	 * eventHelper's style for the event; pwApp and prefs are only touched after it, and
	 * setUpEvents receives an empty path when prefs holds no "event_path".
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// get event helper instance
		eventHelper = PWEventHelper.getPwEventHelper(getApplicationContext());
		
		// get intent data
		event = getIntent().getParcelableExtra("event");
		
		// superclass call w/ activity layout
		super.onCreate(savedInstanceState, R.layout.event_general_info_activity, R.layout.event_left_nav, eventHelper.getEventStyle(event.getEventString()));
		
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
	
	/**
	 * Every item is reported as handled by returning true, but only the home (app icon) item acts,
	 * opening the sliding menu.
	 */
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
	
	/**
	 * overridePendingTransition applies to the finish begun by super.onBackPressed, so the screen
	 * leaves with the right-push animation.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// animate to previous screen
		overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
		finish();
	}
	
	/**
	 * Each colour and image is a resource id chosen by eventHelper from the event string and
	 * resolved here through getResources; all eight body text views share one general-info text
	 * colour while the header text uses its own.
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
		findViewById(R.id.gen_info_header).setBackgroundResource(eventHelper.getGenInfoHeaderBG(event.getEventString()));
		findViewById(R.id.sess_detail_scrollview).setBackgroundResource(eventHelper.getGenInfoBodyBG(event.getEventString()));
		
		// retrieve views
		TextView headerText = (TextView) findViewById(R.id.gen_info_header_text);
		ImageView headerIcon = (ImageView) findViewById(R.id.gen_info_header_icon);
		ImageView logo = (ImageView) findViewById(R.id.gen_info_logo);
		TextView dates = (TextView) findViewById(R.id.event_dates);
		TextView description1 = (TextView) findViewById(R.id.gen_info_para1);
		TextView subHeader = (TextView) findViewById(R.id.gen_info_sub_header);
		TextView description2 = (TextView) findViewById(R.id.gen_info_para2);
		TextView address = (TextView) findViewById(R.id.gen_info_address);
		TextView phone = (TextView) findViewById(R.id.gen_info_phone);
		TextView url = (TextView) findViewById(R.id.gen_info_url);
		TextView supportEmail = (TextView) findViewById(R.id.gen_info_support_email);
		
		// fetch gen info
		PWGeneralInfo eventInfo = eventHelper.getEventGeneralInfo(event.getEventString());
		
		// set text/images from event
		headerText.setTextColor(getResources().getColor(eventHelper.getHeaderTextColor(event.getEventString())));
		headerIcon.setImageResource(eventHelper.getGenInfoHeaderIcon(event.getEventString()));
		logo.setImageResource(eventHelper.getEventGenInfoLogo(event.getEventString()));
		
		dates.setText(eventInfo.getGenInfoDates());
		dates.setTextColor(getResources().getColor(eventHelper.getGenInfoTextColor(event.getEventString())));
		
		description1.setText(eventInfo.getGenInfoDescription());
		description1.setTextColor(getResources().getColor(eventHelper.getGenInfoTextColor(event.getEventString())));
		
		subHeader.setText(eventInfo.getGenInfoSubHeader());
		subHeader.setTextColor(getResources().getColor(eventHelper.getGenInfoTextColor(event.getEventString())));
		
		description2.setText(eventInfo.getGenInfoDescription2());
		description2.setTextColor(getResources().getColor(eventHelper.getGenInfoTextColor(event.getEventString())));
		
		address.setText(eventInfo.getGenInfoAddress());
		address.setTextColor(getResources().getColor(eventHelper.getGenInfoTextColor(event.getEventString())));
		
		phone.setText(eventInfo.getGenInfoPhone());
		phone.setTextColor(getResources().getColor(eventHelper.getGenInfoTextColor(event.getEventString())));
		
		url.setText(eventInfo.getGenInfoUrl());
		url.setTextColor(getResources().getColor(eventHelper.getGenInfoTextColor(event.getEventString())));
		
		supportEmail.setText(eventInfo.getGenInfoSupportemail());
		supportEmail.setTextColor(getResources().getColor(eventHelper.getGenInfoTextColor(event.getEventString())));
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
	 * The same navList backs the adapter and the click listener, so a clicked position indexes
	 * straight into it; it is final so the anonymous listener can capture it.
	 */
	@Override
	public void setUpNavList() {
		// retrieve nav list using event helper
		final ArrayList<PWLeftNavigationItem> navList = eventHelper.getEventNavList(event);
        
        // create PWLeftNavAdapter
        final PWEventLeftNavAdapter adapter = new PWEventLeftNavAdapter(getApplicationContext(), 0, navList, event);
        
        // apply adapter to nav list
        ListView navListView = (ListView) findViewById(R.id.nav_list);
        navListView.setAdapter(adapter);
        
        // set onclick behavior for nav list
        navListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	// get intent from list item
            	final Intent intent = navList.get(position).getIntent();
            	// close left menu
            	toggle();
            	// set listener on nav closed
            	getSlidingMenu().setOnClosedListener(new SlidingMenu.OnClosedListener() {
					@Override
					public void onClosed() {
						// Items that carry no intent only close the menu.
						if(intent != null) {
							// launch nav intent
							startActivity(intent);
							overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
							// Finishing keeps this screen out of the back stack when moving to
							// another menu entry.
							finish();
						}
					}
				});
            }
        });
	}
	
	@Override
	public void setUpSiteCatalyst() {
		// configure site catalyst tracking
		AppMeasurement siteCat = pwApp.getSiteCat();
		// config is the base class's configuration map; the page name becomes the app name
		// followed by "-General Info".
		siteCat.account = config.get("sitecat-account");
		siteCat.pageName = getString(R.string.app_name) + "-" + "General Info";
		siteCat.track();
	}
	
	/**
	 * Logging is switched on before the session starts; onPageView and logEvent are wrapped so a
	 * Flurry exception is only logged and set-up carries on.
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
