/*
 * Lists the events the application reports as available and lets the user fetch their content in
 * the background. Tapping an event, or opening the screen with an "event" extra, starts
 * EventDownloaderService when the content is not on disk and EventUpdateService when it is.
 * Between onStart and onStop a receiver listens for both services' completion broadcasts, posts a
 * notification and redraws the list. A left sliding menu mirrors the application's navigation list
 * and is refilled from it each time the home button opens it.
 */
package com.fendavan.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.flurry.android.FlurryAgent;
import com.omniture.AppMeasurement;
import com.fendavan.PWApplication;
import com.fendavan.adapters.PWLeftNavListAdapter;
import com.fendavan.custom.PWSlidingFragmentActivity;
import com.fendavan.data.PWEvent;
import com.fendavan.data.PWLeftNavigationItem;
import com.fendavan.rew.R;
import com.fendavan.services.EventDownloaderService;
import com.fendavan.services.EventUpdateService;
import com.fendavan.utils.PWFileUtility;
import com.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.HashMap;

public class PWDownloadEventContentActivity extends
		PWSlidingFragmentActivity  {

	/**
	 * Copy of the application's navigation items that backs the left-menu adapter; the adapter
	 * edits it, not the application's list.
	 */
	private ArrayList<PWLeftNavigationItem> navList;
	private ArrayAdapter<PWLeftNavigationItem> adapter;
	/**
	 * Wraps the list from pwApp.getAvailableEvents(), so after a service finishes,
	 * notifyDataSetChanged redraws the rows from those same event objects.
	 */
	private ArrayAdapter<PWEvent> eventsAdapter;
	private static final String TAG = "PWDownloadEventContentActivity";

	/** Posts the notification for each finished download or update and refreshes the list. */
	private final BroadcastReceiver contentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			PWEvent event = intent.getParcelableExtra(EventDownloaderService.EVENT);
			// Only an EventUpdateService action selects the update text; the downloader's action,
			// the only other one in the filter, selects the download text.
			int message = EventUpdateService.NOTIFICATION.equals(intent.getAction()) ? R.string.event_update_complete : R.string.event_download_complete;
			PWApplication.sendNotification(getApplicationContext(), event, getString(message, event.getEventString()), true);
			eventsAdapter.notifyDataSetChanged();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// pwApp and prefs come from the superclass and are read only after this call.
		super.onCreate(savedInstanceState,R.layout.pw_dl_event_content_activity,R.layout.reader_left_nav);
		
		// Events are set up from the stored "event_path" (empty when unset) before the adapter
		// below asks for the available events.
		pwApp.setUpEvents(pwApp,pwApp.getConfig(),PWFileUtility.getPwFileUtility(getApplicationContext()),prefs.getString("event_path", ""));

		// The two-line row's default text would come from each item's toString, so getView
		// overwrites text1 with the event string and text2 with the description.
		eventsAdapter = new ArrayAdapter<PWEvent>(this, android.R.layout.simple_list_item_2, android.R.id.text1, pwApp.getAvailableEvents()) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = super.getView(position, convertView, parent);
				((TextView) row.findViewById(android.R.id.text1)).setText(getItem(position).getEventString());
				((TextView) row.findViewById(android.R.id.text2)).setText(getItem(position).getDescription());
				return row;
			}
		};
		ListView eventList = (ListView) findViewById(R.id.event_download_list);
		eventList.setAdapter(eventsAdapter);
		eventList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				startContentService(eventsAdapter.getItem(position));
			}
		});

		// Opened for one event (the update prompt, the notification): its update starts at once.
		PWEvent event = getIntent().getParcelableExtra("event");
		// A null savedInstanceState means a fresh start, so recreating the screen (for example
		// after rotation) does not start the same service a second time.
		if (savedInstanceState == null && event != null) {
			startContentService(event);
		}
	}

	/** Content not on disk is downloaded; content on disk is updated. */
	private void startContentService(PWEvent event) {
		// For example, an event whose isDownloaded() is true goes to EventUpdateService; otherwise
		// it goes to EventDownloaderService. Either way it travels under the "event" extra.
		Intent service = new Intent(getApplicationContext(), event.isDownloaded() ? EventUpdateService.class : EventDownloaderService.class);
		service.putExtra("event", event);
		getApplicationContext().startService(service);
	}
	
	
	
	@Override
	protected void onStart() {
		
		super.onStart();
		IntentFilter filter = new IntentFilter(EventDownloaderService.NOTIFICATION);
		// One filter covers both services; onReceive tells them apart by the action.
		filter.addAction(EventUpdateService.NOTIFICATION);
		// On Android 13 and later, receivers registered at runtime take an export flag;
		// RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(contentReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(contentReceiver, filter);
		}
	}

	@Override
	protected void onStop() {
		// Paired with registration in onStart; completions broadcast while the screen is stopped
		// are not seen here, so no notification or refresh follows for them.
		unregisterReceiver(contentReceiver);
		super.onStop();
	}
	


	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		finish();
	}



	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The menu is rebuilt from the application's current navigation list before it is
			// shown, so items changed since setUpNavList appear.
			this.adapter.clear();
			for(PWLeftNavigationItem navItem:this.pwApp.getNavList())
			{
				this.adapter.add(navItem);
			}
			
			showMenu();
			break;
		default:
			break;
			
		}
		
		return true;
	}

	
	@Override
	public void setUpDesign(Context context) {
		
		
	}

	@Override
	public void setUpActionBar() {
		ActionBar ab = getSupportActionBar();
		ab.setIcon(R.drawable.brand_logo);
		ab.setDisplayShowTitleEnabled(true);
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_tab_style_selected));
		ab.setTitle(R.string.event_download_list_title);
		ab.setHomeButtonEnabled(true);
		
	}

	@Override
	public void setUpSlidingMenu() {
		setSlidingActionBarEnabled(true);
		SlidingMenu sm = this.getSlidingMenu();
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
	}

	@Override
	public void setUpNavList() {
		navList = new ArrayList<PWLeftNavigationItem>(this.pwApp.getNavList());
		adapter = new PWLeftNavListAdapter(getApplicationContext(), 0, navList);
		ListView navigationList =  (ListView) findViewById(R.id.nav_list);
		navigationList.setAdapter(adapter);
		navigationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int index,
					long id) {

				// The item is looked up by index in pwApp.getNavList(), not in navList, so both
				// lists must keep the same order; an item with no intent only closes the menu.
				Intent intent = pwApp.getNavList().get(index).getIntent();
				toggle();
				if(intent!=null)
				{
					startActivity(intent);

				}

			}

		});
		
	}

	@Override
	public void setUpSiteCatalyst() {
		AppMeasurement s = this.pwApp.getSiteCat();
		s.account = this.config.get("sitecat-account");
		s.pageName="PWDownloadEventContentActivity";
		s.track();
		
	}
	
	@Override
	public void setUpFlurry(HashMap<String, String> config){

		FlurryAgent.setLogEnabled(true); 
		FlurryAgent.setLogEvents(true); 
		String flurrykey = config.get("flurryAppKey");
		FlurryAgent.onStartSession(this, flurrykey);
		try{
			FlurryAgent.onPageView();
			FlurryAgent.logEvent("PWDownloadEventContentActivity");
		}
		catch(Exception e){
			// Errors from page-view or event logging are only logged, so analytics never stops the
			// screen.
			Log.e(TAG, "Flurry Exception: ", e);
		}
		
	}
	
	
}
