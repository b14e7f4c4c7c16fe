/*
 * Shows the static privacy and open-source notices in a WebView, styled for the event passed in
 * the "event" extra. The event is read before super.onCreate because the theme, the action bar and
 * the left menu are all chosen from its event string. Tapping a left-menu item closes the menu
 * first; that item's intent starts only once the close has finished. This screen sends no
 * analytics.
 */
package com.fendavan.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.fendavan.adapters.PWEventLeftNavAdapter;
import com.fendavan.custom.PWSlidingActivity;
import com.fendavan.data.PWEvent;
import com.fendavan.data.PWLeftNavigationItem;
import com.fendavan.rew.R;
import com.fendavan.utils.PWEventHelper;
import com.fendavan.utils.PWFileUtility;
import com.fendavan.utils.PWUiUtils;
import com.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.HashMap;

public class PWEventAboutActivity extends PWSlidingActivity {

	/**
	 * Must arrive in the intent; onCreate calls getEventString on it with no null check.
	 */
	private PWEvent event;
	private PWEventHelper eventHelper;
	private SharedPreferences prefs;

	// Static notices are shown in the WebView. Because loadData treats non-base64 data as
	// URL-encoded, any '#' or '%' added here must be percent-encoded. The reader's About
	// (PWAboutActivity) shows the same notices.
	static final String aboutString = "<html>\n" +
			"<head></head>\n"+ 
			"<body style=\"background-color: black; color: white;\">\n" + 
			"<p>Privacy Policy:<br>     <a href=\"http://www.publisher.example/index/privacy-policy.html\">www.publisher.example/index/privacy-policy.html</a></p>\n"+
			"<p>" + 
			"This Application uses open source software:</p>\n" +
			"<p>" +
			"SlidingMenu<br/>Copyright 2012 Chris Lane<br/><br/>ActionBarSherlock<br/>Copyright 2012 Sam Carter<br/><br/>ViewPagerIndicator<br/>Copyright 2012 Sam Carter<br/><br/>OkHttp<br/>Copyright 2013 Square, Inc.<br/><br/>Picasso<br/>Copyright 2013 Square, Inc.<br/>" +
			"</p>\n" +
			"<p>\n" +
			"\n" + 
			"<p>Licensed under the <a href=\"http://www.apache.org/licenses/LICENSE-2.0.html\">Apache License</a>, Version 2.0 (the \"License\");\n" + 
			"you may not use this file except in compliance with the License.\n" + 
			"You may obtain a copy of the License at<br><br>\n" + 
			"\n" + 
			"<a href=\"http://www.apache.org/licenses/LICENSE-2.0.html\">http://www.apache.org/licenses/LICENSE-2.0</a><br><br>\n" + 
			"\n" + 
			"Unless required by applicable law or agreed to in writing, software\n" + 
			"distributed under the License is distributed on an \"AS IS\" BASIS,\n" + 
			"WITHOUT WARRANTIES OR CONDITIONS OF ANY KIND, either express or implied.\n" + 
			"See the License for the specific language governing permissions and\n" + 
			"limitations under the License.<br>\n"+
			"</p>\n"+
			"</body>\n" + 
			"</html>";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		event = getIntent().getParcelableExtra("event");
		eventHelper = PWEventHelper.getPwEventHelper(getApplicationContext());
		// The theme is applied before super.onCreate so that the layout inflated there uses the
		// event's style.
		setTheme(eventHelper.getEventStyle(event.getEventString()));
		super.onCreate(savedInstanceState,R.layout.pw_about_activity,R.layout.event_left_nav);


		prefs = getSharedPreferences("PWNewsReaderPrefs",Context.MODE_PRIVATE);

		// Reloads the application's events from the stored "event_path", or from an empty path
		// when none is stored.
		pwApp.setUpEvents(pwApp,pwApp.getConfig(),PWFileUtility.getPwFileUtility(getApplicationContext()),prefs.getString("event_path", ""));


		WebView webView = (WebView) this.findViewById(R.id.about_webview);
		webView.loadData(aboutString, "text/html", "utf-8");

		// Phones stay in portrait; only devices that PWUiUtils treats as Honeycomb tablets may
		// rotate.
		if(!PWUiUtils.isHoneycombTablet(this))
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //prevents landscape mode on non-tablet devices
		}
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
			showMenu();
			break;
		default:
			break;
			
		}
		
		return true;
	}
	
	@Override
	public void setUpDesign(Context context) {
		// The event's colours are applied to the menu list and its header view.
		eventHelper.initLeftNavigationView(event.getEventString(), this.findViewById(R.id.nav_list) , (TextView) this.findViewById(R.id.navigation_header));
		
	}

	@Override
	public void setUpActionBar() {
		ActionBar ab = getSupportActionBar();
		eventHelper.initEventActionBar(this.event, ab);
		
		
	}

	@Override
	public void setUpSlidingMenu() {
		//configure the SlidingMenu
		SlidingMenu sm = this.getSlidingMenu();
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		

	
	}

	@Override
	public void setUpNavList() {
		// Final so the click listener can read it; a click index points into this same list
		// because it backs the adapter.
		final ArrayList<PWLeftNavigationItem> navList = eventHelper.getEventNavList(event);


		PWEventLeftNavAdapter adapter = new PWEventLeftNavAdapter(getApplicationContext(), 0, navList,event);
		ListView navigationList =  (ListView) findViewById(R.id.nav_list);
		navigationList.setAdapter(adapter);
		navigationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {


			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int index,
					long id) {

				// The intent is captured now but started only in onClosed, so the new screen opens
				// after the slide-out animation ends.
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

	
	/**
	 * This screen sends no SiteCatalyst tracking.
	 */
	@Override
	public void setUpSiteCatalyst() {
		
		
	}
	
	/**
	 * No Flurry session is opened for this screen.
	 */
	@Override
	public void setUpFlurry(HashMap<String, String> config){

	}



	
}
