/*
 * Shows an event's product list from the event's SQLite file and, on landscape Honeycomb tablets,
 * a detail pane alongside it. onCreate runs a read-only query into PWProductCursorAdapter for the
 * list and, on those tablets, picks the product and exhibitor to show, taken from the intent or
 * else from the first row. onResume pushes that pair into the detail fragment. The pair is saved
 * and restored across recreation. The list is closed through its adapter in onDestroy, and the
 * activity's own database handle is closed there too. The remaining overrides apply per-event
 * styling, navigation, analytics and a background ad load.
 */
package com.fendavan.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.flurry.android.FlurryAgent;
import com.omniture.AppMeasurement;
import com.fendavan.adapters.PWProductCursorAdapter;
import com.fendavan.custom.PWSlidingFragmentActivity;
import com.fendavan.data.PWEvent;
import com.fendavan.data.PWExhibitor;
import com.fendavan.data.PWProduct;
import com.fendavan.fragments.PWProductDetailFragment;
import com.fendavan.rew.R;
import com.fendavan.utils.PWAdUtil;
import com.fendavan.utils.PWEventHelper;
import com.fendavan.utils.PWFileUtility;
import com.fendavan.utils.PWUiUtils;

import java.io.File;
import java.util.HashMap;

public class PWProductsActivity extends PWSlidingFragmentActivity{
    private static final String TAG = "PWProductsActivity";
    /**
     * The product id is aliased to _id, the column name Android's cursor adapters expect for row
     * ids; rows come back alphabetically by name.
     */
    protected final String productsQuery = "SELECT productid as _id, name, description, description_online, image_path, companyid FROM product ORDER BY name;";
    protected PWEventHelper eventHelper;
    private PWEvent event;
    private PWExhibitor currentExhibitor;
    private PWProduct currentProduct;
    private SQLiteDatabase database;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        eventHelper = PWEventHelper.getPwEventHelper(getApplicationContext());
        event = getIntent().getParcelableExtra("event");
        // The event has to be read before super.onCreate, because its event string selects the
        // style passed in with the two layouts.
        super.onCreate(savedInstanceState, R.layout.event_products_activity, R.layout.event_left_nav, eventHelper.getEventStyle(event.getEventString()));
        pwApp.setUpEvents(pwApp, pwApp.getConfig(), PWFileUtility.getPwFileUtility(getApplicationContext()), prefs.getString("event_path", ""));
        Cursor cursor = null;
        try {
            // When the event's database file is missing, cursor stays null and the adapter below
            // is still built, over no data.
            if(new File(event.getDbPath()).exists()){
                // NO_LOCALIZED_COLLATORS skips locale collator setup, which would otherwise touch
                // the database's locale metadata; the file is opened read-only.
                database = SQLiteDatabase.openDatabase(event.getDbPath(), null, SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY);
                cursor = database.rawQuery(productsQuery, null);
            }
            PWProductCursorAdapter adapter = new PWProductCursorAdapter(getApplicationContext(), cursor, event, 0);
            // Phones are locked to portrait, while Honeycomb tablets may rotate.
            if(!PWUiUtils.isHoneycombTablet(getApplicationContext())){
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            // Only the landscape tablet layout has the detail pane, so only there must a product
            // and exhibitor be chosen up front.
            if(PWUiUtils.isLandscapeHoneyCombTablet(getApplicationContext())){
                Intent intent = getIntent();
                if(intent.hasExtra("product"))
                    currentProduct = intent.getParcelableExtra("product");
                if(intent.hasExtra("exhibitor"))
                    currentExhibitor = intent.getParcelableExtra("exhibitor");

                // With no product in the intent, the first list row is used: the adapter's cursor
                // is moved to row 0 and that row becomes the PWProduct.
                if(currentProduct == null){
                    adapter.getCursor().moveToFirst();
                    currentProduct = new PWProduct(adapter.getCursor());
                }

                if(currentExhibitor == null){
                    // The company id is appended straight into the SQL. For example, company id 42
                    // gives "... WHERE dbid = 42;". Only the first matching row is used; with
                    // none, currentExhibitor stays null.
                    String exhibitorQuery = "SELECT dbid, name, booth, address, city, state, zipcode, website, emailaddress, phonenumber, faxnumber, country, description, logo_path FROM company WHERE dbid = ";
                    Cursor exhibitorCursor = database.rawQuery(exhibitorQuery+currentProduct.getCompanyId()+";", null);
                    if(exhibitorCursor.moveToFirst())
                        currentExhibitor = new PWExhibitor(exhibitorCursor);
                    exhibitorCursor.close();
                }

            }
            ListView productsListView = (ListView) findViewById(R.id.products_listview);
            productsListView.setAdapter(adapter);
        }catch(Exception e){
            Log.e(TAG, "Exception: " +e.getMessage());
            // The list got no adapter, so onDestroy will not close this cursor.
            if(cursor != null)
                cursor.close();
        }
        // The ad load starts whether or not the list setup above succeeded.
        new LoadAdAsync().execute();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs after onRestoreInstanceState, so the detail pane shows the restored pair
        // when there is one, otherwise the pair chosen in onCreate.
        if(PWUiUtils.isLandscapeHoneyCombTablet(getApplicationContext())){
            PWProductDetailFragment productDetailFragment = (PWProductDetailFragment) getSupportFragmentManager().findFragmentById(R.id.productdetail_fragment);
            productDetailFragment.updateContent(getCurrentProduct(), getCurrentExhibitor());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Two handles are released: the adapter's closeDatabase, then this activity's own
        // database, guarded so a never-opened or already-closed handle is skipped.
        super.onDestroy();
        ListView productsListView = (ListView) findViewById(R.id.products_listview);
        PWProductCursorAdapter adapter = (PWProductCursorAdapter) productsListView.getAdapter();
        if(adapter != null){
            adapter.closeDatabase();
        }
        if(database != null && database.isOpen())
            database.close();
    }

    public void onBackPressed() {
        super.onBackPressed();
        // The slide-right transition replaces the default exit animation of the back press.
        overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item is reported as handled, since the method returns true for any id.
        int itemId = item.getItemId();
        switch (itemId) {
            case android.R.id.home:
                showMenu();
                break;
            case R.id.search_tab:
                // The list fragment gets the search item first; then the search field takes focus
                // and the soft keyboard is asked for implicitly.
                SherlockFragment listFragment = (SherlockFragment) getSupportFragmentManager().findFragmentById(R.id.productlist_fragment);
                listFragment.onOptionsItemSelected(item);
                EditText editText = (EditText) findViewById(R.id.product_search_edit_text);
                editText.requestFocus();
                InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                mgr.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                break;
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The search menu resource differs per event, chosen by its event string.
        getSupportMenuInflater().inflate(eventHelper.getEventSearchMenu(event.getEventString()), menu);
        return(super.onCreateOptionsMenu(menu));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The selected product and exhibitor are saved as parcelables under the same keys the
        // intent uses in onCreate.
        outState.putParcelable("product", currentProduct);
        outState.putParcelable("exhibitor", currentExhibitor);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        PWProduct thisProduct = savedInstanceState.getParcelable("product");
        PWExhibitor thisExhibitor = savedInstanceState.getParcelable("exhibitor");
        // Both are restored only together, so the pair never mixes a restored product with an
        // exhibitor from another source; if either is missing, the values from onCreate stay.
        if(thisProduct != null && thisExhibitor != null){
            currentProduct = thisProduct;
            currentExhibitor = thisExhibitor;
        }
    }

    /**
     * Applies per-event styling: header text colour, Roboto Light font loaded from assets, header
     * icon, left navigation, and backgrounds for header and list. It also repeats the phone
     * portrait lock.
     */
    public void setUpDesign(Context context){
        if(!PWUiUtils.isHoneycombTablet(getApplicationContext())){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        TextView headerText = (TextView) findViewById(R.id.products_list_header_text);
        final int headerTextColor = getResources().getColor(eventHelper.getHeaderTextColor(event.getEventString()));
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
        headerText.setTypeface(tf);
        headerText.setTextColor(headerTextColor);
        ImageView productsIcon = (ImageView) findViewById(R.id.products_list_header_icon);
        productsIcon.setImageResource(eventHelper.getProductsListingIcon(event.getEventString()));
        eventHelper.initLeftNavigationView(event.getEventString(), findViewById(R.id.nav_list), (TextView) findViewById(R.id.navigation_header));
        findViewById(R.id.products_list_header).setBackgroundResource(eventHelper.getProductsHeaderBG(event.getEventString()));
        findViewById(R.id.products_listview).setBackgroundResource(eventHelper.getProductsBodyBG(event.getEventString()));
    }

    /**
     * Read by onResume to fill the detail pane; the public setters let other code change the
     * selection shown on the next resume.
     */
    public PWProduct getCurrentProduct() {
        return currentProduct;
    }

    public void setCurrentProduct(PWProduct currentProduct) {
        this.currentProduct = currentProduct;
    }

    public PWExhibitor getCurrentExhibitor() {
        return currentExhibitor;
    }

    public void setCurrentExhibitor(PWExhibitor currentExhibitor) {
        this.currentExhibitor = currentExhibitor;
    }

    @Override
    public void setUpActionBar() {
        ActionBar actionBar = getSupportActionBar();
        eventHelper.initEventActionBar(event, actionBar);
    }

    @Override
    public void setUpSlidingMenu() {
        getSlidingMenu().setBehindOffsetRes(R.dimen.slidingmenu_offset);
    }

    @Override
    public void setUpNavList() {
        eventHelper.setUpCommonNavList(event, getApplicationContext(), this);
    }

    @Override
    public void setUpSiteCatalyst() {
        // The page name is the app name plus "-Products Listing", and the account comes from the
        // inherited config map.
        AppMeasurement siteCat = pwApp.getSiteCat();
        siteCat.account = config.get("sitecat-account");
        siteCat.pageName = getString(R.string.app_name)+ "-Products Listing";
        siteCat.track();
    }

    @Override
    public void setUpFlurry(HashMap<String, String> config) {
        FlurryAgent.setLogEnabled(true);
        FlurryAgent.setLogEvents(true);
        // The key comes from the config passed in, not the field used for SiteCatalyst. The page
        // view and event log are wrapped so a Flurry failure is only logged.
        final String flurryAppKey = config.get("flurryAppKey");
        FlurryAgent.onStartSession(this, flurryAppKey);
        try {
            FlurryAgent.onPageView();
            FlurryAgent.logEvent("Event Products Listing");
        } catch (Exception e) {
            Log.e(TAG, "Flurry Exception: ", e);
        }
    }

    /**
     * Loads the products ad off the UI thread. adUtil is written in doInBackground and read in
     * onPostExecute, which runs on the UI thread afterwards.
     */
    private class LoadAdAsync extends AsyncTask<String, Integer, Boolean>{
        private PWAdUtil adUtil;
        private final String TAG = "PWProductsActivity#LoadAdAsync";

        @Override
        protected Boolean doInBackground(String... strings) {
            Boolean loaded = false;
            // Offline, nothing is created and false is returned, so onPostExecute leaves adUtil
            // untouched; the placement passed is the event's "exhibitors" ad.
            if(pwApp.isOnline()){
                adUtil = new PWAdUtil(getApplicationContext(), getString(R.string.eventproducts_ad_string));
                loaded = adUtil.loadAdvertisement(eventHelper.getEventAdvertisement(event.getEventString(), "exhibitors"));
            }
            return loaded;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean loaded) {
            super.onPostExecute(loaded);
            // adUtil is only non-null when doInBackground ran online, which is the only way loaded
            // can be true.
            if(loaded){
                WebView webView = (WebView) findViewById(R.id.productad_webview);
                adUtil.loadWebView(webView);
            }
        }

    }

}
