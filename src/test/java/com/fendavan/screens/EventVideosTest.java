/*
 * Robolectric tests for the event videos list and its player. A video list is stored on the
 * application before the list screen opens. A tap starts the player, which is then built from the
 * started intent to check its VideoView URI and action bar title. With no videos stored, the empty
 * view replaces the list.
 */
package com.fendavan.screens;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.VideoView;

import com.fendavan.ExpoContent;
import com.fendavan.PWApplication;
import com.fendavan.activities.PWEventVideoPlayer;
import com.fendavan.activities.PWEventVideosActivity;
import com.fendavan.data.PWEvent;
import com.fendavan.data.PWVideo;
import com.fendavan.rew.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * The event reaches the list screen through the "event" extra in open.
 */
@RunWith(RobolectricTestRunner.class)
public class EventVideosTest {

	private PWEventVideosActivity open(PWEvent expo) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PWEventVideosActivity.class).putExtra("event", expo);
		return Robolectric.buildActivity(PWEventVideosActivity.class, intent).setup().get();
	}

	@Test
	public void tapPlaysTheVideoWithItsUrlAndTitle() {
		PWEvent expo = ExpoContent.setUpConfig();
		// Two videos are stored under the "EXPO" key on the application, and the list must show
		// them in insertion order.
		ArrayList<PWVideo> videos = new ArrayList<PWVideo>();
		videos.add(new PWVideo("Show floor tour", "http://localhost:18080/videos/tour.mp4"));
		videos.add(new PWVideo("Keynote highlights", "http://localhost:18080/videos/keynote.mp4"));
		((PWApplication) RuntimeEnvironment.getApplication()).setVideosList(videos, "EXPO");

		PWEventVideosActivity list = open(expo);
		ListView listView = (ListView) list.findViewById(R.id.videos_list);
		assertEquals(2, listView.getAdapter().getCount());
		// Index 1 is the second video, so the player must receive the second URL and title.
		shadowOf(listView).performItemClick(1);

		Intent started = shadowOf(list).getNextStartedActivity();
		assertEquals(PWEventVideoPlayer.class.getName(), started.getComponent().getClassName());
		PWEventVideoPlayer player = Robolectric.buildActivity(PWEventVideoPlayer.class, started).setup().get();
		// The main looper is idled after setup, so work posted while the player starts runs before
		// its URI is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("http://localhost:18080/videos/keynote.mp4",
				shadowOf((VideoView) player.findViewById(R.id.video_view)).getVideoURIString());
		assertEquals("Keynote highlights", player.getSupportActionBar().getTitle());
	}

	@Test
	public void noVideosShowsTheEmptyText() {
		// No video list is stored in this test, so the empty view must be visible and the list
		// gone.
		PWEventVideosActivity list = open(ExpoContent.setUpConfig());
		assertEquals(View.VISIBLE, list.findViewById(R.id.videos_emptyview).getVisibility());
		assertEquals(View.GONE, list.findViewById(R.id.videos_list).getVisibility());
	}
}
