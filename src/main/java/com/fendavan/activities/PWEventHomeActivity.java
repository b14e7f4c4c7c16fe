/*
 * Home screen for one event, passed in the "event" extra and used to pick the theme, action bar,
 * left menu and advertisement. onCreate loads the application's events, keeps phones in portrait
 * and starts LoadAdAsync. That task fetches the event's "home" advertisement off the main thread
 * and puts it into the ad WebView only when the fetch succeeds. Each onStart shows an update
 * prompt while the event is not marked updated; "Yes" opens PWDownloadEventContentActivity with
 * the event, and that screen starts the update at once. Left-menu clicks start their intent after
 * the menu has closed, and SiteCatalyst and Flurry record a page view.
 */
package com.fendavan.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.flurry.android.FlurryAgent;
import com.omniture.AppMeasurement;
import com.fendavan.adapters.PWEventLeftNavAdapter;
import com.fendavan.custom.PWSlidingFragmentActivity;
import com.fendavan.data.PWEvent;
import com.fendavan.data.PWLeftNavigationItem;
import com.fendavan.rew.R;
import com.fendavan.utils.PWAdUtil;
import com.fendavan.utils.PWEventHelper;
import com.fendavan.utils.PWFileUtility;
import com.fendavan.utils.PWUiUtils;
import com.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.HashMap;

public class PWEventHomeActivity extends PWSlidingFragmentActivity {
	private final String TAG = "PWEventHomeActivity";
	protected PWEventHelper eventHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// event is a superclass field; it must be set before super.onCreate because the theme
		// argument below reads its event string.
		event = getIntent().getParcelableExtra("event");
		eventHelper = PWEventHelper.getPwEventHelper(getApplicationContext());
		
		// The fourth argument is the event's theme, which is applied to both the main and the
		// left-menu layouts.
		super.onCreate(savedInstanceState,R.layout.event_main,R.layout.event_left_nav,eventHelper.getEventStyle(event.getEventString()));
		
		pwApp.setUpEvents(pwApp,pwApp.getConfig(),PWFileUtility.getPwFileUtility(getApplicationContext()),prefs.getString("event_path", ""));
		if(!PWUiUtils.isHoneycombTablet(getApplicationContext()))
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //prevents rotation to landscape in phones
		}
		LoadAdAsync adasync = new LoadAdAsync();

		// The empty argument array is ignored by doInBackground.
		adasync.execute(new String[]{});
		

	}

	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs on every return to the foreground, so the prompt comes back each time until
		// the event reports isUpdated().
		if(!event.isUpdated())
		{
			updateDialog();	
		}

	}

	@Override
	protected void onResume() {
		
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		return super.onCreateOptionsMenu(menu);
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
	public void setUpDesign(Context context) {
		eventHelper.initLeftNavigationView(event.getEventString(), this.findViewById(R.id.nav_list) , (TextView) this.findViewById(R.id.navigation_header));
	}

	@Override
	public void setUpActionBar() {
		ActionBar ab = getSupportActionBar();
		eventHelper.initEventActionBar(this.event, ab);
		
		
	}

	@Override
	public void setUpSlidingMenu() {
		
		setSlidingActionBarEnabled(true);
		SlidingMenu sm = this.getSlidingMenu();
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);

	}
	
	@Override
	public void setUpNavList() {
		final ArrayList<PWLeftNavigationItem> navList = eventHelper.getEventNavList(event);


		PWEventLeftNavAdapter adapter = new PWEventLeftNavAdapter(getApplicationContext(), 0, navList,event);
		ListView navigationList =  (ListView) findViewById(R.id.nav_list);
		navigationList.setAdapter(adapter);
		navigationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {


			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int index,
					long id) {

				// The intent is held until onClosed, so the next screen starts only after the
				// menu's close animation.
				final Intent intent = navList.get(index).getIntent();
				toggle();

				getSlidingMenu().setOnClosedListener(new SlidingMenu.OnClosedListener() {

					@Override
					public void onClosed() {
						// Cleared first, so a later close of the menu does not start this item again.
						getSlidingMenu().setOnClosedListener(null);
						if(intent!=null)
						{
							startActivity(intent);
							overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						}
						
					}
					
				});


			}

		});

	}

	
	@Override
	public void setUpSiteCatalyst() {
		AppMeasurement s = this.pwApp.getSiteCat();
		s.account = this.config.get("sitecat-account");
		// For example, with an app name of "News" the page name is "News-Event Home".
		s.pageName=getString(R.string.app_name)+"-Event Home";
		s.track();
		
	}
	

	
	public void updateDialog(){
		AlertDialog.Builder mdiag;
		mdiag = new AlertDialog.Builder(this);
		mdiag.setMessage("Would you like to Update event content?")
		.setTitle("Update Available!");
		
		mdiag.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {

				// The event goes along as the "event" extra, so PWDownloadEventContentActivity
				// starts its update or download service as soon as it is created fresh.
				Intent intent = new Intent(PWEventHomeActivity.this,PWDownloadEventContentActivity.class);
				intent.putExtra("event", event);
				startActivity(intent);
			}
		});

		mdiag.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

			}
		});

		AlertDialog alert = mdiag.create();
		alert.show();
	}

	/**
	 * Loads the event's home-page advertisement in the background and shows it on the main thread
	 * afterwards.
	 */
	private class LoadAdAsync extends AsyncTask<String, Integer, Boolean>
	{
		private final String TAG = "PWEventHomeActivity#LoadAdAsync";
		/**
		 * Created in doInBackground and read in onPostExecute; it stays null when the device is
		 * offline.
		 */
		private PWAdUtil adUtil;
		
		@Override
		protected Boolean doInBackground(String... urls)
		{
			Boolean success = false;
			// When offline the result stays false, so onPostExecute leaves the WebView untouched.
			if(pwApp.isOnline())
			{
				Log.i("NJW", "PWEventHomeActivity#LoadAdAsyncDIB");
				adUtil = new PWAdUtil(getApplicationContext(),getString(R.string.eventhome_ad_string));
				// Asks the event helper for this event's "home" advertisement; the result of the
				// load becomes the task's result.
				success = adUtil.loadAdvertisement(eventHelper.getEventAdvertisement(event.getEventString(), "home"));
			}
			
			return success;
		}
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			
		}
		
		@Override
		protected void onPostExecute(Boolean loaded)
		{
			super.onPostExecute(loaded);
			// loaded is true only when the online branch ran, so adUtil is set here. This runs on the
			// main thread, so touching the view is allowed.
			if(loaded)
			{
				Log.i("NJW", "PWEventHomeActivity#LoadAdAsynconpostexecute");

				WebView webV = (WebView) findViewById(R.id.eventadwebview);
				adUtil.loadWebView(webV);
			}
			
		}
	}

	@Override
	public void setUpFlurry(HashMap<String, String> config) {
		FlurryAgent.setLogEnabled(true); 
		FlurryAgent.setLogEvents(true); 
		String flurryKey = config.get("flurryAppKey");
		FlurryAgent.onStartSession(this, flurryKey);
		try
		{
			FlurryAgent.onPageView();
			FlurryAgent.logEvent("Event Home");	
		}
		catch(Exception e)
		{
			// Errors from page-view or event logging are only logged, so analytics never stops the
			// screen.
			Log.e(TAG, "Flurry Exception: ", e);
		}
		
	}	
	
}
