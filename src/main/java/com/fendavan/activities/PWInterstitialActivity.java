/*
 * Shows a timed interstitial ad before the event home screen while a service downloads the event's
 * contents. onStart starts EventDownloaderService, schedules a one-second TimerTask and runs
 * LoadAdAsync. The task opens PWEventHomeActivity either after the ad duration once adLoaded is
 * true, or after TIMEOUT when no ad loads. LoadAdAsync first shows the ad HTML cached in shared
 * preferences under "interstitialAdString", then fetches, caches and shows a fresh copy. adLoaded
 * is the state shared between the ad task's UI-thread callbacks and the timer thread.
 */
package com.fendavan.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.fendavan.PWApplication;
import com.fendavan.data.PWEvent;
import com.fendavan.rew.R;
import com.fendavan.services.EventDownloaderService;
import com.fendavan.utils.PWEventHelper;
import com.fendavan.utils.PWUiUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class PWInterstitialActivity extends Activity {
	private final static String TAG="PWInterstitialActivity";
	
	// necessary vars
	protected PWEvent event;
	protected PWEventHelper eventHelper;
	protected HashMap<String, String> config;
	protected long configTime;
	protected long startConfigTimer;
	protected long stopConfigTimer;
    private SharedPreferences prefs;
    /**
     * Timer delay and period in milliseconds; the timer task also adds this to its elapsed count
     * on each tick.
     */
    protected static long INTERVAL = 1000;
    /**
     * Milliseconds to wait with no ad loaded before moving on, which is ten one-second ticks.
     */
    protected static long TIMEOUT = 10000;

	protected WebView webView;
	private PWApplication pwApp;
	private SQLiteDatabase configDB;
	/**
	 * Written on the main thread by LoadAdAsync and read on the timer thread; once true, TIMEOUT
	 * no longer applies and the duration count begins.
	 */
	protected boolean adLoaded;
	private Timer timer;
	
	//duration
	private static long duration = 3000;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// get intent data
		event = getIntent().getParcelableExtra("event");
		
		// fetch event helper
		eventHelper = PWEventHelper.getPwEventHelper(getApplicationContext());
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.pw_interstitial_screen);
		
		pwApp = (PWApplication) getApplication();
		prefs = getSharedPreferences("PWNewsReaderPrefs", Context.MODE_PRIVATE);
		
		// Only honeycomb tablets get an unspecified orientation and, when in portrait, the
		// interstitial header image; other devices keep the layout's defaults.
		if(PWUiUtils.isHoneycombTablet(getApplicationContext())) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			// check orientation
			int orientation = getResources().getConfiguration().orientation;
			if(orientation == Configuration.ORIENTATION_PORTRAIT) {
				 // set appropriate header
				 ImageView header = (ImageView) findViewById(R.id.header_logo_view);
				 header.setImageResource(R.drawable.interstitial);
			}
		}
	}

	@Override		
    protected void onStart() {
		super.onStart();
		
		// run service to download event contents
		Intent eds = new Intent(getApplicationContext(), EventDownloaderService.class);
		eds.putExtra("event", event);
		// The download is started on the application context, so it runs as a service apart from
		// this short-lived screen.
		getApplicationContext().startService(eds);
		
		config = pwApp.getConfig();

		// The config value is in seconds: "3" gives 3000 ms. Without a value the 3-second default
		// stays; a non-numeric value makes parseLong throw NumberFormatException.
		if (config.get("interstitial-delay") != null) {
			duration = Long.parseLong(config.get("interstitial-delay")) * 1000;
		}
		
		// Runs on the Timer's own thread. With the default 3000 ms and a cached ad that set
		// adLoaded before the first tick, adDuration reaches 3000 on the third tick and home opens
		// after about 3 s; with no ad ever, elapsed reaches 10000 on the tenth tick.
		TimerTask task = new TimerTask() {
			long elapsed=0;
			long adDuration=0;
			public void run() {
				elapsed += INTERVAL;
				try {
					if(elapsed >= TIMEOUT && !adLoaded) {
						// launch event home activity
    			        Intent intent = new Intent(PWInterstitialActivity.this, PWEventHomeActivity.class);
    			        intent.putExtra("event", event);
    			        startActivity(intent);
    			        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						// cancel stops only this task; the Timer itself is cancelled in onStop
						// once the home screen covers this one.
						cancel();
					} else if (adLoaded) {
						// Only ticks seen with adLoaded true are counted, so an ad that loads late
						// still gets the full duration; the 1000 matches INTERVAL.
						adDuration += 1000;
						if(adDuration >= duration) {
							// launch event home activity
	    			        Intent intent = new Intent(PWInterstitialActivity.this, PWEventHomeActivity.class);
	    			        intent.putExtra("event", event);
	    			        startActivity(intent);
	    			        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	    			        cancel();
						}
					}
				} catch (Error e) {
					Log.d(TAG, "INTERSTITIAL-TEST, " + e);
				}
			}
		};
		
		timer = new Timer();
	    // The first tick runs one INTERVAL after scheduling, then one every INTERVAL.
	    timer.scheduleAtFixedRate(task, INTERVAL, INTERVAL);
   
		/* Load interstitial ad */
        String interstitialAdUrl = config.get("interstitial-advertisement");
        
        // The general ad URL is saved for LoadAdAsync to read back as its fallback, and a missing
        // config value stores null. commit writes synchronously, so the value is in place before
        // the task starts.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("interstitialAdUrl", interstitialAdUrl);
        editor.commit();
        // No URLs are passed; the task takes its address from prefs and config.
        new LoadAdAsync().execute(new URL[] {});
	}

	@Override
	protected void onRestart(){
		super.onRestart();
		
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		
	}
	
	@Override
	protected void onPause(){
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		// Finishing on stop keeps this screen out of the back stack once the home screen covers
		// it; its timer stops with it, so a screen left early opens no home screen later.
		timer.cancel();
		finish();
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Two-stage display: onPreExecute shows any cached ad at once, doInBackground downloads and
	 * caches the current ad, and onPostExecute shows the new copy.
	 */
	private class LoadAdAsync extends AsyncTask<URL, Integer, Boolean> {
        private final static String TAG = "PWInterstitialActivity#loadAdAsync";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            webView = (WebView) findViewById(R.id.interstitial_ad);
            webView.clearCache(false);
            webView.clearView();

            // show previously cached ad from shared prefs, if any
            String adString = prefs.getString("interstitialAdString", "");
            adLoaded = false;
            // A cached string containing "empty.gif" counts as no ad, so adLoaded stays false and
            // the timeout path remains in force.
            if(adString != null && adString.length() > 0 && !adString.contains("empty.gif")) {
                webView.loadDataWithBaseURL(null, adString, "text/html", "utf-8", null);
                webView.setVisibility(View.VISIBLE);
                adLoaded=true;
            }
        }

        @Override
        protected Boolean doInBackground(URL... urls) {
        	
            if(pwApp.isOnline()) {
                InputStream in = null;
                try {
                    // get interstitial ad url
                    prefs = getSharedPreferences("PWNewsReaderPrefs", Context.MODE_PRIVATE);
                    String url = prefs.getString("interstitialAdUrl", null);
                   
                    // if config is set then get device specific ad url's
                    if(config != null && !config.isEmpty()) {
                    	if(PWUiUtils.isHoneycombTablet(getApplicationContext())) {
                    		url = config.get("interstitial-advertisement-tablet");
                    	} else {
                    		url = config.get("interstitial-advertisement-phone");
                    	}
                    } 
                    
                    // if url is still null then set it to the default ad url
                    if(url == null) {
                    	url = getResources().getString(R.string.splash_ad_default);
                    }
                    
                    // retrieve ad html & store it
                    URL urlObj = new URL(url);
                    in = urlObj.openStream();
                    BufferedReader br = new BufferedReader(new InputStreamReader(in));
                    StringBuilder adStringBuilder = new StringBuilder();
                    String inputLine = null;
                    // Lines are joined without separators, so the stored HTML loses its line
                    // breaks.
                    while((inputLine = br.readLine()) != null) {
                        adStringBuilder.append(inputLine);
                    }
                    SharedPreferences.Editor editor = prefs.edit();
                    // The fetched body is stored wrapped in center tags, ready for the next
                    // launch's onPreExecute to display as is.
                    editor.putString("interstitialAdString", "<center>" + adStringBuilder.toString() + "</center>");
                    editor.commit();
                    in.close();
                    // True only when the whole body was read and stored; each failure is logged
                    // and falls through to false.
                    return true;
                } catch (MalformedURLException e) {
                    Log.e(TAG, "MalformedURLException: ",e);
                } catch (IOException e) {
                    Log.e(TAG, "IOException: ", e);
                } finally {
                    if(in != null) {
                        try{
                            in.close();
                        } catch (IOException e) {
                            Log.e(TAG, e.getMessage());
                        }
                    }
                }
            }
            // Reached when offline or after a logged failure; any cached ad shown in onPreExecute
            // then stays on screen.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean fetched) {
            super.onPostExecute(fetched);

            if(fetched) {
                webView = (WebView) findViewById(R.id.interstitial_ad);
                webView.clearCache(false);
                webView.clearView();
                // retrieve ad from shared prefs
                String adString = prefs.getString("interstitialAdString", "");
                if(!adString.contains("empty.gif")) {
                    webView.loadDataWithBaseURL(null, adString, "text/html", "utf-8", null);
                    webView.setVisibility(View.VISIBLE);
                    webView.bringToFront();
                }
                // Set even when the fetched ad contains "empty.gif" and is not shown, so the
                // screen then leaves after duration rather than TIMEOUT.
                adLoaded=true;
            }
        }
    }
	
}
