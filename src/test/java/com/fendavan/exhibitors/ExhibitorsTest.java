/*
 * Robolectric tests of the exhibitor and product screens on EXPO's installed sample content. They
 * cover list order and booth text, search with its empty text and cancel, and detail screens
 * reached by tapping rows. They also cover favourite stars persisted through the ORMLite helper,
 * the logo crop transformation, and the two-pane layout on a landscape xlarge configuration. setUp
 * installs the content before every test; launch records controllers so that tearDown can destroy
 * them before ExpoContent.stop. The rows, position, click and search helpers act on views as a
 * user would and drain the main looper after every action; follow turns the intent an activity
 * started into a launched activity, so navigation chains can be checked.
 */
package com.fendavan.exhibitors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fendavan.ExpoContent;
import com.fendavan.activities.PWExhibitorsActivity;
import com.fendavan.activities.PWExhibitorsDetailActivity;
import com.fendavan.activities.PWProductsActivity;
import com.fendavan.activities.PWProductsDetailActivity;
import com.fendavan.data.PWEvent;
import com.fendavan.data.PWProduct;
import com.fendavan.fragments.PWExhibitorDetailFragment;
import com.fendavan.rew.R;
import com.fendavan.utils.PWDatabaseHelper;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.squareup.picasso.Transformation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Exhibitors and products screens on EXPO's sample content, phone and landscape tablet. */
@RunWith(RobolectricTestRunner.class)
public class ExhibitorsTest {

	/**
	 * Installed afresh in setUp and passed as the "event" extra by eventIntent.
	 */
	private PWEvent expo;
	private final List<ActivityController<? extends Activity>> started = new ArrayList<>();

	@Before
	public void setUp() {
		expo = ExpoContent.install();
	}

	@After
	public void tearDown() {
		for (ActivityController<? extends Activity> c : started) {
			c.pause().stop().destroy();
		}
		ExpoContent.stop();
	}

	private <T extends Activity> T launch(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		started.add(c);
		idle();
		return c.get();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Intent eventIntent(Class<?> cls) {
		return new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("event", expo);
	}

	/** Follows the activity the given one started, with the intent it used. */
	private <T extends Activity> T follow(Activity from, Class<T> cls) {
		// Asserting the target class first makes a wrong navigation fail with a clear message
		// rather than a cast error.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return launch(cls, next);
	}

	private static List<String> rows(ListView list, int textId) {
		// The list is given a size before rows are inflated against it as their parent; each row
		// is inflated fresh from the adapter, so text is read even for rows that would be off
		// screen.
		list.measure(0, 0);
		list.layout(0, 0, 480, 4000);
		List<String> texts = new ArrayList<>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			texts.add(((TextView) row.findViewById(textId)).getText().toString());
		}
		return texts;
	}

	private static int position(ListView list, int textId, String text) {
		int i = rows(list, textId).indexOf(text);
		// indexOf gives -1 for a missing text; the assertion reports which text was missing
		// instead of failing later on a bad position.
		assertTrue(text + " listed", i >= 0);
		return i;
	}

	private static void click(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
		idle();
	}

	private static void search(Activity activity, int editId, String text) {
		// The search tab reveals the edit box; IME_ACTION_SEARCH then submits the text as the
		// keyboard's search key would.
		shadowOf(activity).clickMenuItem(R.id.search_tab);
		EditText box = (EditText) activity.findViewById(editId);
		assertEquals(View.VISIBLE, box.getVisibility());
		box.setText(text);
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		idle();
	}

	@Test
	public void exhibitorListInNameOrderAndSearch() {
		PWExhibitorsActivity activity = launch(PWExhibitorsActivity.class, eventIntent(PWExhibitorsActivity.class));
		ListView list = (ListView) activity.findViewById(R.id.exhibitor_listview);
		assertEquals(Arrays.asList("Acme Robotics", "Bluewave Foods", "Cedar Analytics", "Delta Tools", "Evergreen Packaging"),
				rows(list, R.id.exhibitor_name));
		// An exhibitor with two booths shows them joined after a plural label, and two exhibitors
		// share the same booth.
		assertEquals(Arrays.asList("Booths A1, B2", "Booth C3", "Booth C3", "Booth D4", "Booth E5"), rows(list, R.id.exhibitor_booth));
		assertEquals(View.GONE, activity.findViewById(R.id.exhibitor_emptyview).getVisibility());

		// Of the five exhibitors, only one is expected to match "an".
		search(activity, R.id.EditText01, "an");
		assertEquals(Arrays.asList("Cedar Analytics"), rows(list, R.id.exhibitor_name));
		search(activity, R.id.EditText01, "zzz");
		assertEquals(0, list.getAdapter().getCount());
		// This empty text is found through the list's parent and differs from exhibitor_emptyview,
		// which the next test expects when the content database is missing.
		TextView empty = (TextView) ((View) list.getParent()).findViewById(R.id.emptyview);
		assertEquals(activity.getString(R.string.empty_exhibitor_list_text), empty.getText().toString());
		// Cancel restores all five rows and hides the search box again.
		activity.findViewById(R.id.cancelButton).performClick();
		idle();
		assertEquals(5, list.getAdapter().getCount());
		assertEquals(View.GONE, activity.findViewById(R.id.EditText01).getVisibility());
	}

