/*
 * Shows one exhibitor's detail screen for an event, with the event's navigation in a left sliding
 * menu and the exhibitor's products in a right one. The event arrives as an intent extra and is
 * read before the base onCreate, because its event string picks the style passed there. The
 * exhibitor extra is read later, in setUpNavList. That method reads the products from the event's
 * SQLite file into a list backing the right menu: tapping a product opens its detail screen, while
 * a left-menu item starts its screen only after the menu has closed. The analytics session starts
 * in setUpFlurry and ends in onStop, which also finishes the activity.
 */
package com.fendavan.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.flurry.android.FlurryAgent;
import com.omniture.AppMeasurement;
import com.fendavan.adapters.PWEventLeftNavAdapter;
import com.fendavan.adapters.PWExhibitorProductsListAdapter;
import com.fendavan.custom.PWSlidingFragmentActivity;
import com.fendavan.data.PWExhibitor;
import com.fendavan.data.PWLeftNavigationItem;
import com.fendavan.data.PWProduct;
import com.fendavan.rew.R;
import com.fendavan.utils.PWEventHelper;
import com.fendavan.utils.PWFileUtility;
import com.fendavan.utils.PWUiUtils;
import com.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.HashMap;

public class PWExhibitorsDetailActivity extends PWSlidingFragmentActivity {
	
	private final static String TAG = "PWExhibitorsDetailActivity";
	
	private SQLiteDatabase database;
	/**
	 * Filled by setUpNavList from the product query and handed to the right-menu adapter; it stays
	 * empty when the exhibitor has no rows or the query fails before the first row.
	 */
	private ArrayList<PWProduct> exhibitorProductList = new ArrayList<PWProduct>();
	protected PWEventHelper eventHelper;
	private PWExhibitor exhibitor;

