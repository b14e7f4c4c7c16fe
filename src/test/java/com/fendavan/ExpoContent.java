/*
 * Keeps one StandInServer for all tests in the JVM and replays the app's install path for EXPO.
 * The bundled config is copied and registered, the application builds its events, and
 * EventDownloaderService runs synchronously on the test thread. install chains these steps in that
 * order after publishing version 1.
 */
package com.fendavan;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.fendavan.data.PWEvent;
import com.fendavan.rew.R;
import com.fendavan.server.StandInServer;
import com.fendavan.services.EventDownloaderService;
import com.fendavan.utils.PWFileUtility;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;

/**
 * Test helper: the stand-in server, and EXPO's content installed the way the app does it (the
 * splash's config set-up, then EventDownloaderService for EXPO).
 */
public final class ExpoContent {

	private static StandInServer server;

	private ExpoContent() {
	}

	/** The running stand-in server (started on first use), e.g. to publish(2) a newer version. */
	public static synchronized StandInServer server() {
		if (server == null) {
			server = new StandInServer();
		}
		try {
			// start() is called on every call, not only after the server is created.
			server.start();
		} catch (IOException e) {
			throw new IllegalStateException("stand-in server did not start", e);
		}
		return server;
	}

	/** Stops the server so that other test processes can bind the port; call it in @After. */
	public static synchronized void stop() {
		if (server != null) {
			server.stop();
		}
	}

	/**
	 * Sets up the bundled config as the splash does, without starting an activity: prefs
	 * configDatabasePath and event_path, then PWApplication.setUpEvents. Returns EXPO.
	 */
	public static PWEvent setUpConfig() {
		Context ctx = RuntimeEnvironment.getApplication();
		PWApplication app = (PWApplication) ctx;
		PWFileUtility files = PWFileUtility.getPwFileUtility(ctx);
		// The copy lands in the files dir as config.db, the same path the splash tests expect.
		File config = files.readRawResourceIntoFile("config.db", R.raw.config);
		String eventPath = ctx.getFilesDir().getPath();
		SharedPreferences prefs = ctx.getSharedPreferences(PWApplication.PREFERENCE_FILENAME, Context.MODE_PRIVATE);
		// commit() writes both prefs synchronously, before getConfig and setUpEvents run on the
		// next line.
		prefs.edit().putString("configDatabasePath", config.getPath()).putString(PWApplication.EVENT_PATH, eventPath).commit();
		app.setUpEvents(app, app.getConfig(), files, eventPath);
		return expo(app);
	}

	/**
	 * Starts the server with version 1 published, sets up the config and runs
	 * EventDownloaderService for EXPO, as the Conferences list does. Afterwards EXPO is enabled and
	 * its content db, both maps and the schedule dbs are on disk. Returns EXPO.
	 */
	public static PWEvent install() {
		// Publishing comes first, so the server already offers version 1 when the service asks for
		// it.
		server().publish(1);
		PWEvent expo = setUpConfig();
		download(expo);
		// EXPO is looked up again after the service has run, so the caller gets the entry the
		// application holds at that point.
		return expo((PWApplication) RuntimeEnvironment.getApplication());
	}

	/** Runs EventDownloaderService for the event, as the app starts it. */
	public static void download(PWEvent event) {
		Context ctx = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(ctx, EventDownloaderService.class);
		intent.putExtra("event", event);
		// Robolectric does not run started services by itself. handleIntent does the service's
		// work on the calling thread and returns when it is done.
		Robolectric.buildIntentService(EventDownloaderService.class, intent).create().handleIntent();
	}

	private static PWEvent expo(PWApplication app) {
		for (PWEvent e : app.getAvailableEvents()) {
			// The event string must match exactly; a config without EXPO makes this throw.
			if (e.getEventString().equals("EXPO")) {
				return e;
			}
		}
		throw new IllegalStateException("EXPO is not among the available events");
	}
}
