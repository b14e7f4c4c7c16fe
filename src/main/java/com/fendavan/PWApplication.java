/*
 * Holds process-wide state for a news reader that also offers downloadable conference (event)
 * content: article lists, per-event video lists, the left navigation menu, the available and
 * enabled events, and an analytics object. onCreate installs the crash handler, loads preferences,
 * seeds the interstitial ad timestamp, starts a one-minute timer that sets a static flag, and
 * configures analytics. setUpEvents turns a config map, such as the one getConfig reads from a
 * SQLite keyvalue table, into PWEvent objects, registers them as available and re-enables those
 * stored in preferences. getNavList then rebuilds the menu from fixed entries, the enabled events
 * and topic centers read from the same config database. Enabled event names are stored as a
 * preference string set on Honeycomb and later, and as a JSON array string on older versions, so
 * the read and write paths must pick the same branch.
 */
package com.fendavan;

import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.CountDownTimer;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;
import android.widget.Toast;

import com.omniture.AppMeasurement;
import com.fendavan.activities.PWDownloadEventContentActivity;
import com.fendavan.activities.PWEventHomeActivity;
import com.fendavan.activities.PWSplashScreenActivity;
import com.fendavan.data.PWArticle;
import com.fendavan.data.PWEvent;
import com.fendavan.data.PWEventSlide;
import com.fendavan.data.PWLeftNavigationItem;
import com.fendavan.data.PWTopicCenter;
import com.fendavan.data.PWTweet;
import com.fendavan.data.PWVideo;
import com.fendavan.rew.R;
import com.fendavan.utils.PWEventHelper;
import com.fendavan.utils.PWExceptionHandler;
import com.fendavan.utils.PWFileUtility;
import com.fendavan.utils.PWUiUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Android instantiates this before any activity or service of the process, so its fields outlive
 * individual screens.
 */
public class PWApplication extends Application{
    
    public static final String PACKAGE_NAME = "com.fendavan.rew";
    
    private static final String TAG = "PWApplication";
    
    /**
     * Assigned in onCreate; enableEvent, updateEnabledEvents, setUpEvents and the config database
     * methods all read it, so none of them may run before onCreate.
     */
    protected SharedPreferences prefs;

    public static final String _BINARY_STORAGE_PATH = "binary_storage_path";
    public static final String _BINARY_UNZIP_PATH = "binary_unzip_path";

    public static final String _EVENT_DATA_VERSION = "_event_data_version";
    public static final String _EVENT_DATA_PATCH_URL = "_event_data_patch_url";
    public static final String _EVENT_DATA_FULL_URL = "_event_data_full_url";
    public static final String _EVENT_DATA_RESPONSE_VERSION = "_event_data_response_version";
    public static final String _EVENT_DATA_DIFF_VERSION = "_event_data_diff_version";

    public static final String _EVENT_VIDEOS_VERSION = "_eventVideosLatestVersion";
    public static final String _EVENT_VIDEOS_PATCH_URL = "_eventVideosPatchFileUrl";
    public static final String _EVENT_VIDEOS_FULL_URL = "_eventFullVideosContentPackUrl";
    public static final String _EVENT_VIDEOS_FULL_PATH = "_eventFullVideosBinaryPath";
    public static final String _EVENT_VIDEOS_LASTUPDATED = "_eventVideosLastUpdated";

    public static final String _EVENT_FLOORPLAN_VERSION = "_event_floorplan_version_";
    public static final String _EVENT_FLOORPLAN_PATCH_URL = "_event_floorplan_patch_url";
    public static final String _EVENT_FLOORPLAN_FULL_URL = "_event_floorplan_full_url";
    public static final String _EVENT_FLOORPLAN_WIDTH = "_event_floorplan_width_";
    public static final String _EVENT_FLOORPLAN_HEIGHT = "_event_floorplan_height_";
    public static final String _EVENT_FLOORPLAN_RESPONSE_VERSION = "_event_floorplan_response_version_";
    public static final String _EVENT_FLOORPLAN_DIFF_VERSION = "_event_floorplan_diff_version";


    
    public static boolean SPLASH_AD_IS_VIDEO = false;
    public static boolean VIDEO_AD_ENDED = false;
    /**
     * Set to true by the one-minute timer started in onCreate and never reset here, so once true
     * it stays true for the life of the process.
     */
    public static boolean MINUTE_TIMER_FINISHED = false; 

    
    // categories
    public static final int LATEST_NEWS = 0;
    public static final int MOST_VIEWED = 1;
    public static final int SAVED = 2;
    public static final int VIDEO = 3;
    public static final int CAT_ONE = 4;
    public static final String NEXT_ACTIVITY = "nextactivity";
    public static int ARTICLE_INDEX = 0;
    
