/*
 * Shows an event's registration schedule screen with the event's style, a sliding left navigation
 * menu and per-event header icon. onCreate reads the event from the intent before the themed base
 * setup and locks phones to portrait. The overridden hooks set up the action bar, sliding menu,
 * navigation list and analytics. The Up button only toggles the sliding menu.
 */
package com.fendavan.activities;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.flurry.android.FlurryAgent;
import com.omniture.AppMeasurement;
import com.fendavan.custom.PWSlidingFragmentActivity;
import com.fendavan.data.PWEvent;
import com.fendavan.rew.R;
import com.fendavan.utils.PWEventHelper;
import com.fendavan.utils.PWFileUtility;
import com.fendavan.utils.PWUiUtils;

import java.util.HashMap;

public class PWRegistrationScheduleActivity extends PWSlidingFragmentActivity{
    private static final String TAG = "PWRegistrationScheduleActivity";
    private PWEvent event;
    private PWEventHelper eventHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        eventHelper = PWEventHelper.getPwEventHelper(getApplicationContext());
        event = getIntent().getParcelableExtra("event");
        // The event must be read first because its event string picks the style given to the base
        // activity along with the two layouts.
        super.onCreate(savedInstanceState, R.layout.event_registration_schedule, R.layout.event_left_nav, eventHelper.getEventStyle(event.getEventString()));
        pwApp.setUpEvents(pwApp, pwApp.getConfig(), PWFileUtility.getPwFileUtility(getApplicationContext()), prefs.getString("event_path", ""));
        // Honeycomb tablets may rotate; other devices stay in portrait.
        if(!PWUiUtils.isHoneycombTablet(getApplicationContext())){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up opens or closes the sliding menu; every item is reported as handled.
        int itemId = item.getItemId();
        switch (itemId) {
            case android.R.id.home:
                showMenu();
                break;
        }
        return true;
    }

    public void onBackPressed() {
        super.onBackPressed();
        // The slide-right transition replaces the default exit animation of the back press.
        overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
        finish();
    }

    public void setUpDesign(Context context){
        // Fills the left navigation and sets the registration header icon for this event.
        eventHelper.initLeftNavigationView(event.getEventString(), findViewById(R.id.nav_list), (TextView) findViewById(R.id.navigation_header));
        ImageView registrationIcon = (ImageView) findViewById(R.id.registration_header_icon);
        registrationIcon.setImageResource(eventHelper.getRegistrationListingIcon(event.getEventString()));
    }

    @Override
    public void setUpActionBar() {
        ActionBar actionBar = getSupportActionBar();
        eventHelper.initEventActionBar(event, actionBar);
    }

    @Override
    public void setUpSlidingMenu() {
        // Unlike the products screen, the action bar slides along with the content when the menu
        // opens.
        setSlidingActionBarEnabled(true);
        getSlidingMenu().setBehindOffsetRes(R.dimen.slidingmenu_offset);
    }

    @Override
    public void setUpNavList() {
        eventHelper.setUpCommonNavList(event, getApplicationContext(), this);
    }

    @Override
    public void setUpSiteCatalyst() {
        AppMeasurement siteCat = pwApp.getSiteCat();
        siteCat.account = config.get("sitecat-account");
        // The page name is the app name plus "-Registration Schedule", and the account comes from
        // the inherited config map.
        siteCat.pageName = getString(R.string.app_name)+ "-Registration Schedule";
        siteCat.track();
    }

    @Override
    public void setUpFlurry(HashMap<String, String> config) {
        FlurryAgent.setLogEnabled(true);
        FlurryAgent.setLogEvents(true);
        // The key comes from the config passed in; a failure while logging the page view or event
        // is only logged.
        final String flurryAppKey = config.get("flurryAppKey");
        FlurryAgent.onStartSession(this, flurryAppKey);
        try {
            FlurryAgent.onPageView();
            FlurryAgent.logEvent("Registration Schedule");
        } catch (Exception e) {
            Log.e(TAG, "Flurry Exception: ", e);
        }
    }

}