    /**
     * The exhibitor's database id is appended after the equals sign, so for id 42 the query ends
     * in companyid = 42; productid is aliased to _id.
     */
    private String productsQuery = "SELECT productid as _id, name, description, description_online, image_path, companyid " +
    		"FROM product WHERE companyid = ";
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    
		// Must be set before super.onCreate, since the style argument there comes from this
		// event's event string; the intent has to carry an event extra.
		event = getIntent().getParcelableExtra("event");	
		eventHelper = PWEventHelper.getPwEventHelper(getApplicationContext());
		super.onCreate(savedInstanceState, R.layout.event_exhibitor_detail_activity, R.layout.event_left_nav, eventHelper.getDetailStyle(event.getEventString()));		
		pwApp.setUpEvents(pwApp, pwApp.getConfig(), PWFileUtility.getPwFileUtility(getApplicationContext()), prefs.getString("event_path", ""));
		// lock phones (and 7" tablets) into portrait
		if (!PWUiUtils.isHoneycombTablet(getApplicationContext())) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

	}	

	protected void onSaveInstanceState(Bundle savedState) {
		super.onSaveInstanceState(savedState);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu resource differs per event and is looked up from its event string.
		getSupportMenuInflater().inflate(eventHelper.getExhibitorDetailMenu(event.getEventString()), menu);
		return super.onCreateOptionsMenu(menu);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				break;
			case R.id.products_icon:
				// The products icon toggles the right-hand product menu: back to the content if it
				// is showing, opened otherwise.
				if (getSlidingMenu().getSecondaryMenu().isShown()) { 
					showContent();
				}
				else {
					showSecondaryMenu();
				}
				break;
			default:
				
				break;
		}				
		// Every item, handled or not, is still passed to the base class and its result returned.
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onStart() {
		
		super.onStart();
	}
	
	@Override
	protected void onStop()
	{
	   super.onStop();
	   // Ends the session started in setUpFlurry, then finishes the activity, so it is not kept
	   // once it stops being visible.
	   FlurryAgent.onEndSession(this);
		finish();

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		 super.onBackPressed();
		 // Slide-left animation on leaving, the same pair used when a left-menu item starts its
		 // screen.
		 overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {					
		super.onPostCreate(savedInstanceState);			
		Handler handler = new Handler();			
		// Waits 1000 ms before opening the product menu, and only when the caller passed
		// showProducts as true; without the extra nothing happens.
		handler.postDelayed(new Runnable(){
					
				@Override
				public void run() {				
					if (getIntent().getBooleanExtra("showProducts", false) ) {
					    showSecondaryMenu();     
					}
				}
			}, 1000);
	}	
	
	/**
	 * Styles both menus and the detail fragment from per-event resources; the right header takes
	 * its text color from the left header's setting. Needs the fragment with id
	 * exhibitordetail_fragment in the layout with its view already created, since its view gets
	 * the body background.
	 */
	@Override
	public void setUpDesign(Context context) {
		eventHelper.initLeftNavigationView(event.getEventString(), findViewById(R.id.nav_list), (TextView) findViewById(R.id.navigation_header));

		findViewById(R.id.right_nav_list).setBackgroundResource(eventHelper.getRightNavBodyBG(event.getEventString()));

		TextView rightNavHeader = (TextView) findViewById(R.id.right_navigation_header);
		rightNavHeader.setBackgroundResource(eventHelper.getRightNavHeaderBG(event.getEventString()));
		rightNavHeader.setTextColor(context.getResources().getColor(eventHelper.getLeftNavHeaderTextColor(event.getEventString())));
	
		FragmentManager fm = getSupportFragmentManager();	
		Fragment f = fm.findFragmentById(R.id.exhibitordetail_fragment);
		View exhibitorDetailLayout = f.getView();
		exhibitorDetailLayout.setBackgroundResource(eventHelper.getExhibitorDetailBodyBG(event.getEventString()));
	}

	@Override
	public void setUpActionBar()
	{
		
		ActionBar actionBar = getSupportActionBar();
		
		eventHelper.initEventActionBar(event, actionBar);
	}
	
	/**
	 * LEFT_RIGHT mode adds the secondary menu from event_right_nav, which the products icon and
	 * the showProducts extra open.
	 */
	@Override
	public void setUpSlidingMenu() 
	{		
		setSlidingActionBarEnabled(true);
		SlidingMenu menu = getSlidingMenu();        
        menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        menu.setMode(SlidingMenu.LEFT_RIGHT);
        menu.setSecondaryMenu(R.layout.event_right_nav);	
	}

	/**
	 * Loads the products and wires both menus. Reading runs in try, so any failure is only logged
	 * and the screen still builds from whatever rows were read; finally closes the cursor and the
	 * read-only database, so neither stays open past this method.
	 */
	@Override
	public void setUpNavList() {
		
		exhibitor = getIntent().getParcelableExtra("exhibitor");		
	    Cursor cursor = null;
		    
	    try {
	    	database = SQLiteDatabase.openDatabase(event.getDbPath(), null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
	    	cursor = database.rawQuery(productsQuery + exhibitor.getDbid() + ";", null);	
	    	// moveToFirst is false on an empty result, leaving the list empty; otherwise each row
	    	// becomes a PWProduct and move(1) steps on until past the last row.
	    	if (cursor.moveToFirst()) {

	    		// create an array list for the results 
	    		while (!cursor.isAfterLast()) {
	    			PWProduct product = new PWProduct(cursor);
	    			exhibitorProductList.add(product);
	    			cursor.move(1);	    		
	    		}
	    	}
	    }
	    catch (Exception e) {
	    	Log.e(TAG, "Exception: " + e.getMessage());
   		}
   		finally {
	    	if (cursor != null && !cursor.isClosed()) { 
	    		cursor.close(); 
	    	}	    
	    	
		    if (database != null && database.isOpen()) {   		    	
		    	database.close();
    		}				
		} 
		
   		final ListView rightNavList = (ListView) findViewById(R.id.right_nav_list);
	    TextView rightNavHeaderText = (TextView) findViewById(R.id.right_navigation_header);
   		// The header shows the exhibitor name followed by the localized products suffix.
   		rightNavHeaderText.setText(exhibitor.getName() + " " + getResources().getString(R.string.exhibitor_products_header));
   		// Handle if this exhibitor doesn't have any products
   		if (exhibitorProductList.isEmpty()) {
   			TextView emptyView = (TextView) findViewById(R.id.emptyview);
   			emptyView.setText(R.string.empty_exhibitor_products_text);
   			emptyView.setVisibility(View.VISIBLE);
			// Hiding the list leaves only the empty-state text in the right menu.
			rightNavList.setVisibility(View.GONE);
   		}
   		else {
	   		final PWExhibitorProductsListAdapter adapter = new PWExhibitorProductsListAdapter(getApplicationContext(), 0, exhibitorProductList, event);
	   		rightNavList.setAdapter(adapter);
	   		rightNavList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
	
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					
					PWProduct product = adapter.getItem(position);
					
					Intent intent = new Intent(PWExhibitorsDetailActivity.this, PWProductsDetailActivity.class);
					
					// The product screen receives the product, its exhibitor, the event and a
					// fromExhibitor flag set to true.
					intent.putExtra("product", product);
					intent.putExtra("exhibitor", exhibitor);
					intent.putExtra("event", event);
					intent.putExtra("fromExhibitor", true);
			
					if (PWExhibitorsDetailActivity.this.getSlidingMenu().isShown()) {
						PWExhibitorsDetailActivity.this.getSlidingMenu().showContent();
					}
					else {
						PWExhibitorsDetailActivity.this.showMenu();
					}
					PWExhibitorsDetailActivity.this.startActivity(intent);
					overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
					
				}
			});
   		}
	    
	    final ArrayList<PWLeftNavigationItem> navList = eventHelper.getEventNavList(event);
		final PWEventLeftNavAdapter leftNavAdapter = new PWEventLeftNavAdapter(getApplicationContext(), 0, navList, event);

		// setup left nav list
		ListView navListView = (ListView) findViewById(R.id.nav_list);
		
		navListView.setAdapter(leftNavAdapter);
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
		// followed by the Exhibitor Detail label.
		siteCat.account = config.get("sitecat-account");
		siteCat.pageName = getString(R.string.app_name) + "-Exhibitor Detail ";

		siteCat.track();
		
	}
	
	@Override
	public void setUpFlurry(HashMap<String, String> config) {
		
		FlurryAgent.setLogEnabled(true);
		FlurryAgent.setLogEvents(true);
		
		String flurryAppKey = config.get("flurryAppKey");
		// Opens the session that onStop ends; page view and event logging are wrapped so an error
		// there is only logged.
		FlurryAgent.onStartSession(this, flurryAppKey);
	    try {
		    FlurryAgent.onPageView();
		    FlurryAgent.logEvent("Exhibitor Detail");	    	
	    }
	    catch (Exception e) {
	    	Log.e(TAG, "Flurry Exception: ", e);
	    }	
	}
	
    /**
     * Null until setUpNavList has read the exhibitor extra.
     */
    public PWExhibitor getCurrentExhibitor() {
    	return exhibitor;
    }
	
}
