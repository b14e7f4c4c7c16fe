/*
 * Shows one product's detail screen, themed per event, for a product reached from the product list
 * or from an exhibitor. The exhibitor from the intent is kept so that Up can return to that
 * exhibitor's detail screen when the intent's fromExhibitor flag is set; otherwise Up just
 * finishes. onStop ends the Flurry session and finishes the activity, so the screen does not stay
 * in the back stack once hidden.
 */
package com.fendavan.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.flurry.android.FlurryAgent;
import com.omniture.AppMeasurement;
import com.fendavan.custom.PWSherlockFragmentActivity;
import com.fendavan.data.PWEvent;
import com.fendavan.data.PWExhibitor;
import com.fendavan.rew.R;
import com.fendavan.utils.PWEventHelper;
import com.fendavan.utils.PWFileUtility;
import com.fendavan.utils.PWUiUtils;

import java.util.HashMap;

public class PWProductsDetailActivity extends PWSherlockFragmentActivity {
    private static final String TAG ="PWProductsDetailActivity";
    private PWExhibitor exhibitor;
    protected PWEventHelper eventHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        eventHelper = PWEventHelper.getPwEventHelper(getApplicationContext());
        event = getIntent().getParcelableExtra("event");
        // The theme must be set before super.onCreate inflates the layout, so the event is read
        // first to pick it.
        setTheme(eventHelper.getDetailStyle(event.getEventString()));
        super.onCreate(savedInstanceState, R.layout.event_product_detail_activity);
        // The exhibitor is read untyped from the extras and cast; it is only used when navigating
        // Up to the exhibitor detail.
        exhibitor = (PWExhibitor) getIntent().getExtras().get("exhibitor");
        pwApp.setUpEvents(pwApp, pwApp.getConfig(), PWFileUtility.getPwFileUtility(getApplicationContext()), prefs.getString("event_path", ""));
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Finishing on every stop means leaving this screen in any way, including launching
        // another activity, removes it.
        FlurryAgent.onEndSession(this);
        finish();
    }

    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // getBoolean returns false when the extra is absent, so a plain launch is treated as
        // coming from the products list.
        final boolean fromExhibitor = getIntent().getExtras().getBoolean("fromExhibitor");
        Intent intent;
        if(fromExhibitor)
            intent = new Intent(this, PWExhibitorsDetailActivity.class);
        else
            intent = new Intent(this, PWProductsActivity.class);
        int itemId = item.getItemId();
        switch (itemId) {
            case android.R.id.home:
                // From an exhibitor, a new exhibitor detail screen is started with the same event
                // and exhibitor, and onStop then finishes this one; from the list, finishing
                // returns to the list already below.
                if(fromExhibitor){
                    intent.putExtra("event", event);
                    intent.putExtra("exhibitor", exhibitor);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }else{
                    finish();
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
                break;
        }
        // The base class still sees every item after the Up handling above.
        return(super.onOptionsItemSelected(item));
    }

    public void setUpDesign(Context context){
        if(!PWUiUtils.isHoneycombTablet(getApplicationContext())){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void setUpActionBar() {
        ActionBar actionBar = getSupportActionBar();
        eventHelper.initEventActionBar(event, actionBar);
    }

    @Override
    public void setUpSlidingMenu() {
        //Don't need the sliding menu in the detail view
    }

    @Override
    public void setUpNavList() {
        //Don't need to set up the nav list specifically for this activity
    }

    @Override
    public void setUpSiteCatalyst() {
        AppMeasurement siteCat = pwApp.getSiteCat();
        siteCat.account = config.get("sitecat-account");
        siteCat.pageName = getString(R.string.app_name)+ "-Product Detail";
        siteCat.track();
    }

    @Override
    public void setUpFlurry(HashMap<String, String> config) {
        FlurryAgent.setLogEnabled(true);
        FlurryAgent.setLogEvents(true);
        final String flurryAppKey = config.get("flurryAppKey");
        FlurryAgent.onStartSession(this, flurryAppKey);
        try {
            FlurryAgent.onPageView();
            FlurryAgent.logEvent("Product Detail");
        } catch (Exception e) {
            Log.e(TAG, "Flurry Exception: ", e);
        }
    }

}