    public static final String PREFERENCE_FILENAME = "PWNewsReaderPrefs";
    public static final String BASE_URL = "baseurl";
    public static final String PRODUCT = "product";
    public static final String SHOW_PRODUCTS = "showProducts";
    public static final String EXHIBITOR = "exhibitor";
    public static final String SPEAKER = "speaker";
    public static final String SESSION = "session";
    public static final String EVENT = "event";
    
    public static final String WEBVIEWURL = "webviewUrl";
    
    public static final String MAP_ID = "mapId";
    public static final String FROM_EXHIBITOR = "fromExhibitor";
        
    public static final String ARTICLE = "article";
    public static final String ARTICLE_TYPE = "ARTICLE_TYPE";
    
    public static final String VIDEO_TITLE = "videotitle";
    public static final String VIDEO_URL = "videourl";
    public static final String TOPIC_CENTER = "topiccenter";
    

    public static String ACTION_PREVIOUS_ARTICLE = "ActionPreviousArticle";
    public static String ACTION_NEXT_ARTICLE = "ActionNextArticle";
    public static String ACTION_VIEW_ARTICLE = "ActionViewArticle";
    
    public static final int AD_CONNECT_TIME_OUT = 3000;
    public static final int AD_READ_TIME_OUT = 10000;

    public static final String AD_INTERSTITIAL_TIMER = "AD_INTERSTITIAL_TIMER";
    public static final String AD_INTERSTITIAL_TIMER_FINISHED = "false";
    /**
     * 12 * 60 * 60 * 1000 = 43,200,000 ms, well inside int range; it is widened to long when
     * subtracted from currentTimeMillis in onCreate.
     */
    public static final int INTERSTITIAL_TIME_PERIOD = 12 * 60 * 60 * 1000; // 12
                                                                            // hours
                                                                            // in
                                                                            // millis
    
    public static final String EVENT_PATH = "event_path";

    public static String EVENT_FLOOR_PLAN_CURRENT_PATH;

    
    public static boolean needsConfig = false;
    /**
     * Events the user turned on; rebuilt from preferences by updateEnabledEvents and added to by
     * enableEvent. As a HashSet, membership relies on PWEvent's equals and hashCode.
     */
    private HashSet<PWEvent> enabledEvents;

    /**
     * Kept in insertion order and free of equal duplicates by addAvailableEvent, which is what
     * lets setUpEvents find the stored instance with indexOf.
     */
    private ArrayList<PWEvent> availableEvents;
    
    /**
     * Set from the "event-first" config value in setUpEvents; resetNavList uses it to hide the
     * Conferences entry when exactly one event exists.
     */
    private boolean eventFirst = false;
    private PWEvent launchEvent;
    private HashMap<String, ArrayList<PWVideo>> videosList = new HashMap<String, ArrayList<PWVideo>>();
    private HashMap<String, ArrayList<PWLeftNavigationItem>> eventNavLists = new HashMap<String, ArrayList<PWLeftNavigationItem>>();
    /**
     * Initialized at declaration because field initializers run before the constructor body, and
     * the constructor calls resetNavList, which clears and fills this list.
     */
    private ArrayList<PWLeftNavigationItem> navList = new ArrayList<PWLeftNavigationItem>();

    private HashMap<String, String> eventTwitter;
    private HashMap<String, Integer> eventDrawableIds;
    private HashMap<String, Integer> specialEventResources;
    private HashMap<String, ArrayList<PWEventSlide>> eventSlides;
    private ArrayList<PWTweet> tweets;
    private AppMeasurement siteCat;

    private PWEventHelper eventHelper;
    

    private ArrayList<PWArticle> catOneArticleList;
    private ArrayList<PWArticle> newsArticleList;
    private ArrayList<PWArticle> viewedArticleList;

