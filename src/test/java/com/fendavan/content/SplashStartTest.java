/*
 * Runs the real splash screen and the interstitial under Robolectric and checks which screen each
 * opens next. The splash tests publish version 1, sometimes mark the config as current and edit
 * the local config db beforehand. They then poll in real time with waitForNextActivity until the
 * splash starts an activity. The interstitial test changes two pieces of static state, an
 * AsyncTask executor and a timeout, and restores both in finally.
 */
package com.fendavan.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;

import com.fendavan.ExpoContent;
import com.fendavan.PWApplication;
import com.fendavan.activities.PWEventHomeActivity;
import com.fendavan.activities.PWInterstitialActivity;
import com.fendavan.activities.PWNewsActivity;
import com.fendavan.activities.PWSplashScreenActivity;
import com.fendavan.data.PWEvent;
import com.fendavan.rew.R;
import com.fendavan.services.EventDownloaderService;
import com.fendavan.utils.PWFileUtility;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class SplashStartTest {

	private final PWApplication app = (PWApplication) RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = app.getSharedPreferences("PWNewsReaderPrefs", Context.MODE_PRIVATE);

	@After
	public void tearDown() {
		ExpoContent.stop();
	}

	@Test
	public void firstStartLoadsConfigShowsAdAndOpensReader() throws Exception {
		ExpoContent.server().publish(1);
		PWSplashScreenActivity splash = Robolectric.buildActivity(PWSplashScreenActivity.class).setup().get();
		// The splash works on other threads and a timer, so its next screen has to be awaited
		// rather than read at once.
		Intent next = waitForNextActivity(splash);

		assertEquals(PWNewsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(View.VISIBLE, splash.findViewById(R.id.splashad).getVisibility());
		assertEquals("1", prefs.getString("currentConfigVersion", null));
		// A first start leaves the config in the files dir as config.db and records its version.
		assertEquals(new File(app.getFilesDir(), "config.db").getPath(), prefs.getString("configDatabasePath", null));
		assertEquals("EXPO", app.getAvailableEvents().get(0).getEventString());
	}

	@Test
	public void eventFirstOpensEventHomeAndStartsItsDownload() throws Exception {
		ExpoContent.server().publish(1);
		// config already at the published version: the local copy is used, here with event-first
		prefs.edit().putString("currentConfigVersion", "1").commit();
		// Writes the bundled config to files/config.db, so the edit below changes the copy the
		// splash uses.
		File config = PWFileUtility.getPwFileUtility(app).readRawResourceIntoFile("config.db", R.raw.config);
		SQLiteDatabase db = SQLiteDatabase.openDatabase(config.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		// Sets event-first to "true" in the keyvalue table.
		db.execSQL("UPDATE keyvalue SET value = ? WHERE key = ?", new Object[] { "true", "event-first" });
		db.close();

		PWSplashScreenActivity splash = Robolectric.buildActivity(PWSplashScreenActivity.class).setup().get();
		Intent next = waitForNextActivity(splash);

		assertEquals(PWEventHomeActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("EXPO", ((PWEvent) next.getParcelableExtra("event")).getEventString());
		// The splash also starts EXPO's download itself, carrying the same event as the home
		// screen.
		Intent download = shadowOf(app).getNextStartedService();
		assertEquals(EventDownloaderService.class.getName(), download.getComponent().getClassName());
		assertEquals("EXPO", ((PWEvent) download.getParcelableExtra("event")).getEventString());
	}

	@Test
	public void withoutSplashDelayTheSplashKeepsItsDefaultAndOpensReader() throws Exception {
		ExpoContent.server().publish(1);
		prefs.edit().putString("currentConfigVersion", "1").commit();
		File config = PWFileUtility.getPwFileUtility(app).readRawResourceIntoFile("config.db", R.raw.config);
		SQLiteDatabase db = SQLiteDatabase.openDatabase(config.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		// Even with the splashdelay key gone, the splash must still reach the news reader.
		db.execSQL("DELETE FROM keyvalue WHERE key = ?", new Object[] { "splashdelay" });
		db.close();

		PWSplashScreenActivity splash = Robolectric.buildActivity(PWSplashScreenActivity.class).setup().get();
		assertEquals(PWNewsActivity.class.getName(), waitForNextActivity(splash).getComponent().getClassName());
	}

	@Test
	public void interstitialOpensEventHomeUnlessLeftBefore() throws Exception {
		PWEvent expo = ExpoContent.install();
		// AsyncTasks started from here on are queued on a paused executor that this test never
		// runs, so only the timer decides what opens.
		ShadowPausedAsyncTask.overrideExecutor(new PausedExecutorService());
		// TIMEOUT is a private static field, read and set by reflection; its value is kept so that
		// finally can put it back.
		Field timeout = PWInterstitialActivity.class.getDeclaredField("TIMEOUT");
		timeout.setAccessible(true);
		Object tenSeconds = timeout.get(null);
		// no ad loads here, so the home opens on the first one-second tick
		timeout.set(null, 1000L);
		try {
			Intent intent = new Intent(app, PWInterstitialActivity.class).putExtra("event", expo);
			// This instance is created, then paused and stopped, like a screen the user left
			// before its timer fired.
			PWInterstitialActivity left = Robolectric.buildActivity(PWInterstitialActivity.class, intent).setup().pause().stop().get();
			PWInterstitialActivity shown = Robolectric.buildActivity(PWInterstitialActivity.class, intent).setup().get();
			// Real time passes so the one-second timer is due, and the idle then runs it.
			Thread.sleep(1500);
			shadowOf(Looper.getMainLooper()).idle();
			// the shown one opens the home once; the one left opens nothing
			assertEquals(PWEventHomeActivity.class.getName(), shadowOf(shown).getNextStartedActivity().getComponent().getClassName());
			assertNull(shadowOf(left).getNextStartedActivity());
		} finally {
			// Restoring both static overrides keeps other tests in the same JVM from seeing a 1 s
			// timeout or paused tasks.
			timeout.set(null, tenSeconds);
			ShadowPausedAsyncTask.overrideExecutor(null);
		}
	}

	/** Lets the splash's tasks and timer run in real time until it starts the next screen. */
	private static Intent waitForNextActivity(PWSplashScreenActivity splash) throws InterruptedException {
		Intent next = null;
		// Polls up to 200 times at 100 ms, about 20 s of real time, idling the main looper each
		// time so work posted from background threads runs. The first started activity ends the
		// wait.
		for (int i = 0; i < 200 && next == null; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(splash).getNextStartedActivity();
		}
		assertNotNull("the splash opened no screen", next);
		return next;
	}
}
