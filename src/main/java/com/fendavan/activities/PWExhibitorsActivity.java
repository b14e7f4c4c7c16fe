/*
 * Shows the exhibitors of one event, read from that event's SQLite file through a cursor adapter.
 * On landscape Honeycomb tablets it also shows a detail fragment and a right-hand sliding panel
 * listing the selected exhibitor's products. The event arrives in the launching intent. onCreate
 * opens the database read-only and builds the adapter. onResume reopens the database when needed,
 * makes sure an exhibitor is selected, then refreshes the detail fragment and the products panel.
 * currentExhibitor is the shared selection: it comes from the intent, from saved state or from the
 * first cursor row, and setUpNavList queries products for it over its own short-lived connection.
 * An advertisement is loaded in the background once creation finishes.
 */
package com.fendavan.activities;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.flurry.android.FlurryAgent;
import com.omniture.AppMeasurement;
import com.fendavan.PWApplication;
import com.fendavan.adapters.PWExhibitorCursorAdapter;
import com.fendavan.adapters.PWExhibitorProductsListAdapter;
import com.fendavan.custom.PWSlidingFragmentActivity;
import com.fendavan.data.PWEvent;
import com.fendavan.data.PWExhibitor;
import com.fendavan.data.PWProduct;
import com.fendavan.fragments.PWExhibitorDetailFragment;
import com.fendavan.fragments.PWExhibitorListFragment;
import com.fendavan.rew.R;
import com.fendavan.utils.PWAdUtil;
import com.fendavan.utils.PWEventHelper;
import com.fendavan.utils.PWFileUtility;
import com.fendavan.utils.PWUiUtils;
import com.slidingmenu.lib.SlidingMenu;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class PWExhibitorsActivity extends PWSlidingFragmentActivity
{

	private static final String TAG = "PWExhibitorsActivity";
	private PWExhibitorCursorAdapter adapter;
	private PWExhibitor currentExhibitor;
	private PWEvent event;
	protected PWEventHelper eventHelper;
	/**
	 * dbid is aliased to _id because a CursorAdapter needs an _id column. Ordering by name makes
	 * the first row, which initCurrentExhibitor falls back to, the alphabetically first exhibitor.
	 */
	protected final String allExhibitorsQuery = "SELECT dbid as _id, name, booth, address, city, state, zipcode, website, emailaddress, phonenumber, faxnumber, country, description, logo_path FROM company ORDER BY name;";
	/**
	 * Incomplete on purpose: setUpNavList appends the exhibitor's dbid and a semicolon, e.g. dbid
	 * 42 gives "... WHERE companyid = 42;".
	 */
	private String productsQuery = "SELECT productid as _id, name, description, description_online, image_path, companyid FROM product WHERE companyid = ";
	/**
	 * Refilled by each setUpNavList call and handed to the products list adapter.
	 */
	private ArrayList<PWProduct> exhibitorProductList = new ArrayList<PWProduct>();
	Cursor cursor = null;
	private SQLiteDatabase database;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Log.d(TAG, "---- onCreate");
		// The event must be read before super.onCreate, because the style passed to it comes from
		// the event. An intent without a PWEvent under "event" fails here.
		event = getIntent().getParcelableExtra("event");
		eventHelper = PWEventHelper.getPwEventHelper(this.getApplicationContext());
		super.onCreate(savedInstanceState, R.layout.event_exhibitors_activity, R.layout.event_left_nav, eventHelper.getEventStyle(event.getEventString()));

		// When the event's database file is absent, the adapter stays null and the empty-state
		// text is shown instead of the list.
		if (new File(event.getDbPath()).exists())
		{
			try
			{
				// Opened read-only; NO_LOCALIZED_COLLATORS skips the locale collator setup, so the
				// file does not need locale metadata.
				database = SQLiteDatabase.openDatabase(event.getDbPath(), null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);

				cursor = database.rawQuery(allExhibitorsQuery, null);

				adapter = new PWExhibitorCursorAdapter(getApplicationContext(), event, cursor, 0);
				// Must follow adapter creation so the first-row fallback has a cursor to read.
				initCurrentExhibitor();
				ListView exhibitorListView = (ListView) findViewById(R.id.exhibitor_listview);
				exhibitorListView.setAdapter(adapter);

			} catch (Exception e)
			{
				// Failure resets adapter cursor, database and cursor to null, so onResume sees
				// database == null with the file present and retries the open.
				Log.e(TAG, "Exception: " + e.getMessage());
				if (adapter != null)
				{
					adapter.changeCursor(null);
				}
				if (database != null && database.isOpen())
				{
					database.close();
					database = null;
				}
				cursor = null;
			}

		} else
		{
			TextView textview = (TextView) findViewById(R.id.exhibitor_emptyview);
			textview.setVisibility(View.VISIBLE);
		}
		// pwApp and prefs are inherited fields; an unset "event_path" preference is passed as an
		// empty string.
		pwApp.setUpEvents(pwApp, pwApp.getConfig(), PWFileUtility.getPwFileUtility(this.getApplicationContext()), prefs.getString("event_path", ""));
		new LoadAdAsync().execute();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Keeps the selected exhibitor across recreation. onRestoreInstanceState runs before
		// onResume, so a restored value stops onResume from reselecting.
		outState.putParcelable("exhibitor", currentExhibitor);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		// A null saved value leaves the selection made in onCreate untouched.
		PWExhibitor thisExhibitor = savedInstanceState.getParcelable("exhibitor");
		if (thisExhibitor != null)
		{
			currentExhibitor = thisExhibitor;
		}
	}
	
	public void onBackPressed()
	{
		super.onBackPressed();
		overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
		this.finish();
	}

	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Landscape tablets get the exhibitor detail menu, which holds the products toggle; other
		// layouts get the search menu.
		if (PWUiUtils.isLandscapeHoneyCombTablet(getApplicationContext()))
		{
			this.getSupportMenuInflater().inflate(eventHelper.getExhibitorDetailMenu(event.getEventString()), menu);
		} else
		{
			this.getSupportMenuInflater().inflate(eventHelper.getEventSearchMenu(event.getEventString()), menu);
		}
		return super.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case android.R.id.home:
			showMenu();
			break;
		// Toggles the right-hand products panel.
		case R.id.products_icon:
			if (getSlidingMenu().getSecondaryMenu().isShown())
			{
				showContent();
			} else
			{
				showSecondaryMenu();
			}
			break;
		case R.id.search_tab:
			// Search is forwarded to the list fragment, then the search field gets focus and the
			// soft keyboard is requested.
			PWExhibitorListFragment listFragment = (PWExhibitorListFragment) getSupportFragmentManager().findFragmentById(R.id.exhibitorlist_fragment);
			listFragment.onOptionsItemSelected(item);
			EditText editText = (EditText) findViewById(R.id.EditText01);
			editText.requestFocus();
			InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			mgr.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
			break;
		}
		return true;
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// Refreshed on every start; LoadAdAsync checks pwApp for null before using it.
		pwApp = (PWApplication) getApplication();
	}

	@Override
	protected void onResume()
	{
		Log.d(TAG, "onResume");
		super.onResume();
		// Reopens in two cases: no connection yet but the file exists, e.g. after the onCreate
		// catch, or a connection that has since been closed. A missing file with no connection
		// skips this block.
		if ((database == null && new File(event.getDbPath()).exists()) || (database != null && database.isOpen() == false))
		{
			Log.d(TAG, "onResume - opening database");
			database = SQLiteDatabase.openDatabase(event.getDbPath(), null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			cursor = database.rawQuery(allExhibitorsQuery, null);
			if (adapter != null)
			{
				adapter.changeCursor(cursor);
			} else
			{
				adapter = new PWExhibitorCursorAdapter(getApplicationContext(), event, cursor, 0);
			}
		}
		// Still null when the intent, saved state and cursor rows all supplied nothing.
		if (currentExhibitor == null)
		{
			initCurrentExhibitor();
		}
		// Only the landscape tablet layout holds the detail fragment and products panel, so they
		// are refreshed with the current selection only here.
		if (PWUiUtils.isLandscapeHoneyCombTablet(getApplicationContext()))
		{
			Log.d(TAG, "---- onResume-isLandscapeHoneyCombTablet");
			PWExhibitorDetailFragment exhibitorDetailFragment = (PWExhibitorDetailFragment) getSupportFragmentManager().findFragmentById(R.id.exhibitordetail_fragment);
			View exhibitorDetailLayout = exhibitorDetailFragment.getView();
			exhibitorDetailLayout.setBackgroundResource(eventHelper.getExhibitorDetailBodyBG(event.getEventString()));
			exhibitorDetailFragment.updateContent(currentExhibitor, event);
			setUpNavList();
		}
	}
	
	@Override
	public void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);
		if (PWUiUtils.isLandscapeHoneyCombTablet(getApplicationContext()))
		{
			// Opens the products panel one second after creation when the intent carries
			// showProducts=true.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable()
			{

				@Override
				public void run()
				{
					Intent in = getIntent();
					if (in.getBooleanExtra("showProducts", false))
					{
						showSecondaryMenu();
					}
				}
			}, 1000L);
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		// Guards against any missing piece; on a landscape tablet an open products panel is
		// closed, so the activity comes back showing its content.
		if (getApplicationContext() != null && getSlidingMenu() != null && getSlidingMenu().getSecondaryMenu() != null)
		{
			if (PWUiUtils.isLandscapeHoneyCombTablet(getApplicationContext()))
			{
				if (getSlidingMenu().getSecondaryMenu().isShown())
				{
					showContent();
				}
			}
		}
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		// The adapter is null when the database file was missing, leaving nothing to release.
		if (adapter != null)
		{
			adapter.closeDatabase();
		}
	}

	public PWExhibitor getCurrentExhibitor()
	{
		return currentExhibitor;
	}

	/**
	 * Only stores the value; the detail fragment and products panel pick it up when onResume or
	 * setUpNavList next runs.
	 */
	public void setCurrentExhibitor(PWExhibitor currentExhibitor)
	{
		this.currentExhibitor = currentExhibitor;
	}

	public PWExhibitorCursorAdapter getAdapter()
	{
		return adapter;
	}

	public void setAdapter(PWExhibitorCursorAdapter adapter)
	{
		this.adapter = adapter;
	}

	public PWEvent getEvent()
	{
		return event;
	}

	public void setEvent(PWEvent event)
	{
		this.event = event;
	}

	@Override
	public void setUpDesign(Context context)
	{
		// Header color, icon and backgrounds are all looked up per event string, so each event
		// keeps its own look.
		int headerTextColor = getResources().getColor(eventHelper.getHeaderTextColor(event.getEventString()));
		
		// The typeface is loaded from assets on every call.
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
		
		TextView tv = (TextView)this.findViewById(R.id.exhibitor_list_header_text);
		tv.setTypeface(tf);
		tv.setTextColor(headerTextColor);
		
		eventHelper.initLeftNavigationView(event.getEventString(), findViewById(R.id.nav_list), (TextView) findViewById(R.id.navigation_header));
		
		View exhibitorHeader = findViewById(R.id.exhibitor_list_header);
		View exhibitorsListView = findViewById(R.id.exhibitor_listview);
		
		ImageView exhibitorsListIcon = (ImageView) findViewById(R.id.exhibitor_list_header_icon);
		exhibitorsListIcon.setImageResource(eventHelper.getExhibitorListingIcon(event.getEventString()));
		
		exhibitorHeader.setBackgroundResource(eventHelper.getExhibitorsHeaderBG(event.getEventString()));
		exhibitorsListView.setBackgroundResource(eventHelper.getExhibitorsBodyBG(event.getEventString()));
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
		setSlidingActionBarEnabled(true);
		SlidingMenu menu = getSlidingMenu();
		// Only Honeycomb tablets get a second, right-hand menu, in either orientation;
		// setUpNavList fills it only in landscape.
		if (PWUiUtils.isHoneycombTablet(getApplicationContext()))
		{
			menu.setMode(SlidingMenu.LEFT_RIGHT);
			menu.setSecondaryMenu(R.layout.event_right_nav);
		}
		menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
	}

	@Override
	public void setUpNavList()
	{
		eventHelper.setUpCommonNavList(event, this.getApplicationContext(), this);
		// Cleared first so the panel lists only the current exhibitor's products rather than
		// piling them up across calls.
		if (exhibitorProductList != null)
		{
			exhibitorProductList.clear();
		}
		if (PWUiUtils.isLandscapeHoneyCombTablet(getApplicationContext())) {
			SQLiteDatabase productDatabase = null;
			Cursor productCursor = null;
			// Needs both a selection and the database file; otherwise the list stays empty and the
			// panel views are left as they were.
			if (currentExhibitor != null && new File(event.getDbPath()).exists())
			{
				try
				{
					// A separate connection from the exhibitor list's, closed in the finally block
					// below.
					productDatabase = SQLiteDatabase.openDatabase(event.getDbPath(), null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
					productCursor = productDatabase.rawQuery(productsQuery + currentExhibitor.getDbid() + ";", null);
					// Walks every row from the first until isAfterLast, adding one PWProduct per
					// row; an empty result adds nothing.
					if (productCursor.moveToFirst())
					{
						while (productCursor.isAfterLast() == false)
						{
							PWProduct product = new PWProduct(productCursor);
							exhibitorProductList.add(product);
					        productCursor.move(1);
						}
					}
					ListView rightNavList = (ListView) findViewById(R.id.right_nav_list);
					TextView rightNavHeaderText = (TextView) findViewById(R.id.right_navigation_header);
					rightNavHeaderText.setTextColor(getResources().getColor(eventHelper.getRightNavHeaderTextColor(event.getEventString())));
					rightNavHeaderText.setText(currentExhibitor.getName() + " " + getResources().getString(R.string.exhibitor_products_header));
					rightNavHeaderText.setBackgroundResource(eventHelper.getRightNavHeaderBG(event.getEventString()));
					TextView emptyView = (TextView) findViewById(R.id.emptyview);
					// No products shows the empty text and hides the list.
					if (exhibitorProductList.isEmpty())
					{
						emptyView.setText(R.string.empty_exhibitor_products_text);
						emptyView.setVisibility(View.VISIBLE);
						rightNavList.setVisibility(View.GONE);
					} else
					{
						rightNavList.setBackgroundResource(eventHelper.getRightNavBodyBG(event.getEventString()));
						// Final so the click listener below can read items from it.
						final PWExhibitorProductsListAdapter exProductadapter = new PWExhibitorProductsListAdapter(getApplicationContext(), 0, exhibitorProductList, event);
						rightNavList.setAdapter(exProductadapter);
						emptyView.setVisibility(View.GONE);
						rightNavList.setVisibility(View.VISIBLE);
						rightNavList.setOnItemClickListener(new AdapterView.OnItemClickListener()
						{
							@Override
							public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
							{
								PWProduct product = exProductadapter.getItem(position);
								Intent intent;
								// Orientation is checked again when the item is clicked: a
								// landscape tablet opens PWProductsActivity, any other layout
								// opens the product detail activity.
								if (PWUiUtils.isLandscapeHoneyCombTablet(getApplicationContext()))
								{
									intent = new Intent(PWExhibitorsActivity.this, PWProductsActivity.class);
								} else
								{
									intent = new Intent(PWExhibitorsActivity.this, PWProductsDetailActivity.class);
								}
								intent.putExtra("product", product);
								intent.putExtra("exhibitor", currentExhibitor);
								intent.putExtra("event", event);
								intent.putExtra("fromExhibitor", true);
								// Closes the sliding menu if it is showing, otherwise opens it,
								// before starting the product screen.
								if (getSlidingMenu().isShown())
								{
									getSlidingMenu().showContent();
								} else
								{
									showMenu();
								}
								startActivity(intent);
							}
						});
					}
				} catch (Exception e)
				{
					// Errors are only logged; the finally block still closes the cursor and the
					// connection.
					Log.e(TAG, "Exception: " + e);
				} finally
				{
					if (productCursor != null)
					{
						if ( !productCursor.isClosed())
						{
							productCursor.close();
						}
					}
					if (productDatabase != null)
					{
						if (productDatabase.isOpen())
						{
							productDatabase.close();
						}
					}
				}
			}
		}
	}

	@Override
	public void setUpSiteCatalyst()
	{
		AppMeasurement siteCatalyst = pwApp.getSiteCat();
		// config is an inherited map; the page is reported as the app name followed by
		// "-Exhibitors Listing".
		siteCatalyst.account = config.get("sitecat-account");
		siteCatalyst.pageName = getString(R.string.app_name) + "-Exhibitors Listing";
		siteCatalyst.track();
	}

	@Override
	public void setUpFlurry(HashMap<String, String> config)
	{
		// The session starts with the key from the given config map. Page view and event logging
		// are wrapped so that a failure is only logged.
		FlurryAgent.setLogEnabled(true);
		FlurryAgent.setLogEvents(true);
		String flurryAppKey = config.get("flurryAppKey");
		FlurryAgent.onStartSession(this, flurryAppKey);

		try
		{
			FlurryAgent.onPageView();
			FlurryAgent.logEvent("Exhibitor Listing");
		} catch (Exception e)
		{
			Log.e(TAG, "Flurry Exception: ", e);
		}
	}

	/**
	 * Takes the selection from the intent's "exhibitor" extra first; when it is absent or null,
	 * takes the first row of the adapter's cursor. With no adapter or an empty cursor, the
	 * selection stays null.
	 */
	private void initCurrentExhibitor()
	{
		if (getIntent().hasExtra("exhibitor"))
		{
			currentExhibitor = getIntent().getParcelableExtra("exhibitor");
			if (currentExhibitor != null)
			{
				Log.d(TAG, "---- initCurrentExhibitor from Intent");
			}
		}
		if (currentExhibitor == null && adapter != null)
		{
			Cursor cursor = adapter.getCursor();
			if (cursor.moveToFirst())
			{
				currentExhibitor = new PWExhibitor(adapter.getCursor());
			}
			if (currentExhibitor != null)
			{
				Log.d(TAG, "---- initCurrentExhibitor from 1st row");
			}
		}
	}
	
	/**
	 * Ad loading runs on a worker thread. adUtil is kept as a field so that onPostExecute, back on
	 * the UI thread, can render the loaded ad.
	 */
	private class LoadAdAsync extends AsyncTask<String, Integer, Boolean>
	{
		private final String TAG = "PWEventExhibitorsActivity#LoadAdAsync";
		private PWAdUtil adUtil;

		@Override
		protected Boolean doInBackground(String... arg0)
		{
			Boolean loaded = false;
			// Offline or without an application, no ad is requested and false is returned.
			if (pwApp != null && pwApp.isOnline())
			{
				adUtil = new PWAdUtil(getApplicationContext(), getString(R.string.eventexhibitors_ad_string));
				loaded = adUtil.loadAdvertisement(eventHelper.getEventAdvertisement(event.getEventString(), "exhibitors"));
			}
			return loaded;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

		}

		@Override
		protected void onPostExecute(Boolean loaded)
		{
			super.onPostExecute(loaded);
			// loaded is true only when doInBackground created adUtil, so adUtil is set whenever
			// this branch runs.
			if (loaded && pwApp != null)
			{
				WebView webView = (WebView) findViewById(R.id.exhibitorad_webview);
				adUtil.loadWebView(webView);
			}
		}
	};
}