    private ArrayList<String> eventDaysIndex;
    private String eventDatabasePath;
    private String currentEventFloorPlanPath;


	/**
	 * resetNavList runs before availableEvents is assigned, which is why resetNavList null-checks
	 * that list; the first menu built here has no Conferences entry.
	 */
	public PWApplication() {
        super();
        resetNavList();
        enabledEvents = new HashSet<PWEvent>();
        availableEvents = new ArrayList<PWEvent>();
    }
    
    public void onCreate() {
        super.onCreate();
        // Installed first so a crash anywhere in the rest of setup is already routed to
        // PWExceptionHandler, which is handed the splash screen class.
        Thread.setDefaultUncaughtExceptionHandler(new PWExceptionHandler(
                getApplicationContext(), PWSplashScreenActivity.class));

        prefs = getSharedPreferences(PWApplication.PREFERENCE_FILENAME,
                android.content.Context.MODE_PRIVATE);
        eventHelper = PWEventHelper.getPwEventHelper(this);

        // A stored 0 means no timestamp yet. The value written is backdated by one full period: at
        // now = T it stores T − 43,200,000, so now minus the stored time already equals
        // INTERSTITIAL_TIME_PERIOD.
        long adTimer = prefs.getLong(AD_INTERSTITIAL_TIMER, 0);
        if (adTimer == 0) {
            // start interstitial time
            adTimer = System.currentTimeMillis() - INTERSTITIAL_TIME_PERIOD;
            prefs.edit().putLong(AD_INTERSTITIAL_TIMER, adTimer).commit();
        }
        // Runs 60 s with 10 s ticks; onTick is empty and only onFinish matters. CountDownTimer
        // delivers its callbacks on the looper of the thread that created it, here the main
        // thread.
        CountDownTimer minuteCountDown = 
                new CountDownTimer(60 * 1000, 10000) {
            @Override
            public void onFinish() {
                PWApplication.MINUTE_TIMER_FINISHED = true;
            }

            @Override
            public void onTick(long millisUntilFinished) {
            }
        };
        minuteCountDown.start();

		siteCat = new AppMeasurement(this);
		siteCat.trackingServer = "metrics.example";
		
		siteCat.prop10 = getString(R.string.site_cat_prop10);
    }


    /**
     * Refills the same list object in place, so anyone holding navList sees the change. Order is
     * four reader entries, an optional Conferences entry, then About; event and topic center items
     * are appended afterwards by getNavList.
     */
    public void resetNavList() {
        navList.clear();
        navList.add(new PWLeftNavigationItem(R.drawable.reader_latest_news_icon, "Latest News", PACKAGE_NAME, "PWNewsActivity"));
        navList.add(new PWLeftNavigationItem(R.drawable.reader_mostviewed_icon, "Most Viewed", PACKAGE_NAME, "PWMostViewedActivity"));
        navList.add(new PWLeftNavigationItem(R.drawable.reader_saved_icon, "Saved Articles", PACKAGE_NAME, "PWSavedActivity"));
        navList.add(new PWLeftNavigationItem(R.drawable.reader_videos_icon, "Videos", PACKAGE_NAME, "PWVideosActivity"));
        // Conferences is shown when at least one event exists, except in event-first mode with
        // exactly one: eventFirst true with 1 event hides it, with 2 shows it, and eventFirst
        // false with 1 shows it.
        if (availableEvents != null && (!availableEvents.isEmpty() && !(eventFirst && availableEvents.size() == 1) )) {
            navList.add(new PWLeftNavigationItem(R.drawable.reader_events_icon, "Conferences", PACKAGE_NAME, "PWDownloadEventContentActivity"));
        }
        navList.add(new PWLeftNavigationItem(R.drawable.reader_about_icon, "About", PACKAGE_NAME, "PWAboutActivity"));       
    }

    /**
     * Clears and rebuilds enabledEvents by matching stored event names against availableEvents, so
     * a stored name with no available event is dropped, as is an event enabled through enableEvent
     * that is not in availableEvents.
     */
    private void updateEnabledEvents() {
        enabledEvents.clear();
        HashSet<String> eEvents;
        // The branch must match the one used when writing in enableEvent, since the two storage
        // forms use different preference keys.
        if(PWUiUtils.atLeastHoneycomb()){        
             eEvents = (HashSet<String>) prefs.getStringSet(getString(R.string.enabled_events), new HashSet<String>());
        } else {
             eEvents = getStringSetPref(this, getString(R.string.json_enabled_events));
        }

        for(PWEvent event : availableEvents){
            if(eEvents.contains(event.getEventString())){
                enabledEvents.add(event);
            }
        }
    }
    
