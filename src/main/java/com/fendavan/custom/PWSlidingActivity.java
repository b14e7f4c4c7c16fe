package com.fendavan.custom;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.fendavan.PWApplication;
import com.fendavan.custom.interfaces.PWCustomisable;
import com.slidingmenu.lib.app.SlidingActivity;

import java.util.HashMap;

/**
 * There is no onResume override here. Flurry and Site Catalyst run only when a subclass calls
 * setUpActivityOnStart or setUpActivityOnResume.
 */
public abstract class PWSlidingActivity extends SlidingActivity implements PWCustomisable {

	protected PWApplication pwApp;
	protected HashMap<String, String> config;
	protected SharedPreferences prefs;	
	
	
	/**
	 * Sets up the activity for the layout files specified
	 * 
	 * @param savedInstanceState
	 * @param contentView
	 * @param behindcontentView
	 * 
	 */
	public void onCreate(Bundle savedInstanceState, int contentView, int behindcontentView) {
		super.onCreate(savedInstanceState);
		
		setContentView(contentView);
		setBehindContentView(behindcontentView);
		
		pwApp = (PWApplication)this.getApplication();
		config = pwApp.getConfig();
		prefs = this.getSharedPreferences("PWNewsReaderPrefs", Context.MODE_PRIVATE);
		
		// Sets up the Elements of the layout
		setUpActionBar();
		// Unlike the fragment variant, the action bar is set up here in onCreate, before the nav
		// list, sliding menu and design.
		setUpNavList();
		setUpSlidingMenu();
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
	public void onCreate(Bundle savedInstanceState, int contentView, int behindcontentView, int themeRef) {
		super.onCreate(savedInstanceState);
		
		// The theme is applied after super.onCreate but before setContentView, so the views
		// inflated next use it.
		setTheme(themeRef);
		setContentView(contentView);
		setBehindContentView(behindcontentView);
		
		pwApp = (PWApplication)this.getApplication();
		config = pwApp.getConfig();
		prefs = this.getSharedPreferences("PWNewsReaderPrefs", Context.MODE_PRIVATE);
		
		// Sets up the Elements of the layout
		setUpActionBar();
		setUpNavList();
		setUpSlidingMenu();
		setUpDesign(getApplicationContext());
	}
	
	/**
	 * The context argument is unused. Only config reaches setUpFlurry.
	 */
	public void setUpActivityOnStart(Context context, HashMap<String, String> config)
	{
		// Call the Flurry and Site Catalyst setup
        setUpFlurry(config);
        setUpSiteCatalyst();
	}
	
	/**
	 * This does the same work as setUpActivityOnStart. The context argument is unused.
	 */
	public void setUpActivityOnResume(Context context, HashMap<String, String> config)
	{
		// Call the Flurry and Site Catalyst setup
        setUpFlurry(config);
        setUpSiteCatalyst();
	}
	
	
}
