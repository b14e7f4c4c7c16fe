/*
 * Plays one video from the URL in the "videourl" extra in a VideoView with standard media
 * controls. The "videotitle" extra becomes the action bar title, and the "event" extra chooses the
 * action bar background. Any options item, including the home button, closes the player and opens
 * PWEventVideosActivity for the same event. A Flurry session opens in setUpFlurry and ends in
 * onStop.
 */
package com.fendavan.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.flurry.android.FlurryAgent;
import com.omniture.AppMeasurement;
import com.fendavan.custom.PWSherlockActivity;
import com.fendavan.data.PWEvent;
import com.fendavan.rew.R;
import com.fendavan.utils.PWEventHelper;

import java.util.HashMap;
import java.util.Map;

public class PWEventVideoPlayer extends PWSherlockActivity {
	private static final String TAG = "PWEventVideoPlayer";
	private PWEventHelper eventHelper;
	private PWEvent event;
	private String videoUrl;
	private String videoTitle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// Extras are read before the superclass call; setUpActionBar and the analytics hooks need
		// videoTitle and event.
		videoUrl = getIntent().getStringExtra("videourl");
		videoTitle = getIntent().getStringExtra("videotitle");
		event = getIntent().getParcelableExtra("event");
		eventHelper = PWEventHelper.getPwEventHelper(getApplicationContext());
	
		super.onCreate(savedInstanceState, R.layout.pw_video_player);

	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		
		// Every menu item leads here, whatever its id: the player finishes and the event's video
		// list opens in its place.
		Intent intent = new Intent(this,PWEventVideosActivity.class);
		intent.putExtra("event", event);
		finish();
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

		return true;
	}


	@Override
	protected void onStart() {
		super.onStart();
	
		View videoView = findViewById(R.id.video_view);
		// Posting to the view defers setup until the view is in the layout; because this runs on
		// every onStart, returning to the screen restarts the video from the start.
		videoView.post(new Runnable()
		{

			@Override
			public void run() {
				VideoView vid = (VideoView) findViewById(R.id.video_view);

				vid.setVideoURI(Uri.parse(videoUrl));


				// A new controller is attached on each start, so its controls act on this
				// VideoView.
				MediaController media = new MediaController(PWEventVideoPlayer.this);
				vid.setMediaController(media);
				vid.start();

			}
			
		});
		
	
		
		
		
	}

	@Override
	protected void onResume() {
		
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Closes the Flurry session opened in setUpFlurry.
		FlurryAgent.onEndSession(this);
		
	}
	
	@Override
	public void setUpDesign(Context context) {
		
		
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

	}

	@Override
	public void setUpActionBar() {
		ActionBar ab = getSupportActionBar();
		ab.setDisplayUseLogoEnabled(false);
		ab.setIcon(android.R.color.transparent); //removes application icon from the actionbar
		ab.setDisplayShowTitleEnabled(true);
		ab.setHomeButtonEnabled(true);
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setTitle(videoTitle);
		// The background drawable is picked by the event's string, so the event extra must be
		// present.
		ab.setBackgroundDrawable(getResources().getDrawable(eventHelper.getActionbarBackground(event.getEventString())));
		
	}

	@Override
	public void setUpSlidingMenu() {
		//no sliding menu on this class
		
	}

	@Override
	public void setUpNavList() {
		//has no navigation
		
	}

	
	@Override
	public void setUpSiteCatalyst() {
		AppMeasurement siteCatalyst = this.pwApp.getSiteCat();
		siteCatalyst.account = this.config.get("sitecat-account");
		// For example, with an app name of "News" and a title of "Intro", the page name is "News
		// Android Video - Intro".
		siteCatalyst.pageName=getString(R.string.app_name)+" Android Video - " + videoTitle;
		siteCatalyst.track();
		
	}
	
	@Override
	public void setUpFlurry(HashMap<String, String> config){

		FlurryAgent.setLogEnabled(true); 
		FlurryAgent.setLogEvents(true); 
		String flurryKey = config.get("flurryAppKey");
		FlurryAgent.onStartSession(this, flurryKey);
		try
		{
			FlurryAgent.onPageView();
			Map<String,String> videoParams = new HashMap<String,String>();
			// The title goes into the Flurry event parameters, so each "Video" event records which
			// video was played.
			videoParams.put("video title", videoTitle);
			FlurryAgent.logEvent("Video", videoParams);
		}
		catch(Exception e)
		{
			Log.e(TAG, "Flurry Exception: ", e);
		}
		
		
	}
	
	

}
