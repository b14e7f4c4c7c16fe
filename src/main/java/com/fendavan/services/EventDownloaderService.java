/*
 * Installs an event's downloadable content and floorplans, then broadcasts that the event is
 * ready. onHandleIntent takes a PWEvent from the intent and downloads its per-event SQLite config
 * database. It reads the binaries_with_diff rows into records and marks the event enabled. It
 * copies the bundled schedule and special-event databases. Each record then goes to the event-data
 * or floorplan handler, which asks PWBinaryDiffUtil about the stored version and, when
 * processResponse returns true, downloads the full zip, unpacks it and stores the response
 * version. Installed versions live in "PWNewsReaderPrefs" under keys built from the event string,
 * shared with EventUpdateService, which also calls the static booth-count method.
 */
package com.fendavan.services;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.fendavan.PWApplication;
import com.fendavan.data.PWEvent;
import com.fendavan.data.PWEventConfigRecord;
import com.fendavan.rew.R;
import com.fendavan.utils.PWBinaryDiffUtil;
import com.fendavan.utils.PWConfigUtil;
import com.fendavan.utils.PWEventHelper;
import com.fendavan.utils.PWFileUtility;
import com.fendavan.utils.PWUiUtils;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class EventDownloaderService extends IntentService {
	
	public static final String TAG = "EventDownloaderService";
			
	/**
	 * Broadcast action sent by publishResults; EVENT names the PWEvent extra both in the incoming
	 * intent and in the broadcast.
	 */
	public static final String NOTIFICATION = "com.fendavan.rew.PWAPP_EVENT_DOWNLOAD_COMPLETE";
	public static final String UPDATE = "update";
	public static final String VERSION = "version";
	public static final String EVENT = "event";
	public static final String RESULT = "result";
	public static final String URL = "url";
	/**
	 * The inner query counts booth rows per event and company; the outer query keeps only
	 * companies with more than one booth. updateExhibitorBoothCounts groups consecutive rows by
	 * event_id, so rows of one event must arrive together.
	 */
	private static final String EXHIBITOR_BOOTH_COUNTS_QUERY = "SELECT event_id, company_id, boothCount FROM (SELECT event_id, company_id, count(booth) as boothCount FROM company_booth GROUP BY event_id, company_id) WHERE boothCount > 1";
	 
	/**
	 * Per-intent state, reassigned at the start of each onHandleIntent and read by the private
	 * helpers; IntentService handles one intent at a time on its worker thread.
	 */
	PWApplication pwApp;
	SQLiteDatabase eventConfigDB;
	File eventConfigFile;
	private SharedPreferences prefs;
	private PWBinaryDiffUtil binaryDiffUtil;
	public String eventPath;
	Cursor configCursor;
	private PWConfigUtil configUtility;
	private PWFileUtility fileUtility;
	private PWEvent event;
	private PWEventHelper eventHelper;
	
	public EventDownloaderService(String name) {
	    super(name);
	}
	
	/**
	 * Android instantiates services through a public no-argument constructor, which also fixes the
	 * worker thread name.
	 */
	public EventDownloaderService(){
		super("EventDownloaderService");
	}	
	
		
	@Override
	protected void onHandleIntent(Intent intent) {
		pwApp = (PWApplication) this.getApplication();
		prefs = getApplicationContext().getSharedPreferences("PWNewsReaderPrefs", MODE_PRIVATE);
		
		fileUtility = PWFileUtility.getPwFileUtility(this.getApplicationContext());
		binaryDiffUtil = PWBinaryDiffUtil.getPwBinaryDiffUtil(this.getApplicationContext());
		configUtility = new PWConfigUtil(this.getApplicationContext(), pwApp);
			
		// Get PWEvent from Intent
		event = intent.getExtras().getParcelable(EVENT);
		eventHelper = PWEventHelper.getPwEventHelper(getApplicationContext());
			
    	eventPath = event.getContentPath();

		ArrayList<PWEventConfigRecord> configRecords = new ArrayList<PWEventConfigRecord>(5);
		
		// If the config cannot be fetched, configRecords stays empty, yet the enabled list, booth
		// counts and a RESULT_OK broadcast still happen.
		if (downloadEventConfig()){
				
			try{
				eventConfigDB = SQLiteDatabase.openDatabase(eventConfigFile.getPath(), null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
				
    			configCursor = eventConfigDB.rawQuery("select type, name, url, filename from binaries_with_diff;", null);
    			// On an empty result moveToFirst leaves isAfterLast true, so the loop body never
    			// runs.
    			configCursor.moveToFirst();
	  			
    			while (!configCursor.isAfterLast()){
					
    				PWEventConfigRecord configRecord = new PWEventConfigRecord(configCursor);
    				configRecords.add(configRecord);	  
    				
    				assert((configRecord.getType().equals(getString(R.string.eventdata_record_type)) ||
    						configRecord.getType().equals(getString(R.string.floorplan_record_type))));
						
    				configCursor.moveToNext();
    			}
			}
			catch (Exception ex){ 
				// An exception ends reading early but keeps the records already added, so they are
				// still processed below.
				Log.e(TAG, "Exception: " + ex.getMessage());
			}
    		finally {
    			// The finally block closes the cursor and database whether reading succeeded or
    			// failed.
    			if ((configCursor != null) && !configCursor.isClosed()){
    				configCursor.close();
    			}
    			
    			if ((eventConfigDB != null) && eventConfigDB.isOpen()){
    				eventConfigDB.close();
    			}
    		}
		}
		
		// Add event to enabled list and update event schedule and special event DBs
		updateSpecialAndScheduledEvents();
		
		// Only a type equal to the event_data string is event data; any other type, whatever its
		// value, takes the floorplan path.
		String configTypeEventData = getString(R.string.event_data);
			
		for (PWEventConfigRecord aRecord : configRecords){

			int option = aRecord.getType().equals(configTypeEventData) ? R.string.event_data : R.string.event_floorplan;
				
			switch (option) {
			case R.string.event_data:
				processEventConfigRecord(aRecord, option);
				break;
				
			case R.string.event_floorplan:
				processFloorplanConfigRecord(aRecord, option);
				break;					
			}	
		}
		assert(event.isDownloaded()) : "Event failed to download";
		
		// Update House Exhibitor Booth Counts
		updateExhibitorBoothCounts(event, this.eventHelper);
		 
		// Publish the results
		publishResults(event, Activity.RESULT_OK, false);
	}
	
	
	private void processEventConfigRecord(final PWEventConfigRecord aRecord, final int option){
		
		// If there is no current version, set version to 0
		if(!event.isContentDownloaded()){
			// Without installed content the version is forced to "0", so checkVersion is asked as
			// if nothing were installed.
			prefs.edit().putString(event.getEventString() + "_event_data_version", "0").commit();
		}
		Log.d(TAG, "------ CURRENTVERSION: " + prefs.getString(event.getEventString() + "_event_data_version", "Not Defined"));
		 // Binary diff processing
		String diffResponse = binaryDiffUtil.checkVersion(aRecord.getDiffUrl(), getString(R.string.appkey), 
				 										    aRecord.getType(), aRecord.getName(), 
				 										    prefs.getString(event.getEventString() + "_event_data_version", "0"));
		 
		 // A null response leaves the stored version and the content as they are.
		 if(diffResponse != null){
			 if(binaryDiffUtil.processResponse(diffResponse, option, event))
			 {		
				 // An empty URL from the default makes new URL throw MalformedURLException inside
				 // downloadFullFile, which then returns false.
				 String fullFilePath = prefs.getString(event.getEventString() + "_event_data_full_url", "");
				 
				 boolean fileDownloaded = downloadFullFile(fullFilePath, option);

				if(fileDownloaded){
					// Delete existing content if existing.
					fileUtility.deleteRecursive(event.getContentPath());
					fileUtility.unzipFileToPath(event.getContentBinaryPath(), event.getContentPath());

					// The stored version advances only after unzipping; a missing response version
					// stores "".
					prefs.edit().putString(event.getEventString() + "_event_data_version", prefs.getString(event.getEventString() + "_event_data_response_version", "")).commit();
				}
			 }
		 }
		 Log.d(TAG, "------ UPDATEDVERSION: " + prefs.getString(event.getEventString() + "_event_data_version", "Not Defined"));
	}
	
	private void processFloorplanConfigRecord(final PWEventConfigRecord aRecord, final int option){
		 
		 // Each map has its own version key, suffixed with this map id.
		 String mapId = PWFileUtility.extractMapId(aRecord.getName());
		 
		 // Whether the map directory exists decides below if the version is reset to "0" and if
		 // the old directory must be deleted.
		 File floorplanFile = new File(event.getFloorPlanPath() + "maps/" + mapId + "/");
		 boolean fileExists = floorplanFile.exists();

		 // Set the correct diff version in the shared preferences
		 String eventFloorplanPrefName = event.getEventString() + "_event_floorplan_version_" + mapId;
		 
		 // If there is no current version, set version to 0
		 if(!fileExists){
			 prefs.edit().putString(eventFloorplanPrefName, "0").commit();
		 }
		 Log.d(TAG, "------ CURRENTVERSION: " + prefs.getString(eventFloorplanPrefName, "Not Defined"));
		 // Binary diff processing
		 String response = binaryDiffUtil.checkVersion(aRecord.getDiffUrl(), getString(R.string.appkey), 
				 										    aRecord.getType(), aRecord.getName(),
				 										    prefs.getString(eventFloorplanPrefName, "0"));
		 
		 if(response != null){
			 if(binaryDiffUtil.processResponse(response, option, event))
			 {		
				 // This URL key has no map id, so it holds one URL at a time for all maps.
				 String fullFilePath = prefs.getString(event.getEventString() + "_event_floorplan_full_url", "");
				 
				 boolean fileDownloaded = downloadFullFile(fullFilePath, option);

				 if(fileDownloaded){
					 	// Delete existing content if existing.
					 	if(fileExists){
				 			// Only this map's directory is deleted; the zip is then extracted into
				 			// the floorplan root.
				 			fileUtility.deleteRecursive(event.getFloorPlanPath() + "maps/" + mapId + "/");
				 		}
				 		
				 		fileUtility.unzipFileToPath(event.getFloorPlanBinaryPath(), event.getFloorPlanPath());
						// Map dimensions are recorded only after the new files are extracted.
						configUtility.setFloorplanMapDimensions(event, mapId);
						// The per-map version advances to the per-map response version, or to ""
						// when none is stored.
						prefs.edit().putString(eventFloorplanPrefName, prefs.getString(event.getEventString()+"_event_floorplan_response_version_"+mapId, "")).commit();
				 }
			 }
		 }
		Log.d(TAG, "------ UPDATEDVERSION: " + prefs.getString(eventFloorplanPrefName, "Not Defined"));
	}
	
	private void updateSpecialAndScheduledEvents(){ 
		// Add event.eventString to enabled special event list in preferences
		final HashSet<String> enabledEvents;
		// Honeycomb and later keep the enabled events as a string set; older versions keep them
		// through PWApplication's JSON helpers. Adding an event already present changes nothing,
		// as the set ignores duplicates.
		if (PWUiUtils.atLeastHoneycomb()) {
			// copy, since the set returned by getStringSet must not be modified
			enabledEvents = new HashSet<String>(prefs.getStringSet(this.getString(R.string.enabled_events), new HashSet<String>()));
		} else {
			enabledEvents = PWApplication.getStringSetPref(this, this.getString(R.string.json_enabled_events));
		}
		enabledEvents.add(event.getEventString());
		if (PWUiUtils.atLeastHoneycomb()) {
			prefs.edit().putStringSet(getString(R.string.enabled_events), enabledEvents).commit();
		} else {
			PWApplication.setStringArrayPref(this, getString(R.string.json_enabled_events), enabledEvents);
		}
		
		final int specialEventDbResource = eventHelper.getSpecialEventResource(event.getEventString()).getDatabase_resource();
		final int scheduleOfEventsDbResource = eventHelper.getScheduleOfEventsResource(event.getEventString()).getDatabase_resource();
		
		// Copies the bundled raw databases into the event's base path; an event string "ABC" gives
		// "abc_event_schedule.db" and "abc_special_events.db".
		final File eventScheduleFile = fileUtility.readRawResourceIntoPath(event.getBasePath(), event.getEventString().toLowerCase() + "_event_schedule.db", scheduleOfEventsDbResource);
		final File specialEventsFile = fileUtility.readRawResourceIntoPath(event.getBasePath(), event.getEventString().toLowerCase() + "_special_events.db", specialEventDbResource);
		
		// This runs before any config record is processed, so the event is marked updated and its
		// version key set to the latest content version even if the downloads that follow fail.
		if (eventScheduleFile.exists() && specialEventsFile.exists()){
			pwApp.eventUpdated(event);
			prefs.edit().putInt(event.getVersionString(this), event.getLatestContentVersion()).commit();
		}
		else{
			Log.e(TAG, "Error either event database or special events database was not created.");
		}
		
	}
	
	private boolean downloadFullFile(String downloadURL, int option){
		File downloadedFullFile = null;
		
		// The option picks the saved name in the base path: "<event>.zip" for event data,
		// "<event>-floorplan.zip" for floorplans.
		switch (option) {
		case R.string.event_data:
			try {
				downloadedFullFile = fileUtility.downloadFileToPath(new URL(downloadURL), event.getBasePath(), event.getEventString() + ".zip");
			} catch (MalformedURLException e) {
				Log.e(TAG, "Error in downloadFullFile: " + downloadURL + " - " + e.getMessage());
			}
			break;			
			
		case R.string.event_floorplan:
			try {
				downloadedFullFile = fileUtility.downloadFileToPath(new URL(downloadURL), event.getBasePath(), event.getEventString().concat("-floorplan.zip"));
			} catch (MalformedURLException e) {
				Log.e(TAG, "Error in downloadFullFile: " + downloadURL + " - " + e.getMessage());
			}
			break;
		}

		// False when the URL was malformed, no file came back, or the file is absent.
		return downloadedFullFile != null && downloadedFullFile.exists();
	}
	
	
	/**
	 * Saves the config database as "<event>.db" in the event's base path; a malformed download URL
	 * returns false.
	 */
	private boolean downloadEventConfig(){
		try	{
			eventConfigFile = fileUtility.downloadFileToPath(new URL(event.getDownloadURL()), event.getBasePath(), event.getEventString() + ".db");
		}
		catch (MalformedURLException e){
			Log.e(TAG, "MalformedURLException in downloadEventConfig: " + e.getMessage());
			return false;
		}
		return eventConfigFile.exists();
	}
	
		
	/**
	 * UPDATE is added only when update is true, so receivers must treat a missing UPDATE extra as
	 * false.
	 */
	private void publishResults(final PWEvent event, final int result, final boolean update) {
		Intent intent = new Intent(NOTIFICATION);
		intent.putExtra(EVENT, event);
		intent.putExtra(RESULT, result);
		if (update) {
			intent.putExtra(UPDATE, true);
		}
		sendBroadcast(intent);
	}
	
	/**
	 * Static so EventUpdateService can run it; it reads the event's content database read-only and
	 * stores one exhibitor-to-booth-count map per event through eventHelper.
	 */
	public static void updateExhibitorBoothCounts(final PWEvent event, final PWEventHelper eventHelper) {
		SQLiteDatabase contentDB = null;
		Cursor exhCursor = null;
		try{
			// Starting at 0, currentEventId means no group is open yet, so nothing is flushed
			// before the first group.
			int currentEventId = 0;
			HashMap<Integer, Integer> eventBoothCounts = null;
			contentDB = SQLiteDatabase.openDatabase(event.getDbPath(), null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			
			exhCursor = contentDB.rawQuery(EXHIBITOR_BOOTH_COUNTS_QUERY, null);
			exhCursor.moveToFirst();
		    
			while (!exhCursor.isAfterLast()){
			    
				//Process each record
				//Get current record values.
				final int eid = exhCursor.getInt(0);
				final int exhibitorId = exhCursor.getInt(1);
				final int boothCount = exhCursor.getInt(2);
				
				// With rows (7,100,2), (7,101,3), (9,100,2), event "7" gets {100=2, 101=3} when
				// the row for 9 arrives, and "9" gets {100=2} after the loop.
				if (eid != currentEventId) {
					if (currentEventId > 0) {
						//Store off the just completed currentEventId's ExhibitorBoothCounts
						eventHelper.setExhibitorBoothCounts(Integer.toString(currentEventId), eventBoothCounts);
					}
					
					//Track the new event id.
					currentEventId = eid;
					//Create a fresh transient HashMap for this event's exhibitors whose booth count was > 1.
					eventBoothCounts = new HashMap<Integer, Integer>();
				}
				
				eventBoothCounts.put(exhibitorId, Integer.valueOf(boothCount));

				exhCursor.moveToNext();
			}
			// The last group has no later row to flush it, so it is stored here; an empty result
			// stores nothing.
			if (currentEventId > 0) {
				eventHelper.setExhibitorBoothCounts(Integer.toString(currentEventId), eventBoothCounts);				
			}
		}
		catch (Exception ex){
			//if the table company_booth exists, report the exception error
			if (!ex.getMessage().startsWith("no such table:")) {
				Log.e(TAG, "Exception: " + ex.getMessage());			
			}
			else {
				Log.i(TAG, "Table company_booth not found");
			}
		}
		finally{
			//Close the cursor and the database
			if(exhCursor != null && !exhCursor.isClosed()){
				exhCursor.close();
			}
			if(contentDB != null && contentDB.isOpen()){
				contentDB.close(); 
			}
		}
	}
	
}