    public void onTerminate() {
        super.onTerminate();
    }
        
    



    public ArrayList<PWEvent> getAvailableEvents(){
        return availableEvents;
    }
    
    /**
     * Equality is PWEvent.equals, so when an equal event is already listed the new object is
     * ignored and the earlier instance stays.
     */
    public void addAvailableEvent(PWEvent newEvent){
        if(!availableEvents.contains(newEvent)){
            availableEvents.add(newEvent);
        }
    }
    

    /**
     * Adds the event's name to the stored set and to the in-memory set; it does not check that the
     * event is in availableEvents.
     */
    public void enableEvent(PWEvent event){
        HashSet<String> eEvents;
        if(PWUiUtils.atLeastHoneycomb()){        
             // copy, since the set returned by getStringSet must not be modified
             eEvents = new HashSet<String>(prefs.getStringSet(getString(R.string.enabled_events), new HashSet<String>()));
        } else {
             // getStringSetPref builds a new set on every call, so it can be added to directly,
             // unlike the getStringSet result above.
             eEvents = getStringSetPref(this, getString(R.string.json_enabled_events));
        }

        eEvents.add(event.getEventString());
        if(PWUiUtils.atLeastHoneycomb()) {
            prefs.edit().putStringSet(getString(R.string.enabled_events), eEvents).commit();
        } else {
            PWApplication.setStringArrayPref(this, getString(R.string.json_enabled_events), eEvents);
        }

        // Added after the commit; the next updateEnabledEvents keeps it only if an equal event is
        // in availableEvents.
        enabledEvents.add(event);
    }
    

	public ArrayList<PWArticle> getCatOneArticleList() {
		return catOneArticleList;
	}

	public void setCatOneArticleList(ArrayList<PWArticle> catOneArticleList) {
		this.catOneArticleList = catOneArticleList;
	}

	public ArrayList<PWArticle> getNewsArticleList() {
		return newsArticleList;
	}

	public void setNewsArticleList(ArrayList<PWArticle> newsArticleList) {
		this.newsArticleList = newsArticleList;
	}

	public ArrayList<PWArticle> getViewedArticleList() {
		return viewedArticleList;
	}

	public void setViewedArticleList(ArrayList<PWArticle> viewedArticleList) {
		this.viewedArticleList = viewedArticleList;
	}

	public PWEvent getLaunchEvent() {
		return launchEvent;
	}

	public void setLaunchEvent(PWEvent launchEvent) {
		this.launchEvent = launchEvent;
	}

	/**
	 * Returns null for an event string that was never passed to setVideosList.
	 */
	public ArrayList<PWVideo> getVideosList(String eventString) {
		return videosList.get(eventString);
	}

	public void setVideosList(ArrayList<PWVideo> videosList, String eventString) {
		this.videosList.put(eventString, videosList);
	}

    public AppMeasurement getSiteCat() {
        return siteCat;
    }

    public ArrayList<String> getEventDaysIndex() {
        return eventDaysIndex;
    }

    public void setEventDaysIndex(ArrayList<String> eventDaysIndex) {
        this.eventDaysIndex = eventDaysIndex;
    }

    public String getCurrentEventFloorPlanPath() {
        return currentEventFloorPlanPath;
    }

    public void setCurrentEventFloorPlanPath(String currentEventFloorPlanPath) {
        this.currentEventFloorPlanPath = currentEventFloorPlanPath;
    }

    /**
     * Rebuilds the whole menu on every call: fixed items, then one item per enabled event not
     * already present by PWLeftNavigationItem.equals, then topic centers. It reloads preferences
     * and opens the config database each time, so the I/O runs on the caller's thread. Event items
     * follow HashSet iteration order, not a fixed order.
     */
    public ArrayList<PWLeftNavigationItem> getNavList() {
    	resetNavList();
        updateEnabledEvents();
    	for(PWEvent event : enabledEvents) {
            PWLeftNavigationItem item = new PWLeftNavigationItem(event, eventHelper, PACKAGE_NAME, "PWInterstitialActivity");
            if(!navList.contains(item)){
                navList.add(item);
            }
    	}

        ArrayList<PWTopicCenter> topicCenters =  getTopicCentersFromConfig();
        addTopicCentersToNavigation(topicCenters);
    	
        return navList;
    }
    
