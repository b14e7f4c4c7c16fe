/*
 * Robolectric tests for the side menu shared by the reader screens, the screens its rows open and
 * their article lists. setUp gets an event from ExpoContent.setUpConfig and keeps the application
 * instance. Each test changes state on the application or in its shared preferences before
 * building an activity: it enables the event, seeds article lists or points the config path at a
 * modified database. The helpers work as a chain: titles reads the menu rows, click taps a row and
 * returns the intent it started, and launch builds that intent's target so the next screen can be
 * checked.
 */
package com.fendavan.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fendavan.ExpoContent;
import com.fendavan.PWApplication;
import com.fendavan.activities.PWAboutActivity;
import com.fendavan.activities.PWMostViewedActivity;
import com.fendavan.activities.PWNewsActivity;
import com.fendavan.activities.PWSavedActivity;
import com.fendavan.activities.PWTopicCenterActivity;
import com.fendavan.data.PWArticle;
import com.fendavan.data.PWEvent;
import com.fendavan.data.PWLeftNavigationItem;
import com.fendavan.rew.R;
import com.fendavan.utils.PWEventHelper;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The reader shell: its side menu, the screens it opens and their article lists. */
@RunWith(RobolectricTestRunner.class)
public class ReaderMenuTest {

	/**
	 * The runtime application is cast to PWApplication, so the tests fail at setUp if the app is
	 * configured with another application class.
	 */
	private PWApplication app;
	private PWEvent expo;

	@Before
	public void setUp() {
		// The returned event is enabled in the first test and compared with the extra that the
		// event's menu row sends.
		expo = ExpoContent.setUpConfig();
		app = (PWApplication) RuntimeEnvironment.getApplication();
	}

	@Test
	public void menuListsTheReaderScreensAndEnabledEventsAndEachItemOpensItsScreen() {
		// The event is enabled before the activity is built, so the expected menu of seven rows
		// ends with the event's navigation name.
		app.enableEvent(expo);
		PWNewsActivity news = Robolectric.buildActivity(PWNewsActivity.class).setup().get();
		String expoName = PWEventHelper.getPwEventHelper(app).getNavEventName("EXPO");

		assertEquals(Arrays.asList("Latest News", "Most Viewed", "Saved Articles", "Videos", "Conferences",
				"About", expoName), titles(news));

		// Each entry matches the menu row at the same index. Indices 4 and 6 are checked only by
		// class name, because launch casts every screen it builds to SlidingFragmentActivity.
		String[] classes = { "PWNewsActivity", "PWMostViewedActivity", "PWSavedActivity", "PWVideosActivity",
				"PWDownloadEventContentActivity", "PWAboutActivity", "PWInterstitialActivity" };
		for (int i = 0; i < classes.length; i++) {
			Intent next = click(news, i);
			assertEquals("com.fendavan.activities." + classes[i], next.getComponent().getClassName());
			// For rows 0 to 3 and row 5, the opened screen must carry that row's title in its
			// action bar and show the same menu rows as the news screen.
			if (i < 4 || i == 5) {
				// The reader screens open with the item's title and the same menu.
				SlidingFragmentActivity screen = launch(next);
				assertEquals(titles(news).get(i), screen.getSupportActionBar().getTitle());
				assertEquals(titles(news), titles(screen));
			}
		}
		// The event's item opens the interstitial with that event.
		assertEquals(expo, click(news, 6).getParcelableExtra("event"));
	}

	@Test
	public void eachScreenShowsItsCategorysArticlesOrItsEmptyText() {
		// The two viewed articles are stored before the activity is built, so the most-viewed list
		// expects two rows in this order.
		app.setViewedArticleList(new ArrayList<PWArticle>(
				Arrays.asList(new PWArticle("Keynote recap"), new PWArticle("Floor tour"))));

		Activity viewed = Robolectric.buildActivity(PWMostViewedActivity.class).setup().get();
		ListView list = (ListView) viewed.findViewById(R.id.article_list);
		assertEquals(2, list.getAdapter().getCount());
		// The adapter's items print as the title that was passed to the PWArticle constructor.
		assertEquals("Keynote recap", list.getAdapter().getItem(0).toString());
		assertEquals(View.GONE, viewed.findViewById(R.id.article_emptyview).getVisibility());

		// Latest news has no list yet and nothing stores saved articles.
		assertEmpty(Robolectric.buildActivity(PWNewsActivity.class).setup().get(), "No news yet.");
		// Both empty screens must show zero rows plus their own empty text, which is checked
		// through assertEmpty.
		assertEmpty(Robolectric.buildActivity(PWSavedActivity.class).setup().get(), "No saved articles.");
	}

