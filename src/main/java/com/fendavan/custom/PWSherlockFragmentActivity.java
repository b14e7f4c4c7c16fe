/*
 * Abstract base for action-bar fragment screens without a behind layout: its onCreate overload
 * sets one content layout, caches config, preferences and the file utility, then runs the sliding
 * menu, nav list and design hooks. The action bar hook waits for onStart, and the tracking hooks
 * run in every onResume.
 */
package com.fendavan.custom;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.fendavan.PWApplication;
import com.fendavan.custom.interfaces.PWCustomisable;
import com.fendavan.data.PWEvent;
import com.fendavan.utils.PWFileUtility;

import java.util.HashMap;

/**
 * The abstract PWSherlockFragmentActivity class
 *
 */
public abstract class PWSherlockFragmentActivity extends SherlockFragmentActivity implements PWCustomisable
{
	protected PWApplication pwApp;
	/**
	 * Null until onCreate(Bundle, int) runs, which onResume relies on when it calls setUpFlurry.
	 */
	protected HashMap<String, String> config;
	protected PWEvent event;
	protected SharedPreferences prefs;
	protected PWFileUtility fileUtility;
	
	/**
	 * @param savedInstanceState
	 * @param contentLayout
	 */
	protected void onCreate(Bundle savedInstanceState, int contentLayout)
	{
		super.onCreate(savedInstanceState);
		setContentView(contentLayout);
		
		pwApp = (PWApplication)this.getApplication();
        config = pwApp.getConfig();
        
        prefs = this.getSharedPreferences("PWNewsReaderPrefs", Context.MODE_PRIVATE);
        fileUtility = PWFileUtility.getPwFileUtility(getApplicationContext());
        
        setUpSlidingMenu();
        setUpNavList();
        setUpDesign(getApplicationContext());
	}
	
	/* (non-Javadoc)
	 * @see com.actionbarsherlock.app.SherlockFragmentActivity#onStart()
	 */
	@Override
    protected void onStart()
    {
		// call for the action bar setup
    	setUpActionBar();
        // Runs after setUpActionBar, so the action bar is configured before the activity becomes
        // visible; this happens again on every restart, not just once per create.
        super.onStart();
    }
	
	@Override
    protected void onResume()
    {
        super.onResume();
        
        // Call the Flurry and Site Catalyst setup
        setUpFlurry(config);
        setUpSiteCatalyst();
    }
}