    /**
     * Each topic center becomes a menu item with an icon loaded from assets; an IOException, such
     * as a missing icon file, is logged and skips only that topic center.
     */
    public void addTopicCentersToNavigation(ArrayList<PWTopicCenter> topicCenters){

        AssetManager am = getAssets();
        for (PWTopicCenter topicCenter : topicCenters) {
            try {
                String iconFileName = topicCenter.getIconFileName();
                // The folder comes from the screen_size string resource; for example a value
                // "hdpi" with icon "tc.png" opens images/hdpi/tc.png.
                String resolution = getString(R.string.screen_size);
                InputStream icon = am.open("images/" +resolution+"/" + iconFileName);
                PWLeftNavigationItem navItem = new PWLeftNavigationItem( 
                        Drawable.createFromStream(icon, "icon"),
                        topicCenter.getTcName(),
                        "com.fendavan.activities.PWTopicCenterActivity",
                        PACKAGE_NAME, topicCenter);
                // Drawable.createFromStream has finished decoding by this point, so the stream can
                // be closed before the item is added.
                icon.close();
                if (!navList.contains(navItem)) {
                    navList.add(navItem);
                }
            } catch (IOException ioe) {
                Log.d(TAG, "IOException from getting Drawable from Assets" + ioe.getMessage());
            } 
        }
    }
    
    public void setNavList(ArrayList<PWLeftNavigationItem> navList) {
		this.navList = navList;
	}

    public ArrayList<PWTweet> getTweets() {
        return tweets;
    }

    public void setTweets(ArrayList<PWTweet> tweets) {
        this.tweets = tweets;
    }

    /**
     * True only when an active network exists and reports connected; getActiveNetworkInfo returns
     * null when there is no active network.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        return false;
    }
    
    /**
     * Checks the WiFi network specifically, whether or not it is the active one.
     */
    public boolean isWifiOn() {
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (mWifi != null && mWifi.isConnected()) {
            return true;
        }
        return false;
    }
    
    
    /**
     * Read-only, with the locale collator setup skipped. The path comes from the
     * "configDatabasePath" preference, and the caller owns the returned database and must close
     * it, as getTopicCentersFromConfig does.
     */
    public SQLiteDatabase openConfigDatabase() {
        return SQLiteDatabase.openDatabase(prefs.getString("configDatabasePath", ""), null, SQLiteDatabase.NO_LOCALIZED_COLLATORS
                | SQLiteDatabase.OPEN_READONLY);
    }
    
    /**
     * Reads the key/value pairs of the config database into a hash map that can be queried later
     */
    public HashMap<String, String> getConfig(){
        
        HashMap<String, String> config = new HashMap<String, String>();
        SQLiteDatabase configDatabase;
        Cursor configCursor;
        // Columns are read by position below, so the keyvalue table's column order matters.
        String configValuesQuery = "SELECT * FROM keyvalue;";

        configDatabase = SQLiteDatabase.openDatabase(prefs.getString("configDatabasePath", ""), null, SQLiteDatabase.NO_LOCALIZED_COLLATORS
                | SQLiteDatabase.OPEN_READONLY);

        configCursor = configDatabase.rawQuery(configValuesQuery, null);

        if(configCursor.moveToFirst()) {
        
            while(configCursor.isAfterLast() == false) {
                
                // Column 1 is taken as key and column 2 as value. Every "~" in a value becomes the
                // app's files directory, so "~/events/a.db" becomes "<filesDir>/events/a.db". A
                // later row with the same key overwrites an earlier one.
                config.put(configCursor.getString(1), configCursor.getString(2).replaceAll("~", getFilesDir().getPath()));
                
                // move(1) advances one row, the same as moveToNext; the loop ends once the cursor
                // passes the last row.
                configCursor.move(1);
            }
        }
        configCursor.close();
        configDatabase.close();
        
        return config;
    }
    
