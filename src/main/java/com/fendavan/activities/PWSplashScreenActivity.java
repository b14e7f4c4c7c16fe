package com.fendavan.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.parse.Parse;
import com.parse.ParseAnalytics;
import com.parse.ParseInstallation;
import com.parse.PushService;
import com.fendavan.PWApplication;
import com.fendavan.custom.webviewclients.PWVideoAdWebViewClient;
import com.fendavan.data.PWEvent;
import com.fendavan.data.PWTopicCenter;
import com.fendavan.rew.R;
import com.fendavan.services.EventDownloaderService;
import com.fendavan.utils.PWConfigUtil;
import com.fendavan.utils.PWFileUtility;
import com.fendavan.utils.PWUiUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class PWSplashScreenActivity extends FragmentActivity
{
    private static final String TAG = "PWSplashScreenActivity";
    protected HashMap<String,String> config;
    private SharedPreferences prefs;
    private PWApplication pwApp;
    private SQLiteDatabase configDB;
    protected WebView webView;
 
    //for time test
    protected static long INTERVAL= 1000;  //1 second
    protected static long TIMEOUT = 10000; //10 seconds
    protected long startConfigTimer;
    protected long stopConfigTimer;
    protected long configTime;  //holds the time the config file download process takes
	protected boolean adLoaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.pw_splash_screen);
        pwApp = (PWApplication)getApplication();
        prefs = getSharedPreferences("PWNewsReaderPrefs", MODE_PRIVATE);

		// A missing key counts as the first run: it records the launch date and starts
		// numberOfLaunches at 1.
		boolean firstRun = prefs.getBoolean("firstRun", true);

		ImageView splashView = (ImageView) findViewById(R.id.header_logo_view);
		// Only Honeycomb tablets follow the device orientation for the splash image. Other devices
		// always show the portrait image.
		if (PWUiUtils.isHoneycombTablet(getApplicationContext())){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	        int orientation = getResources().getConfiguration().orientation;
			if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				splashView.setImageResource(R.drawable.splash_portrait);
	        } else {
				splashView.setImageResource(R.drawable.splash_landscape);
	        }
		} else {
			splashView.setImageResource(R.drawable.splash_portrait);
		}		
		
		SharedPreferences.Editor editor = prefs.edit();
		if (firstRun) {
			editor.putBoolean("firstRun", false);
			editor.putInt("numberOfLaunches", 1);
			editor.putLong("firstLaunchDate", System.currentTimeMillis());
			editor.commit();
		} else {
			// The count grows on every onCreate, not only on cold starts.
			int numberOfLaunches = prefs.getInt("numberOfLaunches", 1);
			numberOfLaunches++;
			editor.putInt("numberOfLaunches", numberOfLaunches);
			editor.commit();
		}
		
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Both tasks start on every onStart. The config map is only filled in
        // UpdateConfiguration.onPostExecute, on the main thread, so LoadAdAsync may see an empty
        // map.
        UpdateConfiguration updateConfiguration = new PWSplashScreenActivity.UpdateConfiguration();
        updateConfiguration.execute();
		LoadAdAsync ad = new PWSplashScreenActivity.LoadAdAsync();
		ad.execute();

    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause(){
        super.onPause();
    }

    @Override
    protected void onStop(){
        super.onStop();

        // UpdateConfiguration closes configDB itself, so this only matters if the activity stops
        // while the database is still open.
        if (configDB != null && configDB.isOpen()) {
            configDB.close();
        }
        // Finishing on stop removes the splash from the back stack, so leaving the app and coming
        // back never shows it again; the timer launches the next screen separately.
        finish();
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();

    }

    private class LoadAdAsync extends AsyncTask<URL, Integer, Boolean> {

        private final static String TAG = "PWSplashScreenActivity#loadAdAsync";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
			adLoaded = false;
        }

        @Override
        protected Boolean doInBackground(URL... params) {
            Log.d(TAG, "doInBackground");
            boolean execOk = false;
            InputStream in = null;

            if (pwApp.isOnline()) {
                try {
                    String splashAdString;
                    URL splashAdURL;

    				prefs = getSharedPreferences("PWNewsReaderPrefs", MODE_PRIVATE);
    				String url = prefs.getString("splashAdUrl", null);
    				// The saved splashAdUrl takes priority over the config. It is written by
    				// UpdateConfiguration, so a URL from the config is usually first used on the
    				// next launch.
    				if (url == null) {
    					// url does not exist in preferences. Check in the config file which contains the url
    					// The lock keeps this read apart from the main thread filling the map.
    					synchronized (PWSplashScreenActivity.this) {
    					if (config != null && !config.isEmpty()) {
    						url = config.get("splash-advertisement");
    					}
    					}
    				}
    				
    				// Falls back to the bundled default ad when neither the preferences nor a
    				// filled config map supply a URL.
    				if (url == null) {
    					// this is the url for the default placeholder ad
                        url = getResources().getString(R.string.splash_ad_default);
    				}

                    splashAdURL = new URL(url);
                    in = splashAdURL.openStream();
                    BufferedReader br = new BufferedReader(new InputStreamReader(in));
                    StringBuilder adContent = new StringBuilder();
                    String line;

                    while ((line = br.readLine()) != null) {
                        adContent.append(line);
                    }

                    // Save the returned ad html code.
                    splashAdString = adContent.toString();
                    Log.d(TAG, "SPLASH AD new adstring" + splashAdString);

                    // is this a video ad?
                    if (splashAdString.contains("callback://videoended")) {
                        PWApplication.SPLASH_AD_IS_VIDEO = true;
                    }
                    
                    SharedPreferences.Editor editor = prefs.edit();
                    // The stored HTML is wrapped in center tags, so readers of splashAdString get
                    // the wrapped form.
                    editor.putString("splashAdString",  "<center>" + splashAdString + "</center>");
                    editor.commit();
                    
                    in.close();
                    execOk = true;
                } catch (MalformedURLException mue) {
                    Log.e(TAG, "MalformedURLException: ", mue);
                } catch (IOException ioe) {
                    Log.e(TAG, "IOException: ", ioe);
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException ioe) {
                            Log.e(TAG, ioe.getMessage());
                        }
                    }
                }
            }

            return execOk;
        }

        @Override
        protected void onPostExecute(Boolean adSaved) {
            Log.d(TAG, "onPostExecute: " + adSaved);
            super.onPostExecute(adSaved);

            // True only when the ad HTML was fetched and saved during this run. Otherwise adLoaded
            // stays false and the timer waits out TIMEOUT.
            if (adSaved == true) {

                webView = (WebView)findViewById(R.id.splashad);
                webView.clearCache(false);
                webView.clearView();

                //load the ad html saved in the preferences
                String splashAdString = prefs.getString("splashAdString", "");
                Log.d(TAG, "SPLASH AD :" + splashAdString);
				
                Log.d(TAG, "SPLASH AD setting up webview for video ad.");
                WebSettings settings = webView.getSettings();
				settings.setJavaScriptEnabled(true);
				settings.setJavaScriptCanOpenWindowsAutomatically(true);
				settings.setPluginState(WebSettings.PluginState.ON);
                // A fully transparent background lets the splash image show behind the ad.
                webView.setBackgroundColor(Color.TRANSPARENT);
					
				webView.setWebViewClient(new PWVideoAdWebViewClient());
				webView.setWebChromeClient(new WebChromeClient());
				
				// An ad containing empty.gif is not displayed, but adLoaded is still set, so the
				// timer still holds the splash for the full duration.
				if (!splashAdString.contains("empty.gif")) {
					webView.loadDataWithBaseURL(null, splashAdString, "text/html", "utf-8", null);
					webView.setVisibility(View.VISIBLE);
					webView.bringToFront();
				}
				
				adLoaded = true;
            }
        }
    }


