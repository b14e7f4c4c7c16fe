/*
 * Abstract base for sliding-menu fragment screens: either onCreate overload installs the main and
 * behind layouts, caches config, preferences and the file utility from the application, then runs
 * the sliding menu, nav list and design hooks. The action bar hook is deferred to onStart, and the
 * tracking hooks run in each onResume. Subclasses therefore rely on the cached fields being set
 * before those callbacks.
 */
package com.fendavan.custom;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.fendavan.PWApplication;
import com.fendavan.custom.interfaces.PWCustomisable;
import com.fendavan.data.PWEvent;
import com.fendavan.utils.PWFileUtility;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

import java.util.HashMap;

public abstract class PWSlidingFragmentActivity extends SlidingFragmentActivity implements PWCustomisable {

	protected PWApplication pwApp;
	/**
	 * Shared with onResume, which hands it to setUpFlurry; a subclass field of the same name does
	 * not replace it.
	 */
	protected HashMap<String, String> config;
	protected PWEvent event;
	protected SharedPreferences prefs;
	protected PWFileUtility fileUtility;
	
	
	/**
	 * Sets up the activity for the layout files specified
	 * 
	 * @param savedInstanceState
	 * @param contentView
	 * @param behindcontentView
	 * 
	 */
	public void onCreate(Bundle savedInstanceState, int contentView, int behindcontentView)
	{
		super.onCreate(savedInstanceState);
		setContentView(contentView);
		setBehindContentView(behindcontentView);
		
		pwApp = (PWApplication)this.getApplication();
        config = pwApp.getConfig();
        
        prefs = this.getSharedPreferences("PWNewsReaderPrefs", Context.MODE_PRIVATE);
        fileUtility = PWFileUtility.getPwFileUtility(getApplicationContext());
        
        setUpSlidingMenu();
        setUpNavList();
        setUpDesign(getApplicationContext());
	}
	
	/**
	 * Allows setting of Theme for activity
	 * 
	 * @param savedInstanceState
	 * @param contentView
	 * @param behindcontentView
	 * @param themeRef
	 * 
	 */
	public void onCreate(Bundle savedInstanceState, int contentView, int behindcontentView, int themeRef)
	{
		super.onCreate(savedInstanceState);
		// The theme is set before setContentView so the inflated content and behind views pick it
		// up.
		setTheme(themeRef);
		setContentView(contentView);
		setBehindContentView(behindcontentView);
		
		pwApp = (PWApplication)this.getApplication();
        config = pwApp.getConfig();
        
        prefs = this.getSharedPreferences("PWNewsReaderPrefs", Context.MODE_PRIVATE);
        fileUtility = PWFileUtility.getPwFileUtility(getApplicationContext());
        
        setUpSlidingMenu();
        setUpNavList();
        setUpDesign(getApplicationContext());
	}

	@Override
	protected void onStart()
	{
		// call the setup method for action bar
		setUpActionBar();
		// setUpActionBar runs before super.onStart, on every start rather than once per create.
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
