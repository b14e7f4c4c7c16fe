/*
 * Brings an installed event up to date by applying binary patches rather than downloading full
 * files, then broadcasts completion. onHandleIntent downloads the event's config database and
 * reads its binaries_with_diff rows. It passes each record to processConfigRecord, which asks
 * PWBinaryDiffUtil about the stored version. When processResponse returns true, it downloads a
 * patch, applies it with OpenVCDiffWrapper to the full binary and unzips the patched file.
 * Installed versions are kept in the same preference keys EventDownloaderService writes.
 * Afterwards it recomputes booth counts with EventDownloaderService's static method and re-copies
 * the bundled schedule and special-event databases. Unlike the download path, it leaves the
 * enabled-events list untouched.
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
import com.fendavan.utils.OpenVCDiffWrapper;
import com.fendavan.utils.PWBinaryDiffUtil;
import com.fendavan.utils.PWEventHelper;
import com.fendavan.utils.PWFileUtility;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class EventUpdateService extends IntentService {

	public static final String TAG = "EventUpdateService";

	/**
	 * A separate action from EventDownloaderService, so receivers can tell an update from a first
	 * download.
	 */
	public static final String NOTIFICATION = "com.fendavan.rew.PWAPP_EVENT_UPDATE_COMPLETE";
	public static final String UPDATE = "update";
	public static final String VERSION = "version";
	public static final String EVENT = "event";
	public static final String RESULT = "result";
	public static final String URL = "url";

	/**
	 * Per-intent state set at the start of onHandleIntent and read by the private helpers.
	 */
	PWApplication pwApp;
	SQLiteDatabase eventConfigDB;
	File eventConfigFile;
	private SharedPreferences prefs;
	private PWBinaryDiffUtil binaryDiffUtil;
	public String eventPath;
	Cursor configCursor;
	private PWFileUtility fileUtility;
	private PWEvent event;
	private PWEventHelper eventHelper;

	public EventUpdateService(String name) {
		super(name);
	}

	/**
	 * Android instantiates services through this public no-argument constructor.
	 */
	public EventUpdateService(){
		super("EventUpdateService");
	}	


	@Override
	protected void onHandleIntent(Intent intent) {
		pwApp = (PWApplication) this.getApplication();
		prefs = getApplicationContext().getSharedPreferences("PWNewsReaderPrefs", MODE_PRIVATE);

		fileUtility = PWFileUtility.getPwFileUtility(this.getApplicationContext());
		binaryDiffUtil = PWBinaryDiffUtil.getPwBinaryDiffUtil(this.getApplicationContext());

		// Get PWEvent from Intent
		event = intent.getExtras().getParcelable(EVENT);
		eventHelper = PWEventHelper.getPwEventHelper(getApplicationContext());

		Log.d(TAG, "EventUpdateService started handling intent.."+event.getEventString());
		eventPath = event.getContentPath();

		ArrayList<PWEventConfigRecord> configRecords = new ArrayList<PWEventConfigRecord>(5);

		// A failed config download leaves configRecords empty; booth counts, bundled databases and
		// the RESULT_OK broadcast still follow.
		if (downloadEventConfig()){

			try{
				eventConfigDB = SQLiteDatabase.openDatabase(eventConfigFile.getPath(), null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);

				configCursor = eventConfigDB.rawQuery("select type, name, url, filename from binaries_with_diff;", null);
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
				Log.e(TAG, "Exception: " + ex.getMessage());
			}
			finally {
				if ((configCursor != null) && !configCursor.isClosed()){
					configCursor.close();
				}

				if ((eventConfigDB != null) && eventConfigDB.isOpen()){
					eventConfigDB.close();
				}
			}
		}

		String configTypeEventData = getString(R.string.event_data);

		for (PWEventConfigRecord aRecord : configRecords){

			// Only the event_data type string selects event data; every other type is treated as a
			// floorplan.
			int option = aRecord.getType().equals(configTypeEventData) ? R.string.event_data : R.string.event_floorplan;

			processConfigRecord(aRecord, option);
		}

		// Runs after every record has been processed.
		EventDownloaderService.updateExhibitorBoothCounts(event, eventHelper);
		updateSpecialAndScheduledEvents();
		publishResults(event, Activity.RESULT_OK);
	}

	/**
	 * Update special and scheduled events. 
	 */
	private void updateSpecialAndScheduledEvents(){

		// Unlike the downloader's version, this neither checks that the copied files exist nor
		// changes the enabled list or stored versions.
		final int specialEventDbResource = eventHelper.getSpecialEventResource(event.getEventString()).getDatabase_resource();
		final int scheduleOfEventsDbResource = eventHelper.getScheduleOfEventsResource(event.getEventString()).getDatabase_resource();

		fileUtility.readRawResourceIntoPath(event.getBasePath(), event.getEventString().toLowerCase() + "_event_schedule.db", scheduleOfEventsDbResource);
		fileUtility.readRawResourceIntoPath(event.getBasePath(), event.getEventString().toLowerCase() + "_special_events.db", specialEventDbResource);
	}

	private void processConfigRecord(final PWEventConfigRecord aRecord, final int option){
		String response = null;
		String mapId = null;

		// A null record does nothing.
		if (aRecord != null) {

			switch (option) {

			case R.string.event_data:		

				// Binary diff processing
				response = binaryDiffUtil.checkVersion(aRecord.getDiffUrl(), getString(R.string.appkey), 
						aRecord.getType(), aRecord.getName(), 
						prefs.getString(event.getEventString() + "_event_data_version", "0"));

				break;			

			case R.string.event_floorplan:
				// mapId is set only for floorplans; the event data path never reads it.
				mapId = PWFileUtility.extractMapId(aRecord.getName());

				// Binary diff processing
				response = binaryDiffUtil.checkVersion(aRecord.getDiffUrl(), getString(R.string.appkey), 
						aRecord.getType(), aRecord.getName(), 
						prefs.getString(event.getEventString() + "_event_floorplan_version_" + mapId, "0"));
				break;
			}

			// A null response, or processResponse returning false, leaves content and versions
			// unchanged.
			if(response != null){
				if(binaryDiffUtil.processResponse(response, option, event))
				{		
					// The patch URL key is the event string plus a constant chosen by option; the
					// floorplan key has no map id.
					String patchFilePath = prefs.getString(event.getEventString() + (option == R.string.event_data ? PWApplication._EVENT_DATA_PATCH_URL : PWApplication._EVENT_FLOORPLAN_PATCH_URL), "");

					// An empty patch URL skips the record without downloading anything.
					if(!patchFilePath.isEmpty()){

						boolean filePatched = false;
						boolean fileDownloaded = downloadPatchFile(patchFilePath, option);

						if(fileDownloaded){
							switch (option) {
							case R.string.event_data:
								// Patches the installed full binary into the content patched path;
								// applyPatchFile also stores the new version on success.
								filePatched = applyPatchFile(event.getContentPatchPath(), event.getContentBinaryPath(), option, null);

								if(filePatched){

									// Extracted content is replaced only after a successful patch,
									// so a failed patch keeps the current content.
									fileUtility.deleteRecursive(event.getContentPath());
									fileUtility.unzipFileToPath(event.getContentPatchedPath(), event.getContentPath());
									// An empty response version keeps the previous stored version, as in applyPatchFile.
									if(prefs.getString(event.getEventString() + "_event_data_response_version", "").length() > 0){
										prefs.edit().putString(event.getEventString() + "_event_data_version", prefs.getString(event.getEventString() + "_event_data_response_version", "")).commit();
									}
									// The patched content is the version the config publishes, as after a download.
									prefs.edit().putInt(event.getVersionString(this), event.getLatestContentVersion()).commit();
									// Only event data updates notify the application; floorplan
									// patches do not.
									pwApp.eventUpdated(event);
								}
								break;			

							case R.string.event_floorplan:
								filePatched = applyPatchFile(event.getFloorPlanPatchPath(), event.getFloorPlanBinaryPath(), option, mapId);

								if(filePatched){

									// The patched floorplan zip is extracted over the existing
									// floorplan path without deleting the map directory first.
									fileUtility.unzipFileToPath(event.getFloorPlanPatchedPath(), event.getFloorPlanPath());
									if(prefs.getString(event.getEventString() + "_event_floorplan_response_version_" + mapId, "").length() > 0){
										prefs.edit().putString(event.getEventString() + "_event_floorplan_version_" + mapId, prefs.getString(event.getEventString() + "_event_floorplan_response_version_" + mapId, "")).commit();
									}
								}
								break;
							}
						}
					}

				}
			}
		}
	}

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

	private boolean applyPatchFile(String patchFilePath, String fullBinaryFilePath, int option, String mapId){
		boolean filePatched = false;
		File patchedFile = null;

		// The option picks the patched output path; any other option leaves patchedFile null and
		// the patch is skipped.
		switch (option) {
		case R.string.event_data:		
			patchedFile = new File(event.getContentPatchedPath());
			break;
		case R.string.event_floorplan:
			patchedFile = new File(event.getFloorPlanPatchedPath());
			break;
		}

		OpenVCDiffWrapper vcDiff = new OpenVCDiffWrapper();

		File patchFile = new File(patchFilePath);
		File binaryFile = new File(fullBinaryFilePath);

		// Both the patch and the base binary must exist; otherwise the result is false and no
		// version changes.
		if(patchFile.exists() && binaryFile.exists() && patchedFile != null){
			// Arguments go in the order base binary, patch, output.
			filePatched = vcDiff.applyPatch(binaryFile.getAbsolutePath(), patchFile.getAbsolutePath(), patchedFile.getAbsolutePath());
		}

		// Versions move only after a successful patch, and an empty response version keeps the
		// previous value.
		if(filePatched){

			String newVersion = "";

			switch (option) {
			case R.string.event_data:

				newVersion = prefs.getString(event.getEventString() + "_event_data_response_version", "");
				if(newVersion.length() > 0){
					prefs.edit().putString(event.getEventString() + "_event_data_version", newVersion).commit();
				}
				break;
			case R.string.event_floorplan:

				newVersion = prefs.getString(event.getEventString() + "_event_floorplan_response_version_" + mapId, "");
				if(newVersion.length() > 0){
					prefs.edit().putString(event.getEventString() + "_event_floorplan_version_" + mapId, newVersion).commit();
				}
				break;
			}

		}

		return filePatched;
	}

	/**
	 * Event "E" saves the patch as "E.patch" for event data or "E-floorplan.patch" for floorplans. A
	 * malformed URL returns false.
	 */
	private boolean downloadPatchFile(String downloadURL, int option){
		File downloadedPatchFile = null;

		switch (option) {
		case R.string.event_data:
			try {
				downloadedPatchFile = fileUtility.downloadFileToPath(new URL(downloadURL), event.getBasePath(), event.getEventString() + ".patch");
			} catch (MalformedURLException e) {
				Log.e(TAG, "Error in downloadPatchFile: " + e.getMessage());
			}
			break;			

		case R.string.event_floorplan:
			try {
				downloadedPatchFile = fileUtility.downloadFileToPath(new URL(downloadURL), event.getBasePath(), event.getEventString().concat("-floorplan.patch"));
			} catch (MalformedURLException e) {
				Log.e(TAG, "Error in downloadPatchFile: " + e.getMessage());
			}
			break;
		}

		// False on a malformed URL, a null download result or a missing file.
		return downloadedPatchFile != null && downloadedPatchFile.exists();
	}

	/**
	 * The broadcast carries only EVENT and RESULT; this service never sets UPDATE.
	 */
	private void publishResults(final PWEvent event, final int result) {
		Intent intent = new Intent(NOTIFICATION);
		intent.putExtra(EVENT, event);
		intent.putExtra(RESULT, result);
		sendBroadcast(intent);
	}
}
