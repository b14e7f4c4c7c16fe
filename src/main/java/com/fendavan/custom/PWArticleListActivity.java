/*
 * Abstract base for sliding-menu screens that show articles: its onCreate overload installs the
 * main and behind layouts, caches app-wide config, preferences and the file utility, then runs the
 * customisation hooks in a fixed order ending with the article list. onResume reruns the tracking
 * hooks each time the screen comes back.
 */
package com.fendavan.custom;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.fendavan.PWApplication;
import com.fendavan.custom.interfaces.PWCustomisableWithArticles;
import com.fendavan.utils.PWFileUtility;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

import java.util.HashMap;

/**
 * 
 * The abstract PWArticleListActivity Class
 *
 */
public abstract class PWArticleListActivity extends SlidingFragmentActivity implements PWCustomisableWithArticles
{
	protected PWApplication pwApp;
	/**
	 * Taken from the application during onCreate, so it stays null until onCreate(Bundle, int,
	 * int) has run; onResume passes it to setUpFlurry.
	 */
	protected HashMap<String, String> config;
	protected SharedPreferences prefs;
	protected PWFileUtility fileUtility;
	
	/**
	 * Method to do onCreate tasks
	 * 
	 * @param savedInstanceState
	 * @param mainContentView
	 * @param behindContentView
	 */
	public void onCreate(Bundle savedInstanceState, int mainContentView, int behindContentView)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(mainContentView);
		setBehindContentView(behindContentView);
		
		pwApp = (PWApplication)this.getApplication();
		config = pwApp.getConfig();
		prefs = this.getSharedPreferences("PWNewsReaderPrefs", Context.MODE_PRIVATE);
		fileUtility = PWFileUtility.getPwFileUtility(getApplicationContext());
		
		setUpActionBar();
		setUpNavList();
		setUpSlidingMenu();
		setUpDesign(getApplicationContext());
		
		setUpArticleList();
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