    /**
     * Indexes the list as it was last built, so it matches positions only after getNavList or
     * resetNavList; an out-of-range index throws IndexOutOfBoundsException.
     */
    public PWLeftNavigationItem getNavItem(int i) {
		return navList.get(i);
	}
    
    
    public ArrayList<PWTopicCenter> getTopicCentersFromConfig() {
        ArrayList<PWTopicCenter> topicCenters = new ArrayList<PWTopicCenter>();
        SQLiteDatabase configDatabase = openConfigDatabase();
        Cursor tcCursor;

        // Checking sqlite_master first lets a config database without a topiccenters table yield
        // an empty list rather than a query error.
        String doesTableExistQuery = "SELECT name FROM sqlite_master WHERE type='table' AND name='topiccenters'";
        Cursor dteCursor = configDatabase.rawQuery(doesTableExistQuery, null);
        Log.d(TAG, "dteCursor size: " + dteCursor.getCount());
        // check if topiccenters table exists
        if(dteCursor.getCount() > 0) {
            String topicCentersQuery = "SELECT * FROM topiccenters";
            tcCursor = configDatabase.rawQuery(topicCentersQuery, null);

            if (tcCursor.moveToFirst()) {
                
                while(tcCursor.isAfterLast() == false) {
                    // Each PWTopicCenter is built from the cursor's current row together with the
                    // files directory path.
                    PWTopicCenter tc = new PWTopicCenter(getFilesDir().getPath(), tcCursor);
                    topicCenters.add(tc);
                    tcCursor.moveToNext();
                }
            }
            tcCursor.close();
        }
        dteCursor.close();
        configDatabase.close();
        return topicCenters;
    }
    
    /**
     * Stores the set as one JSON array string, for example {"A","B"} as ["A","B"] in HashSet
     * order.
     */
    public static void setStringArrayPref(Context context, String key, HashSet<String> values) {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_FILENAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        JSONArray jsonArray = new JSONArray();
        for (String s : values) {
        	jsonArray.put(s);
        }
        // An empty set writes null, which SharedPreferences treats as removing the key, so
        // getStringSetPref later returns an empty set.
        if (!values.isEmpty()) {
        	editor.putString(key, jsonArray.toString());
        } else {
        	editor.putString(key, null);
        }
        editor.commit();
    }
    
