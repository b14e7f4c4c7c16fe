/*
 * Concrete event screen built on the sliding fragment base: it reads the PWEvent parcelled into
 * its starting Intent, then uses PWEventHelper to pick that event's theme, action bar logo and
 * background, and to fill the left menu with its navigation items. The base class drives the
 * order: it calls the nav list and sliding menu hooks during onCreate and the action bar hook in
 * onStart, and its onResume starts a Flurry session and sends a Site Catalyst page view.
 */
package com.fendavan.custom;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.flurry.android.FlurryAgent;
import com.omniture.AppMeasurement;
import com.fendavan.PWApplication;
import com.fendavan.adapters.PWEventLeftNavAdapter;
import com.fendavan.data.PWEvent;
import com.fendavan.data.PWLeftNavigationItem;
import com.fendavan.rew.R;
import com.fendavan.utils.PWEventHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class PWSkeletonActivity extends PWSlidingFragmentActivity
{
	private static final String TAG = "PWSkeletonActivity";
	/**
	 * Shadows the base class's config; it is set after super.onCreate, which is early enough
	 * because setUpSiteCatalyst only runs from onResume.
	 */
	private HashMap<String, String> config;
    private PWEvent event;
    private PWEventHelper eventHelper;
    private PWApplication pwApp;
    
    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
    	// The event and its helper come first: the parent's onCreate builds the nav list from them
    	// and sets up its own config, which its onResume hands to setUpFlurry.
    	event = getIntent().getParcelableExtra("event");
    	eventHelper = PWEventHelper.getPwEventHelper(getApplicationContext());
    	// The fourth argument is the event's theme, which the base applies before inflating either
    	// layout.
    	super.onCreate(savedInstanceState, R.layout.event_main, R.layout.event_left_nav, eventHelper.getEventStyle(event.getEventString()));
    	
    	pwApp = (PWApplication)this.getApplication();
        config = pwApp.getConfig();
    }
    

    @Override
    protected void onStart()
    {
        super.onStart();
    }
    
    @Override
    protected void onStop()
    {
        super.onStop();
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
    }
    
    @Override
    public void setUpDesign(Context context)
    {
    	
    }
    
    /* (non-Javadoc)
     * @see com.fendavan.custom.interfaces.PWCustomisable#setUpActionBar()
     */
    @Override
    public void setUpActionBar()
    {
    	ActionBar abar = getSupportActionBar();
        abar.setIcon(eventHelper.getEventActionBarLogo(event.getEventString()));
        abar.setDisplayShowTitleEnabled(false);
        abar.setHomeButtonEnabled(true);
        abar.setDisplayHomeAsUpEnabled(true);
        // Set action bar background for the event
        abar.setBackgroundDrawable(getResources().getDrawable(eventHelper.getActionbarBackground(event.getEventString())));
    }
	
	/* (non-Javadoc)
     * @see com.fendavan.custom.interfaces.PWCustomisable#setUpSlidingMenu()
     */
    @SuppressWarnings("deprecation")
	@Override
    public void setUpSlidingMenu()
    {
    	// sliding menu set up
        this.setSlidingActionBarEnabled(true);
        // The open menu stops 60 pixels short of the screen edge, leaving that strip of the main
        // content visible.
        this.getSlidingMenu().setBehindOffset(60);
    }

	@Override
	public void setUpNavList()
	{
		final ArrayList<PWLeftNavigationItem> navList = eventHelper.getEventNavList(event);
        PWEventLeftNavAdapter adapter = new PWEventLeftNavAdapter(this, 0, navList, event);
        ListView mList = (ListView)findViewById(R.id.nav_list);
        mList.setAdapter(adapter);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int pos,
					long id)
			{
				// The menu is toggled on every tap, but an activity starts only when the tapped
				// item carries an intent.
				Intent i = navList.get(pos).getIntent();
				
				toggle();
			    if(i != null)
		        {
		        	startActivity(i);
		        }
			}
		});
	}
	
	/* (non-Javadoc)
     * @see com.fendavan.custom.interfaces.PWCustomisable#setUpSiteCatalyst()
     */
    @Override
	public void setUpSiteCatalyst() 
    {
    	AppMeasurement siteCat = pwApp.getSiteCat();
		/* You may give each page an identifying name, server, and channel on
		 * the next lines. */
		siteCat.account = config.get("sitecat-account");
		// The page name is the app name plus a fixed suffix, so an app_name of "Reader" reports
		// "Reader-Skeleton Activity".
		siteCat.pageName = this.getString(R.string.app_name) + "-Skeleton Activity";
		
		siteCat.track();
	}
    
	/* (non-Javadoc)
	 * @see com.fendavan.custom.interfaces.PWCustomisable#setUpFlurry()
	 */
	@Override
	public void setUpFlurry(HashMap<String, String> config)
	{
		FlurryAgent.setLogEnabled(true);
		FlurryAgent.setLogEvents(true);
        
        // Read from the config passed in by the base class's onResume, not from this class's own
        // copy.
        String flurryAppKey = config.get("flurryAppKey");
        FlurryAgent.onStartSession(this, flurryAppKey);
        try
		{
        	// Only the page view and the LatestNews event are guarded; a failure there is logged
        	// under this class's tag, and onResume carries on to Site Catalyst.
        	FlurryAgent.onPageView();
			FlurryAgent.logEvent("LatestNews");
		}
		catch(Exception e)
		{
			Log.e(TAG, "Flurry Exception: ", e);
		}
	}

}