	@Test
	public void configTopicCentresJoinTheMenuAndOpenTheirScreen() throws Exception {
		Context ctx = app;
		// The configured database is copied into the files directory, so the test can add a table
		// without changing the file the path pointed to. REPLACE_EXISTING lets the copy overwrite
		// a file left from an earlier run.
		String bundled = ctx.getSharedPreferences(PWApplication.PREFERENCE_FILENAME, Context.MODE_PRIVATE)
				.getString("configDatabasePath", "");
		File config = new File(ctx.getFilesDir(), "config-with-topics.db");
		Files.copy(new File(bundled).toPath(), config.toPath(), StandardCopyOption.REPLACE_EXISTING);
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(config, null);
		// Of the two centres, only the first uses an icon name expected to exist among the assets.
		// The menu must list that centre and leave out the second one.
		db.execSQL("CREATE TABLE topiccenters (name TEXT, icon TEXT)");
		db.execSQL("INSERT INTO topiccenters VALUES (?, ?)", new Object[] { "Robotics", "topic_center.png" });
		// A centre whose icon is not among the assets is left out.
		db.execSQL("INSERT INTO topiccenters VALUES (?, ?)", new Object[] { "Drones", "no_such_icon.png" });
		db.close();
		// commit writes the new path synchronously, so the activity built next reads the database
		// that holds the topic centres.
		ctx.getSharedPreferences(PWApplication.PREFERENCE_FILENAME, Context.MODE_PRIVATE).edit()
				.putString("configDatabasePath", config.getPath()).commit();
		// The topic centre screen is expected to list the articles stored here as the category-one
		// list.
		app.setCatOneArticleList(new ArrayList<PWArticle>(Arrays.asList(new PWArticle("Robot arms"))));

		PWNewsActivity news = Robolectric.buildActivity(PWNewsActivity.class).setup().get();
		List<String> titles = titles(news);
		// The accepted centre is the last menu row, after the fixed reader rows.
		assertEquals("Robotics", titles.get(titles.size() - 1));
		assertFalse(titles.contains("Drones"));

		Intent next = click(news, titles.size() - 1);
		assertEquals(PWTopicCenterActivity.class.getName(), next.getComponent().getClassName());
		SlidingFragmentActivity centre = launch(next);
		assertEquals("Robotics", centre.getSupportActionBar().getTitle());
		ListAdapter articles = ((ListView) centre.findViewById(R.id.article_list)).getAdapter();
		assertEquals("Robot arms", articles.getItem(0).toString());
	}

	@Test
	public void aboutShowsTheNoticesWithoutAnEvent() {
		Activity about = Robolectric.buildActivity(PWAboutActivity.class).setup().get();
		// getLastLoadData returns the HTML most recently handed to the WebView's loadData. The
		// test needs no enabled event, because setUp does not enable one.
		String html = shadowOf((WebView) about.findViewById(R.id.about_webview)).getLastLoadData().data;
		assertTrue(html.contains("This Application uses open source software"));
	}

	/**
	 * Reads every row of the navigation list through its adapter and casts each item to
	 * PWLeftNavigationItem. Reading through the adapter means rows need not be laid out.
	 */
	private static List<String> titles(Activity activity) {
		ListAdapter adapter = ((ListView) activity.findViewById(R.id.nav_list)).getAdapter();
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			titles.add(((PWLeftNavigationItem) adapter.getItem(i)).getTitle());
		}
		return titles;
	}

	/** Opens the side menu, taps row i and returns the activity the tap started. */
	private static Intent click(SlidingFragmentActivity activity, int i) {
		// The menu is shown and the shadow list is populated, so getChildAt(i) returns a real row
		// view for performItemClick.
		activity.showMenu();
		ListView nav = (ListView) activity.findViewById(R.id.nav_list);
		shadowOf(nav).populateItems();
		nav.performItemClick(nav.getChildAt(i), i, i);
		// Work posted by the click runs on the idled main looper before the started intent is
		// read. getNextStartedActivity removes that intent, so each click returns its own intent.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(activity).getNextStartedActivity();
	}

	@SuppressWarnings("unchecked")
	private static SlidingFragmentActivity launch(Intent intent) {
		try {
			// The target class comes from the intent's component. A missing class becomes an
			// AssertionError, so callers need no checked exception.
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			// The intent is passed to buildActivity, so its extras reach the screen under test.
			return (SlidingFragmentActivity) Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * An empty screen must have an adapter with zero rows, a visible empty view and exactly the
	 * given text.
	 */
	private static void assertEmpty(Activity activity, String text) {
		TextView empty = (TextView) activity.findViewById(R.id.article_emptyview);
		assertEquals(0, ((ListView) activity.findViewById(R.id.article_list)).getAdapter().getCount());
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals(text, empty.getText().toString());
	}
}
