package com.fendavan.custom;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockActivity;
import com.fendavan.PWApplication;
import com.fendavan.custom.interfaces.PWCustomisable;

import java.util.HashMap;

/**
 * The abstract PWSherlockActivity class
 * 
 *
 */
public abstract class PWSherlockActivity extends SherlockActivity implements PWCustomisable
{
	protected PWApplication pwApp;
	protected HashMap<String, String> config;
	protected SharedPreferences prefs;
	
	/**
	 * @param savedInstanceState
	 * @param contentView
	 */
	protected void onCreate(Bundle savedInstanceState, int contentView)
    {
        // The content view is set before the setUp* calls so they can look up views in it.
        super.onCreate(savedInstanceState);
        setContentView(contentView);
        pwApp = (PWApplication)this.getApplication();
        config = pwApp.getConfig();
        
        prefs = this.getSharedPreferences("PWNewsReaderPrefs", Context.MODE_PRIVATE);
        
        // call the setUp* methods
        setUpActionBar();
        // The order is action bar, nav list, sliding menu, then design.
        setUpNavList();
        setUpSlidingMenu();
        setUpDesign(getApplicationContext());
    }
	
	/**
	 * @param context
	 * @param config
	 */
	public void setUpActivityOnStart(Context context, HashMap<String, String> config)
	{
		// Call the Flurry and Site Catalyst setup
        setUpFlurry(config);
        setUpSiteCatalyst();
	}
	
	@Override
    protected void onResume()
    {
        super.onResume();
        
        // Only pwApp is fetched again on resume. config keeps the map read in onCreate(Bundle,
        // int).
        pwApp = (PWApplication)this.getApplication();
        
        // Call the Flurry and Site Catalyst setup
        setUpFlurry(config);
        setUpSiteCatalyst();
    }
	
}