    /**
     * Always returns a new mutable set. A missing key gives an empty set, and malformed JSON is
     * logged and also gives an empty set; duplicate array entries collapse into one.
     */
    public static HashSet<String> getStringSetPref(Context context, String key) {
    	SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_FILENAME, MODE_PRIVATE);
    	String json = prefs.getString(key, null);
        HashSet<String> values = new HashSet<String>();
    	if (json != null) {
    		try {
    			JSONArray jsonArray = new JSONArray(json);
    			for (int i=0;i<jsonArray.length();i++) {
    				// optString turns a non-string element, such as the number 5, into its string
    				// form "5".
    				String value = jsonArray.optString(i);
    				values.add(value);
    			}
    		} catch (JSONException e) {
    			Log.e(TAG,"JSONException reading json string array from preferences");
    		}
    	}
    	return values;
    }

    /**
     * Marks every available event equal to the given one as current, so a later version comparison
     * sees no pending update.
     */
    public void eventUpdated(PWEvent event){
    	// set current version as latest version
    	for(PWEvent pwEvent : availableEvents) {
    		if(pwEvent.equals(event)) {
    			pwEvent.setContentVersion(pwEvent.getLatestContentVersion());
    		}
    	}
    }
    
    /**
     * Resets the content version to 0, the same value setUpEvents uses when no version is stored.
     */
    public void eventDeleted(PWEvent event){
    	for(PWEvent pwEvent : availableEvents) {
    		if(pwEvent.equals(event)) {
    			pwEvent.setContentVersion(0);
    		}
    	}
    }
    
    /**
     * Shows a notification whose tap opens PWDownloadEventContentActivity for the event, with
     * PWEventHomeActivity's parent chain as the back stack, and optionally also shows a toast with
     * the same text.
     */
    public static void sendNotification(Context context, PWEvent event, String textMessage, boolean showToast){

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.app_icon))
                .setSmallIcon(R.drawable.event_about_icon)
                .setContentTitle(event.getEventString())
                .setContentText(textMessage);
        
        Intent resultIntent = new Intent(context, PWDownloadEventContentActivity.class);
        resultIntent.putExtra(EVENT, event);
        
        TaskStackBuilder stackBuilder = TaskStackBuilder.from(context);
        // Adds the back stack for the Intent (but not the Intent itself)
        stackBuilder.addParentStack(PWEventHomeActivity.class);
        
        // Adds the Intent that starts the Activity to the top of the stack
        stackBuilder.addNextIntent(resultIntent);
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                    0,
                    PendingIntent.FLAG_UPDATE_CURRENT
                );
        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager mNotificationManager =
            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Every call uses notification id 1, so each notification replaces the previous one. With
        // request code 0 and FLAG_UPDATE_CURRENT, the pending intent's extras are updated to the
        // latest event.
        mNotificationManager.notify(1, mBuilder.build());
        if(showToast){
            Toast.makeText(context, textMessage, Toast.LENGTH_SHORT).show();
        }
        
    }


    /**
     * For each event named in config it builds a PWEvent with its folder, content pack URL, two
     * database paths and image URL, registers it on pwApp, sets its versions and re-enables it if
     * stored as enabled.
     */
    public void setUpEvents(PWApplication pwApp, HashMap<String, String> config, PWFileUtility fileUtility, String eventPath) {


        String eventsStrings = config.get("available-events");

        String events[] = {};
        // A missing or empty "available-events" value leaves the array empty, so the loop does
        // nothing. split does not trim, so "A, B" yields "A" and " B".
        if(eventsStrings != null && !eventsStrings.isEmpty()){
            events = eventsStrings.split(",");
        }

        HashSet<String> eEvents;
        if(PWUiUtils.atLeastHoneycomb()){        
             eEvents = (HashSet<String>) prefs.getStringSet(getString(R.string.enabled_events), new HashSet<String>());
        } else {
             eEvents = getStringSetPref(getApplicationContext(), getString(R.string.json_enabled_events));
        }

        PWEventHelper eventHelper= PWEventHelper.getPwEventHelper(getApplicationContext());

        for(String event : events){
            
            String eventFolders = getString(R.string.pw_events_folder) + event + "/";
            String finalEventPath = eventPath + eventFolders;
            // The image URL is assembled from the helper's config version and id for this event
            // name.
            String imageBasePath = "http://events.example/data/events/v" + eventHelper.getEventConfigVersion(event) + "/" + eventHelper.getEventId(event) + "/images/iphone/";

            PWEvent newEvent = new PWEvent(getApplicationContext(), event, finalEventPath,
                    config.get(event + "-content-pack-url"),
                    finalEventPath + event.toLowerCase() + "_event_schedule.db",
                    finalEventPath + event.toLowerCase() + "_special_events.db",
                    imageBasePath
                    );

            pwApp.addAvailableEvent(newEvent);
            // The listed event gets the content version the config publishes and the one the
            // services stored on the device; isUpdated compares the two.
            PWEvent listed = pwApp.getAvailableEvents().get(pwApp.getAvailableEvents().indexOf(newEvent));
            // A missing key gives 0; a value that is not an integer throws NumberFormatException
            // out of this method.
            listed.setLatestContentVersion(Integer.parseInt(config.containsKey(event + "-content-version") ? config.get(event + "-content-version") : "0"));
            listed.setContentVersion(prefs.getInt(listed.getVersionString(this), 0));
            // Re-enabling writes back a name already in the stored set, so the stored contents
            // stay the same while enabledEvents gains the event.
            if(eEvents.contains(newEvent.getEventString())){
                pwApp.enableEvent(newEvent);
            }
            // Reassigned on every pass from the same key, so it ends with that value; parseBoolean
            // yields false for a missing value or anything other than "true" in any case.
            eventFirst =  Boolean.parseBoolean(config.get("event-first"));
            String launchEventString = config.get("launch-event");
            // The match with "launch-event" ignores case; if several events match, the last one
            // processed becomes the launch event.
            if (eventFirst && newEvent.getEventString().equalsIgnoreCase(launchEventString)) {
                this.setLaunchEvent(newEvent);
            }
        }        
        
    }
   
}
