/*
 * Shows a schedule of special events for one event as an expandable list grouped by day, read from
 * a SQLite file whose path comes with the event passed in the launching Intent. onCreate reads
 * that event, applies its theme, and then calls the base class onCreate with the body and
 * left-navigation layouts. It then reads every schedule row in start order and splits the rows
 * into per-day lists for the adapter. If there are no groups it shows an empty message instead of
 * the list. The setUp overrides style the header, action bar, sliding menu, navigation and
 * analytics, and each one picks its resources by the event's string through the shared
 * PWEventHelper.
 */
package com.fendavan.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.flurry.android.FlurryAgent;
import com.omniture.AppMeasurement;
import com.fendavan.adapters.PWEventScheduleExpandableListAdapter;
import com.fendavan.custom.PWSlidingActivity;
import com.fendavan.data.PWEvent;
import com.fendavan.data.PWScheduledEvent;
import com.fendavan.rew.R;
import com.fendavan.utils.PWEventHelper;
import com.fendavan.utils.PWFileUtility;
import com.fendavan.utils.PWUiUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class PWSpecialEventsActivity extends PWSlidingActivity {
    private static final String TAG = "PWSpecialEventsActivity";
    private AppMeasurement siteCat;
    /**
     * Kept as a field so that the finally block can close it whether the query succeeds or throws.
     */
    private SQLiteDatabase specialEventsDatabase;
    private String specialEventDBPath;
    /**
     * Taken from the Intent extra "event"; every setUp method and the theme lookup read its event
     * string, so it must be set before super.onCreate.
     */
    private PWEvent event;
    private PWEventHelper eventHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        //get current event
        Intent intent = getIntent();

        // If the extra is missing this is null, and the call on the next line that uses it throws.
        event = intent.getParcelableExtra("event");

        eventHelper = PWEventHelper.getPwEventHelper(getApplicationContext());

        // The theme is applied before super.onCreate so that the layouts inflated there are styled
        // with it.
        setTheme(eventHelper.getEventStyle(event.getEventString()));
        super.onCreate(savedInstanceState, R.layout.event_special_events, R.layout.event_left_nav);

        //Place this after the super.onCreate
        pwApp.setUpEvents(pwApp, pwApp.getConfig(), PWFileUtility.getPwFileUtility(getApplicationContext()), prefs.getString("event_path", ""));

        specialEventDBPath = event.getspecialEventDBPath();
        Cursor myCursor = null;

        //Going to create a data structure where the first index will get mapped to a day and the ArrayList will be of that day's events.
        ArrayList<ArrayList<PWScheduledEvent>> specialEvents = new ArrayList<ArrayList<PWScheduledEvent>>();

        //check for existence of DB first
        File file = new File(specialEventDBPath);
        // When the file is missing nothing is read, specialEvents stays empty and the empty view
        // is shown below.
        if (file.exists()) {
            try {
                //load database
                specialEventsDatabase = SQLiteDatabase
                        .openDatabase(specialEventDBPath, null,
                                SQLiteDatabase.OPEN_READONLY
                                        + SQLiteDatabase.NO_LOCALIZED_COLLATORS);

                //declare query
                String query = "SELECT idx as _id, name, description, sponsor, start, end, type, location FROM schedule order by start;";

                //load cursor
                myCursor = specialEventsDatabase.rawQuery(query, null);

                //move to first record
                if (myCursor.moveToFirst()) {

                    //allow for multiple events in a day
                    ArrayList<PWScheduledEvent> daysEvents = new ArrayList<PWScheduledEvent>();
                    //Create the event object
                    PWScheduledEvent scheduledEvent = new PWScheduledEvent(myCursor);
                    // Seeded with the first row's own start so that the first row always counts as
                    // being on the same day and no empty group is pushed.
                    String currentDate = scheduledEvent.getStart();

                    // Grouping relies on the rows being ordered by start. Example: rows A and B on
                    // day 1 and C on day 2. A and B go into one list. At C the day changes, so
                    // [A,B] is pushed and a new list gets C. When the cursor runs past the end,
                    // [C] is pushed, giving two groups.
                    while (!myCursor.isAfterLast()) {
                        // start a new day group when the date changes
                        if (!scheduledEvent.onSameDay(currentDate, eventHelper.getEventTimeOffset(event.getEventString()))) {
                            // Guards against pushing an empty list when the day changes.
                            if (!daysEvents.isEmpty()) {
                                specialEvents.add(daysEvents);
                            }
                            daysEvents = new ArrayList<PWScheduledEvent>();
                        }
                        daysEvents.add(scheduledEvent);
                        currentDate = scheduledEvent.getStart();
                        // Advances one row; the next PWScheduledEvent is built only while a row
                        // remains.
                        myCursor.move(1);
                        if (!myCursor.isAfterLast()) {
                            scheduledEvent = new PWScheduledEvent(myCursor);
                        } else {
                            // The last day's list is pushed only here, when the cursor has run
                            // out, because no later day change will flush it.
                            specialEvents.add(daysEvents);
                        }
                    }
                }
            } catch (Exception e) {
                // The exception is only logged, so groups already added stay in specialEvents and
                // are shown as a partial list.
                Log.e(TAG, "Exception: " + e.getMessage());
            } finally {
                //close cursor
                if ((myCursor != null) && !myCursor.isClosed()) {
                    //close the cursor as needed
                    myCursor.close();
                }

                //close the db too
                if ((specialEventsDatabase != null)
                        && specialEventsDatabase.isOpen()) {
                    specialEventsDatabase.close();
                }
            }

        }

        // The first list passed is always empty and the grouped special events go in second; the
        // resource id is chosen by the event's string.
        PWEventScheduleExpandableListAdapter adapter = new PWEventScheduleExpandableListAdapter(new ArrayList<ArrayList<PWScheduledEvent>>(), specialEvents, getApplicationContext(), event, eventHelper.getSpecialEventResource(event.getEventString()));
        ExpandableListView elv = (ExpandableListView) findViewById(R.id.special_events_expandable_listview);
        elv.setAdapter(adapter);

        TextView headerText = (TextView) findViewById(R.id.special_events_text);
        // The helper returns a color resource id, which is turned into a color through the app
        // resources.
        headerText.setTextColor(getApplicationContext().getResources().getColor(eventHelper.getHeaderTextColor(event.getEventString())));

        //Handle if there are no special events
        if (specialEvents.size() == 0) {
            TextView emptyText = (TextView) findViewById(R.id.emptyview);
            emptyText.setVisibility(View.VISIBLE);
            elv.setVisibility(View.GONE);
        }

        //Lock everything except Honeycomb tablets to portrait
        if (!PWUiUtils.isHoneycombTablet(getApplicationContext())) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The transition is set after super.onBackPressed and before finish so the slide animation
        // plays as this screen closes.
        overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
        finish(); // close this activity and return to the previous activity (if there is any)
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home button opens the sliding menu from the base class. Every item, handled
                // or not, returns true.
                super.showMenu();
                break;

            default:
                break;

        }
        return (true);
    }

    @Override
    public void setUpDesign(Context context) {
        //Lock everything except Honeycomb tablets to portrait
        if (!PWUiUtils.isHoneycombTablet(getApplicationContext())) {
            // The same orientation rule as in onCreate, applied again while the design is set up.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        eventHelper.initLeftNavigationView(event.getEventString(), findViewById(R.id.nav_list), (TextView) findViewById(R.id.navigation_header));

        //Set the color bar
        findViewById(R.id.event_specialevent_header).setBackgroundResource(eventHelper.getSpecialEventHeaderBG(event.getEventString()));

        //Set the expandablelistview background
        findViewById(R.id.special_events_expandable_listview).setBackgroundResource(eventHelper.getSpecialEventBodyBG(event.getEventString()));

        ImageView specialEventsIcon = (ImageView) findViewById(R.id.special_events_icon);
        specialEventsIcon.setImageResource(eventHelper.getSpecialEventsIcon(event.getEventString()));
        specialEventsIcon.setContentDescription(eventHelper.getSpecialEventsIconDescription(event.getEventString()));

        TextView headerText = (TextView) findViewById(R.id.special_events_text);
        headerText.setText(eventHelper.getSpecialEventsTitle(event.getEventString()));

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
        AppMeasurement siteCat = pwApp.getSiteCat();

        // The account comes from the config map the base class holds, and the page name is the app
        // name with "-Special Events" appended; track() sends both.
        siteCat.account = config.get("sitecat-account");
        siteCat.pageName = this
                .getString(R.string.app_name) + "-Special Events";

        // save the track data
        siteCat.track();
    }

    @Override
    public void setUpFlurry(HashMap<String, String> config) {
        // Flurry logging is turned on before the session starts, using the key from the config map
        // passed in.
        FlurryAgent.setLogEnabled(true);
        FlurryAgent.setLogEvents(true);
        String flurryAppKey = config.get("flurryAppKey");
        FlurryAgent.onStartSession(this, flurryAppKey);

        //log pageview
        try {
            // The page view and event log are wrapped so that a Flurry failure is logged rather
            // than ending setup.
            FlurryAgent.onPageView();
            FlurryAgent.logEvent("Special Event");
        } catch (Exception e) {
            Log.e(TAG, "Flurry Exception: ", e);
        }
    }
}
