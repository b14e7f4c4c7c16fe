/*
 * Shows an event's favorites as action-bar tabs, one per kind of favorite, with the event
 * navigation in a left sliding menu. The event extra is read first, its date formats are loaded,
 * and its style is passed to the base onCreate. Exhibitors always get a tab. Products and sessions
 * get one only when the helper enables them for this event string, and each tab's PWTabListener
 * swaps its own fragment into a shared container. Left-menu items start their screen only after
 * the menu has closed, and setUpSiteCatalyst and setUpFlurry report the page.
 */
package com.fendavan.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.flurry.android.FlurryAgent;
import com.omniture.AppMeasurement;
import com.fendavan.adapters.PWEventLeftNavAdapter;
import com.fendavan.custom.PWSlidingFragmentActivity;
import com.fendavan.data.PWEvent;
import com.fendavan.data.PWLeftNavigationItem;
import com.fendavan.fragments.PWFavoriteExhibitorListFragment;
import com.fendavan.fragments.PWFavoriteProductListFragment;
import com.fendavan.fragments.PWFavoriteSessionListFragment;
import com.fendavan.rew.R;
import com.fendavan.utils.PWEventHelper;
import com.fendavan.utils.PWFileUtility;
import com.fendavan.utils.PWUiUtils;
import com.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.HashMap;

public class PWFavoritesActivity extends PWSlidingFragmentActivity {
	
	protected PWEventHelper eventHelper;
	private final String TAG = "PWFavoritesActivity";
	
	/**
	 * Built once in onCreate and reused by the tab listeners for the life of the activity.
	 */
	private PWFavoriteExhibitorListFragment exhibitorsFragment;
	private PWFavoriteProductListFragment productsFragment;
	private PWFavoriteSessionListFragment sessionsFragment;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    
		event = getIntent().getParcelableExtra("event");			
	    eventHelper = PWEventHelper.getPwEventHelper(getApplicationContext());
	    
	    final String eventString = event.getEventString();
	    // Date formats for this event are loaded before the base onCreate and before the tabs and
	    // their fragments are made.
	    eventHelper.loadDateFormats(eventString);

	    super.onCreate(savedInstanceState, R.layout.event_favorites_activity, R.layout.event_left_nav, eventHelper.getEventStyle(event.getEventString()));
		pwApp.setUpEvents(pwApp, pwApp.getConfig(), PWFileUtility.getPwFileUtility(getApplicationContext()), prefs.getString("event_path", ""));

		ActionBar.Tab exhibitorsTab, productsTab, sessionsTab;
		// A null tab means it is not shown; each later step checks for null before labeling or
		// adding it.
		exhibitorsTab = productsTab = sessionsTab = null;
		exhibitorsFragment = new PWFavoriteExhibitorListFragment();
		productsFragment = new PWFavoriteProductListFragment();
		sessionsFragment = new PWFavoriteSessionListFragment();

	    ActionBar actionBar = getSupportActionBar();
	    actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
	    exhibitorsTab = actionBar.newTab();
	    // Tabs are added in the order exhibitors, products, sessions; an event with sessions but
	    // no products shows Exhibitors then Sessions.
	    if (eventHelper.isShowingFavoriteProducts(eventString)) {
	    	productsTab = actionBar.newTab();
	    }
	    if (eventHelper.isShowingFavoriteSessions(eventString)) {
	    	sessionsTab = actionBar.newTab();
	    }
	    
	    exhibitorsTab.setText(" Exhibitors ");
	    if (productsTab != null) {
	    	productsTab.setText(" Products ");
	    }
	    if (sessionsTab != null) {
	    	sessionsTab.setText(" Sessions ");
	    }
	    
	    exhibitorsTab.setTabListener(new PWTabListener(exhibitorsFragment));
        actionBar.addTab(exhibitorsTab);
        if (productsTab != null) {
        	productsTab.setTabListener(new PWTabListener(productsFragment));
        	actionBar.addTab(productsTab);
        }
        
