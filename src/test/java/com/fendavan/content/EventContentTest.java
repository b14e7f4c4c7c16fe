/*
 * Checks EXPO's content life cycle end to end against the versions the StandInServer publishes. It
 * covers the first download from the Conferences list, an update from version 1 to 2 applied as a
 * patch, a repeat download that finds nothing newer, and failed downloads that must leave version
 * 1 in place. Each test runs the started service by hand and idles the main looper so the
 * service's broadcast is handled; @After stops the server.
 */
package com.fendavan.content;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.fendavan.ExpoContent;
import com.fendavan.PWApplication;
import com.fendavan.activities.PWDownloadEventContentActivity;
import com.fendavan.data.PWEvent;
import com.fendavan.data.PWLeftNavigationItem;
import com.fendavan.rew.R;
import com.fendavan.services.EventDownloaderService;
import com.fendavan.services.EventUpdateService;
import com.fendavan.utils.PWConfigUtil;
import com.fendavan.utils.PWFileUtility;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class EventContentTest {

	private final PWApplication app = (PWApplication) RuntimeEnvironment.getApplication();
	/**
	 * The app's preference file, opened by name, from which the tests read the version and
	 * floor-plan keys.
	 */
	private final SharedPreferences prefs = app.getSharedPreferences("PWNewsReaderPrefs", Context.MODE_PRIVATE);

	@After
	public void tearDown() {
		ExpoContent.stop();
	}

	@Test
	public void conferencesDownloadsExpo() throws Exception {
		ExpoContent.server().publish(1);
		PWEvent expo = ExpoContent.setUpConfig();
		PWDownloadEventContentActivity conferences = Robolectric.buildActivity(PWDownloadEventContentActivity.class).setup().get();
		ListView list = (ListView) conferences.findViewById(R.id.event_download_list);
		// Rows exist only after the adapter has been laid out, which getChildAt(0) needs.
		shadowOf(list).populateItems();
		assertEquals(1, list.getCount());
		assertEquals("EXPO", ((TextView) list.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());

		shadowOf(list).performItemClick(0);
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(EventDownloaderService.class.getName(), started.getComponent().getClassName());
		// The click only records the service start. The test runs the service here and then idles
		// so its results arrive.
		Robolectric.buildIntentService(EventDownloaderService.class, started).create().handleIntent();
		shadowOf(Looper.getMainLooper()).idle();

		// The stored event db must be byte for byte the file the server serves for version 1.
		assertArrayEquals(served("content/v1/event.sqlite3"), Files.readAllBytes(new File(expo.getDbPath()).toPath()));
		for (String map : new String[] { "1", "2" }) {
			// Both maps, ids 1 and 2, must be unpacked under maps/<id>/, each with its own version
			// and a positive width recorded. Map 2, for example, gives the key
			// "EXPO_event_floorplan_version_2".
			assertTrue(new File(expo.getFloorPlanPath() + "maps/" + map + "/booth-coords-" + map + ".json").exists());
			assertEquals("1", prefs.getString("EXPO_event_floorplan_version_" + map, null));
			assertTrue(prefs.getInt("EXPO_event_floorplan_width_1_" + map, -1) > 0);
		}
		assertTrue(new File(expo.getEventScheduleDBPath()).exists());
		assertTrue(new File(expo.getspecialEventDBPath()).exists());
		assertEquals("1", prefs.getString("EXPO_event_data_version", null));
		// The event's own version counter, under the key getVersionString builds, must read 1.
		assertEquals(1, prefs.getInt(expo.getVersionString(app), 0));
		assertTrue(expo.isDownloaded());
		assertTrue(expo.isUpdated());
		// the broadcast reached the list: notification posted, EXPO joined the reader menu
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		boolean inMenu = false;
		for (PWLeftNavigationItem item : app.getNavList()) {
			// Only a nav item whose intent carries an event extra counts, which marks EXPO's
			// entry.
			inMenu |= item.getIntent() != null && item.getIntent().getParcelableExtra("event") != null;
		}
		assertTrue(inMenu);
	}

	@Test
	public void newerVersionIsOfferedAndAppliedByPatch() throws Exception {
		PWEvent expo = ExpoContent.install();
		// The full version 1 download is saved here to prove later that the update leaves it
		// untouched.
		byte[] fullV1 = Files.readAllBytes(new File(expo.getContentBinaryPath()).toPath());
		ExpoContent.server().publish(2);

		// next start: the splash sees a newer config and downloads it, then sets up the events
		PWConfigUtil configUtil = new PWConfigUtil(app, app);
		// Recording the stored config as version 1 makes the version check see the published
		// version 2 as newer.
		prefs.edit().putString("currentConfigVersion", "1").commit();
		assertFalse(configUtil.isAtLatestVersion(app.getString(R.string.brand_config_ver_url)));
		File config = configUtil.downloadConfig(new URL(app.getString(R.string.brand_config_url)));
		prefs.edit().putString("configDatabasePath", config.getPath()).commit();
		app.setUpEvents(app, app.getConfig(), PWFileUtility.getPwFileUtility(app), prefs.getString("event_path", ""));
		// Once the new config is loaded, the same EXPO object reports not updated, so the update
		// is pending.
		assertFalse(expo.isUpdated());

		// "Yes" on the home's prompt opens Conferences with the event
		Intent yes = new Intent(app, PWDownloadEventContentActivity.class).putExtra("event", expo);
		Robolectric.buildActivity(PWDownloadEventContentActivity.class, yes).setup();
		Intent started = shadowOf(app).getNextStartedService();
		// Given an event extra, the Conferences screen starts EventUpdateService rather than the
		// full downloader.
		assertEquals(EventUpdateService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildIntentService(EventUpdateService.class, started).create().handleIntent();
		shadowOf(Looper.getMainLooper()).idle();

		// The db becomes version 2 while the full version 1 binary stays byte-identical and a
		// patch file appears, so version 2 came from the patch.
		assertArrayEquals(served("content/v2/event.sqlite3"), Files.readAllBytes(new File(expo.getDbPath()).toPath()));
		assertTrue(new File(expo.getContentPatchPath()).exists());
		assertArrayEquals(fullV1, Files.readAllBytes(new File(expo.getContentBinaryPath()).toPath()));
		assertEquals("2", prefs.getString("EXPO_event_data_version", null));
		assertTrue(expo.isUpdated());
		assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> EventUpdateService.NOTIFICATION.equals(i.getAction())));
		// and the following start does not offer it again
		app.setUpEvents(app, app.getConfig(), PWFileUtility.getPwFileUtility(app), prefs.getString("event_path", ""));
		assertTrue(expo.isUpdated());
	}

	@Test
	public void nothingNewerDownloadsNothing() {
		PWEvent expo = ExpoContent.install();
		// Removing the downloaded binaries first means any re-download would recreate them, so
		// their absence afterwards shows nothing was fetched.
		new File(expo.getContentBinaryPath()).delete();
		new File(expo.getFloorPlanBinaryPath()).delete();
		ExpoContent.download(expo);
		assertFalse(new File(expo.getContentBinaryPath()).exists());
		assertFalse(new File(expo.getFloorPlanBinaryPath()).exists());
		assertTrue(expo.isDownloaded());
	}

	@Test
	public void badOrUnreachableUrlKeepsOldContent() throws Exception {
		PWEvent expo = ExpoContent.install();
		ExpoContent.server().publish(2);
		String packUrl = expo.getDownloadURL();
		// Two failures in a row: without its scheme the URL cannot be used, and then the server is
		// stopped so the real URL cannot connect.
		expo.setDownloadURL(packUrl.replace("http://", ""));
		ExpoContent.download(expo);
		ExpoContent.stop();
		expo.setDownloadURL(packUrl);
		ExpoContent.download(expo);
		// Both attempts must leave the version 1 db and the version pref unchanged.
		assertArrayEquals(served("content/v1/event.sqlite3"), Files.readAllBytes(new File(expo.getDbPath()).toPath()));
		assertEquals("1", prefs.getString("EXPO_event_data_version", null));
		// a failed download leaves an earlier file of the same name in place
		File kept = PWFileUtility.getPwFileUtility(app).downloadFileToPath(new URL(packUrl), expo.getBasePath(), "EXPO.zip");
		assertFalse(kept.exists());
		assertTrue(new File(expo.getContentBinaryPath()).exists());
	}

	private static byte[] served(String path) throws Exception {
		// Reads the server's data files relative to the directory the tests run in.
		return Files.readAllBytes(new File("stubs/server/data/" + path).toPath());
	}
}