	@Test
	public void exhibitorsWithoutContentDbShowTheEmptyText() {
		// Deleting the content database before launch must end in the empty view rather than a
		// crash.
		new java.io.File(expo.getDbPath()).delete();
		PWExhibitorsActivity activity = launch(PWExhibitorsActivity.class, eventIntent(PWExhibitorsActivity.class));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.exhibitor_emptyview).getVisibility());
	}

	@Test
	public void detailJoinsBoothsAndItsProductsOpenTheProductDetail() {
		PWExhibitorsActivity list = launch(PWExhibitorsActivity.class, eventIntent(PWExhibitorsActivity.class));
		ListView listView = (ListView) list.findViewById(R.id.exhibitor_listview);
		click(listView, position(listView, R.id.exhibitor_name, "Acme Robotics"));
		PWExhibitorsDetailActivity detail = follow(list, PWExhibitorsDetailActivity.class);

		assertEquals("Acme Robotics", text(detail, R.id.ex_detail_name));
		assertEquals("A1, B2", text(detail, R.id.ex_detail_booth));
		// With two booths the detail joins them with ", " under an upper-case plural label; the
		// tablet test expects "Booth" for a single booth.
		assertEquals("BOOTHS", text(detail, R.id.ex_detail_booth_text));
		ListView products = (ListView) detail.findViewById(R.id.right_nav_list);
		// The exhibitor's products are listed in their own order, which is not name order.
		assertEquals(Arrays.asList("Pick-Bot 3000", "Arm Controller X"), rows(products, R.id.right_nav_product_name));
		assertTrue(text(detail, R.id.right_navigation_header).startsWith("Acme Robotics "));

		// The row is looked up by name, so the tap does not depend on that order.
		int armRow = position(products, R.id.right_nav_product_name, "Arm Controller X");
		click(products, armRow);
		PWProductsDetailActivity product = follow(detail, PWProductsDetailActivity.class);
		assertEquals("Arm Controller X", text(product, R.id.prod_detail_name));
		assertEquals("Acme Robotics", text(product, R.id.prod_exhibitor_company_name));
	}

	@Test
	public void tallLogoKeepsItsShape() throws Exception {
		// The transformation is a private field, so it is read by reflection from a fresh
		// fragment.
		Field crop = PWExhibitorDetailFragment.class.getDeclaredField("cropLogoTransformation");
		crop.setAccessible(true);
		Bitmap logo = ((Transformation) crop.get(new PWExhibitorDetailFragment())).transform(Bitmap.createBitmap(100, 200, Bitmap.Config.ARGB_8888));
		// A 100x200 bitmap comes out 75x150: both sides are scaled by 0.75, so the 1:2 shape is
		// kept.
		assertEquals(75, logo.getWidth());
		assertEquals(150, logo.getHeight());
	}

	@Test
	public void productsListSearchAndDetail() {
		PWProductsActivity activity = launch(PWProductsActivity.class, eventIntent(PWProductsActivity.class));
		ListView list = (ListView) activity.findViewById(R.id.products_listview);
		assertEquals(Arrays.asList("Arm Controller X", "Compost Mailer", "InsightBoard", "Ocean Crisp Snacks", "Pick-Bot 3000", "Torque Driver Pro"),
				rows(list, R.id.product_name));
		// Row 3 in name order is the snack product, whose exhibitor name is shown beside it.
		assertEquals("Bluewave Foods", rows(list, R.id.product_company_name).get(3));

		// The search that matches nothing comes first, so the next search must also recover the
		// list from an empty result.
		search(activity, R.id.product_search_edit_text, "zzz");
		assertEquals(0, list.getAdapter().getCount());
		TextView empty = (TextView) ((View) list.getParent()).findViewById(R.id.emptyview);
		assertEquals(activity.getString(R.string.empty_list_text), empty.getText().toString());
		search(activity, R.id.product_search_edit_text, "snack");
		assertEquals(Arrays.asList("Ocean Crisp Snacks"), rows(list, R.id.product_name));

		click(list, 0);
		PWProductsDetailActivity detail = follow(activity, PWProductsDetailActivity.class);
		assertEquals("Ocean Crisp Snacks", text(detail, R.id.prod_detail_name));
		assertEquals("Bluewave Foods", text(detail, R.id.prod_exhibitor_company_name));
	}

	@Test
	public void favouriteStarsStoreAndRemove() throws Exception {
		PWExhibitorsActivity exhibitors = launch(PWExhibitorsActivity.class, eventIntent(PWExhibitorsActivity.class));
		ListView list = (ListView) exhibitors.findViewById(R.id.exhibitor_listview);
		// The helper is taken directly so that stored favourites can be counted; the finally block
		// releases it even when an assertion fails.
		PWDatabaseHelper helper = OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), PWDatabaseHelper.class);
		try {
			View row = list.getAdapter().getView(0, null, list);
			row.findViewById(R.id.exhibitor_favorite_star).performClick();
			// One stored exhibitor under event id 101 after a single tap.
			assertEquals(1, helper.getPWExhibitorDataDao().queryForEq("eventId", "101").size());
			// a fresh row shows the stored state, and a second tap removes it
			row = list.getAdapter().getView(0, null, list);
			row.findViewById(R.id.exhibitor_favorite_star).performClick();
			// countOf over the whole table is 0, so the second tap deletes the row rather than
			// leaving a stale one.
			assertEquals(0, helper.getPWExhibitorDataDao().countOf());

			PWProductsActivity products = launch(PWProductsActivity.class, eventIntent(PWProductsActivity.class));
			ListView plist = (ListView) products.findViewById(R.id.products_listview);
			// Row 0 in name order is the product that is checked by name below.
			plist.getAdapter().getView(0, null, plist).findViewById(R.id.product_favorite_star).performClick();
			List<PWProduct> stored = helper.getPWProductDataDao().queryForEq("eventId", "101");
			assertEquals(1, stored.size());
			assertEquals("Arm Controller X", stored.get(0).getName());
			plist.getAdapter().getView(0, null, plist).findViewById(R.id.product_favorite_star).performClick();
			assertEquals(0, helper.getPWProductDataDao().countOf());
		} finally {
			OpenHelperManager.releaseHelper();
		}
	}

	/**
	 * The xlarge-land qualifiers select the two-pane layout, where the detail views live in the
	 * list activity itself, show the first row at launch, and change in place when a row is
	 * tapped.
	 */
	@Test
	@Config(qualifiers = "xlarge-land")
	public void landscapeTabletShowsListAndDetailSideBySide() {
		PWExhibitorsActivity activity = launch(PWExhibitorsActivity.class, eventIntent(PWExhibitorsActivity.class));
		assertEquals("Acme Robotics", text(activity, R.id.ex_detail_name));
		ListView list = (ListView) activity.findViewById(R.id.exhibitor_listview);
		click(list, position(list, R.id.exhibitor_name, "Delta Tools"));
		assertEquals("Delta Tools", text(activity, R.id.ex_detail_name));
		assertEquals("D4", text(activity, R.id.ex_detail_booth));
		assertEquals("Booth", text(activity, R.id.ex_detail_booth_text));
		ListView products = (ListView) activity.findViewById(R.id.right_nav_list);
		assertEquals(Arrays.asList("Torque Driver Pro"), rows(products, R.id.right_nav_product_name));

		PWProductsActivity pa = launch(PWProductsActivity.class, eventIntent(PWProductsActivity.class));
		assertEquals("Arm Controller X", text(pa, R.id.prod_detail_name));
		ListView plist = (ListView) pa.findViewById(R.id.products_listview);
		click(plist, position(plist, R.id.product_name, "InsightBoard"));
		assertEquals("InsightBoard", text(pa, R.id.prod_detail_name));
		assertEquals("Cedar Analytics", text(pa, R.id.prod_exhibitor_company_name));
	}

	/**
	 * Reads the text of a TextView found by id in the activity's layout.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