        if (sessionsTab != null) {
        	sessionsTab.setTabListener(new PWTabListener(sessionsFragment));
        	actionBar.addTab(sessionsTab);
        }
	    
		//lock phones (and 7" tablets) into portrait
	    if (!PWUiUtils.isHoneycombTablet(getApplicationContext())) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

	    switch (item.getItemId()) {
		    case android.R.id.home:
		    	// Home opens the left menu instead of going back.
		    	showMenu();
		    	break;
		    default:
		    	break;
	    }

	    // Returns true for every item, including unhandled ones, so none is passed to the base
	    // class.
	    return true;
	}
	
	@Override
	public void setUpDesign(Context context) {
		eventHelper.initLeftNavigationView(event.getEventString(), findViewById(R.id.nav_list), (TextView) findViewById(R.id.navigation_header));
	}

	@Override
	public void setUpActionBar()
	{
		ActionBar actionBar = getSupportActionBar();
		eventHelper.initEventActionBar(event, actionBar);
	}
	
	@Override
	public void setUpSlidingMenu() 
	{			
		// Only the left menu is configured; no secondary menu is set here.
		setSlidingActionBarEnabled(true);
		SlidingMenu menu = getSlidingMenu();        
        menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
	}

	@Override
	public void setUpNavList() {
		
		final ArrayList<PWLeftNavigationItem> navList = eventHelper.getEventNavList(event);
		final PWEventLeftNavAdapter adapter = new PWEventLeftNavAdapter(getApplicationContext(), 0, navList, event);

		// setup left nav list
		ListView navListView = (ListView) findViewById(R.id.nav_list);
		navListView.setAdapter(adapter);
		navListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// Can be null for an item with no target; the menu still closes but nothing is
				// started.
				final Intent intent = navList.get(position).getIntent();				
				// The chosen screen is started from the closed callback, once the menu has
				// finished closing, not at the moment of the click.
				toggle();
				// handle left nav clicks
				getSlidingMenu().setOnClosedListener(new SlidingMenu.OnClosedListener() {
						
					@Override
					public void onClosed() {
						// Cleared first, so a later close of the menu does not start this item again.
						getSlidingMenu().setOnClosedListener(null);
						if (intent != null) {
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
		
		AppMeasurement siteCat = pwApp.getSiteCat();		
		// The account comes from the config key sitecat-account, and the page name is the app name
		// followed by -Favorites.
		siteCat.account = config.get("sitecat-account");
		siteCat.pageName = getString(R.string.app_name) + "-Favorites";

		siteCat.track();
		
	}
	
	@Override
	public void setUpFlurry(HashMap<String, String> config) {
		
		FlurryAgent.setLogEnabled(true);
		FlurryAgent.setLogEvents(true);
		
		String flurryAppKey = config.get("flurryAppKey");
		// The session is keyed by flurryAppKey from the config map; page view and event logging
		// are wrapped so an error there is only logged.
		FlurryAgent.onStartSession(this, flurryAppKey);
	    try {
		    FlurryAgent.onPageView();
		    FlurryAgent.logEvent("Favorites");	    	
	    }
	    catch (Exception e) {
	    	Log.e(TAG, "Flurry Exception: ", e);
	    }	
	}
	
	/**
	 * Binds one favorites fragment to one tab: selecting puts it into favorites_fragment_container
	 * in place of what was there, unselecting removes it, and reselecting leaves it as is.
	 */
	public class PWTabListener implements ActionBar.TabListener {
		  Fragment fragment;

		  public PWTabListener(Fragment fragment) {
		      this.fragment = fragment;
		  }

		  public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		      ft.replace(R.id.favorites_fragment_container, fragment);
		  }

		  public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		      ft.remove(fragment);
		  }

		  public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		      // User selected the already selected tab. Usually do nothing.
		  }
		  
	}

}