/*****************************************************************************************
 * Download configuration values and loads into global map.
 *
 *****************************************************************************************/ 
	private class UpdateConfiguration extends AsyncTask<URL, Integer, Boolean>
	{
		private final static String TAG = "PWSplashScreenActivity.UpdateConfiguration";
		private boolean needsUpdate;
		private ProgressDialog pd;
		private PWFileUtility fileUtility;
		private PWApplication pwApp;
		private File configFile;
		private SharedPreferences prefs;
		private PWConfigUtil configUtil;
		private long duration;
		private String eventPath;
		private boolean eventFirst = false;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			try {
			    startConfigTimer = System.currentTimeMillis();// get system time when config download process starts
			    
				pwApp = (PWApplication)getApplication();
				fileUtility = PWFileUtility.getPwFileUtility(PWSplashScreenActivity.this);
                prefs = getSharedPreferences("PWNewsReaderPrefs", MODE_PRIVATE);
                // A fresh map is created on every run, so stale values from an earlier start are
                // dropped.
                config = new HashMap<String, String>();
                configUtil = new PWConfigUtil(getApplicationContext(), pwApp);
                duration = 3000; // default to 3 seconds
                eventPath = PWSplashScreenActivity.this.getFilesDir().getPath();

                boolean mExternalStorageAvailable = false;
                boolean mExternalStorageWriteable = false;
                String state = Environment.getExternalStorageState();

                if (Environment.MEDIA_MOUNTED.equals(state)) {
                    // Can read and write the media
                    mExternalStorageAvailable = mExternalStorageWriteable = true;
                } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
                    // Can only read the media
                    mExternalStorageAvailable = true;
                    mExternalStorageWriteable = false;
                } else {
                    // Can't read or write
                    mExternalStorageAvailable = mExternalStorageWriteable = false;
                }

                // Event files go to the app's external directory only when the media is mounted
                // read-write. Otherwise they stay in the internal files directory.
                if (mExternalStorageAvailable == true && mExternalStorageWriteable == true) {
                    File sdcard = getExternalFilesDir(null);
                    eventPath = sdcard.getAbsolutePath();
                }

			} catch (Exception e) {
				Log.e(TAG, "EXCEPTION: " + e);
			}
		}

		@Override
		protected Boolean doInBackground(URL ... params) {
            try {
					
					// set up
					SharedPreferences.Editor editor = prefs.edit();;

                    String configVersionUrl = getResources().getString(R.string.brand_config_ver_url);

                    // check for latest configuration version number
					needsUpdate = !configUtil.isAtLatestVersion(configVersionUrl);
					Log.d(TAG, "CONFIGCHECK - " + String.valueOf(needsUpdate));
					 
					// download updated configuration file only if there is one available
					if (pwApp.isOnline() && needsUpdate == true) {
						 String brandConfigUrl = getResources().getString(R.string.brand_config_url);
						 configFile = configUtil.downloadConfig(new URL(brandConfigUrl) );
					} else {
						// use whatever you have in local storage
						configFile = new File(pwApp.getFilesDir() + "/" + getString(R.string.local_config_file_name) );
						if (!configFile.exists() ) {
						    configFile = fileUtility.readRawResourceIntoFile("config.db", R.raw.config);
						}
					}
					 
					if (configFile.exists() ) {
						// save config database location and latest version number
						editor.putString("configDatabasePath", configFile.getPath());
						// Copies tempConfigVersion into currentConfigVersion, or "not found" when
						// that key is absent.
						editor.putString("currentConfigVersion", prefs.getString("tempConfigVersion", "not found"));
						editor.commit();
					}
				} catch(MalformedURLException mue) {
					Log.e(TAG, "PWCONFIG - Malformed URL for brand binary", mue);
					return false;
				} 
			return true;
		}
	
		@Override
		protected void onPostExecute(Boolean aBoolean) {
			super.onPostExecute(aBoolean);
            Log.d(TAG, "ONPOSTEXECUTE - running post execute... adding events.");
			Cursor configCursor = null;
			
            //store the finishing time of the config file download process
			stopConfigTimer = System.currentTimeMillis();

            // get the whole time to download config in millisec
            configTime = stopConfigTimer - startConfigTimer;

			try {
			    // get all config data from config.db into config HashMap
	            configDB = SQLiteDatabase.openDatabase(prefs.getString("configDatabasePath", configFile.getPath()), null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
	            String selectAllQuery = "SELECT * FROM keyvalue;";
  
	        	configCursor = configDB.rawQuery(selectAllQuery, null);
 
	            synchronized (PWSplashScreenActivity.this) {
	            if (configCursor.moveToFirst()) {
                    do {
                        // Column 1 is the key and column 2 the value. Every "~" in a value becomes
                        // the internal files path, for example "~/img" becomes filesDir + "/img".
                        config.put(configCursor.getString(1), configCursor.getString(2).replaceAll("~", getFilesDir().getPath()));
                    } while (configCursor.move(1));
	            }
	            }

	            configCursor.close();
			} catch (Exception e) {
                Log.e(TAG, "Exception: " + e.getMessage());
			} finally {
                if (configCursor != null && configCursor.isClosed() == false) {
	                configCursor.close();
	            }
                // check to see if the configDB variable is there and closes it no matter what
                if (configDB != null && configDB.isOpen()) {
	            	configDB.close();
	            }
			}


            // get the duration of the splash screen in milliseconds, the value in the config is in seconds
            // Without a splashdelay value the 3-second default stays.
            if (config.get("splashdelay") != null) {
                duration = Long.parseLong(config.get("splashdelay")) * 1000;
            }
            
            // set up event
            // set up the event directory, no slash needed after eventPath
            SharedPreferences.Editor editor = prefs.edit();
            // Not saved here; the commit at the end of this block writes event_path together with
            // splashAdUrl.
            editor.putString("event_path", eventPath);        
            pwApp.setUpEvents(pwApp, config, fileUtility, eventPath);

            // A missing event-first key leaves eventFirst false, and the reader launches instead.
            if (config.get("event-first") != null) {
            	eventFirst = Boolean.parseBoolean(config.get("event-first").trim());
            }

            // get the current event based on device or config
            PWEvent launchEvent = pwApp.getLaunchEvent();

            // if the launch event is there and it is supposed to go first
            if (eventFirst && launchEvent != null) {
            	// check if event is already downloaded
            	if (launchEvent.isDownloaded() == false) {
                	Intent eventDownloader = new Intent(getApplicationContext(), EventDownloaderService.class);
                	eventDownloader.putExtra("event", launchEvent);
                	getApplicationContext().startService(eventDownloader);
            	} else {
            		// event is already downloaded. so refresh it
                	Intent eventDownloader = new Intent(getApplicationContext(), EventDownloaderService.class);
                	eventDownloader.putExtra("event", launchEvent);
                	getApplicationContext().startService(eventDownloader);
            	}
            }

            //now from the config get the topic centers and set up the navigation side
            ArrayList<PWTopicCenter> topicCenters = new ArrayList<PWTopicCenter>();
            topicCenters = pwApp.getTopicCentersFromConfig();
            if (topicCenters != null ) {
            	
            	//add topic centers. this will set the treesort correctly and set the initial nav array
            	pwApp.addTopicCentersToNavigation(topicCenters);
            }
            
			// get the splash ad
			String splashAdUrl = config.get("splash-advertisement");
			editor.putString("splashAdUrl", splashAdUrl);
			editor.commit();

			// timer to show ad for 'duration' seconds but then stop showing it
			final Timer timer = new Timer();
			final TimerTask task = new TimerTask() {
                long elapsed;
				long adDuration;
				
				@Override
				public void run() {
                    Log.d(TAG, "run - " + elapsed / 1000 + " seconds elapsed");
                    // Each tick adds INTERVAL, so elapsed counts whole seconds since the timer
                    // started; the first tick already reads 1000.
                    elapsed += INTERVAL;
                    try {
                        boolean timesup = false;

                        if(PWApplication.SPLASH_AD_IS_VIDEO){

                            // Video rule: once TIMEOUT has passed and the video has ended,
                            // adDuration grows by one second per tick. With duration 3000, the
                            // earliest exit is at elapsed 12000.
                            if(elapsed >= TIMEOUT && PWApplication.VIDEO_AD_ENDED){ //10 seconds passed AND video has ended

                    			Log.d(TAG, "SPLASH AD VIDEO AD ENDED: adduration:" + adDuration);
                    			adDuration += 1000;
                            	if (adDuration >= duration) {
                            		// at least 'duration' seconds passed this time for the video ad
                            		timesup = true;
                                    Log.d(TAG, "SPLASH AD video done, launching:");
                            	}
                    		}
                            else if (elapsed >= TIMEOUT + duration && PWApplication.VIDEO_AD_ENDED == false) { // only wait another 'duration' seconds if the video is not ended

                				// time out for the video to play    
            					timesup = true;
                                Log.d(TAG, "SPLASH AD:  Video won't play.");

            				}
                        }
                        else {
				
                            // Static rule: if no ad has loaded after TIMEOUT (10 s), move on. Once
                            // one loads, count duration from that tick. An ad loaded by the 3 s
                            // tick with duration 3000 exits at about 5 s.
                            if (elapsed >= TIMEOUT && adLoaded == false) { // i.e 10 seconds passed this time for the static ad
        					
        					// time out for the ad to load
        					timesup = true;
                            Log.d(TAG, "SPLASH AD not loaded timeout:");
        
        				} else if (adLoaded == true) {
        					
        					adDuration += 1000;
        					
        					if (adDuration >= duration) {
        						// at least 'duration' seconds passed this time for the static image ad
                                Log.d(TAG, "SPLASH AD ad displayed and shown for " + TIMEOUT/1000 + " seconds:");
        						timesup = true;
        					}
        				}
                    }

                    //we're done waiting either for the video to play or the static image to show for time up.
                    if (timesup) {
                        // Resets the shared video flags so the next splash starts with the
                        // static-ad rules.
                        PWApplication.SPLASH_AD_IS_VIDEO = false;
                        PWApplication.VIDEO_AD_ENDED = false;

	                    if (eventFirst && launchEvent != null) {
	                    	// after the splash delay, start the event home activity
	                    	Intent activityLauncher = new Intent(PWSplashScreenActivity.this, PWEventHomeActivity.class);
	                    	activityLauncher.putExtra("event", launchEvent);
	                    	startActivity(activityLauncher);
	                        Log.d(TAG, "cancelling TimerTask for eventFirst");
                            // Cancelling the timer ends its thread and starts the next activity only once.
                            timer.cancel();
	                    } else {
	                    	// after the splash delay, launch the reader
	                        Intent activityLauncher = new Intent(PWSplashScreenActivity.this, PWNewsActivity.class);
	                    	startActivity(activityLauncher);
	                        Log.d(TAG, "cancelling TimerTask for readerFirst");
                            timer.cancel();
						}
                    }
                } catch (Error e) {
                    Log.d(TAG, "SPLASH-TEST, " + e);
                }
				} // end run method
			};

            // Fixed-rate ticks every INTERVAL, with the first tick after one INTERVAL.
            timer.scheduleAtFixedRate(task, INTERVAL, INTERVAL);

   			//initialize parse
   			String pa_appid = config.get("parse-app-id");
   			String pa_ckey = config.get("parse-client-key");
   			String pa_channel = config.get("parse-event-channel");
   			
   			// Parse is set up only when the app id, client key and channel are all present and
   			// non-empty.
   			if (pa_appid != null && !pa_appid.isEmpty() && pa_ckey != null && !pa_ckey.isEmpty() && pa_channel != null && !pa_channel.isEmpty() ) {
   				Parse.initialize(getApplicationContext(), pa_appid, pa_ckey);
   				PushService.subscribe(getApplicationContext(), pa_channel, PWSplashScreenActivity.class);
   				ParseInstallation.getCurrentInstallation().saveInBackground();
   				ParseAnalytics.trackAppOpened(getIntent());
   			}
		}
	}

}
