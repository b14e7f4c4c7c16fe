/*
 * Binds product cursor rows through PWProduct, adding the company name and a favourite star. The
 * adapter holds two resources: the ORMLite helper, taken in the constructor, and a read-only
 * handle on the event database that the first company lookup opens. closeDatabase gives both back,
 * and the helperHeld flag makes a repeated call release nothing. Favourite state is queried on
 * every bind. A tap flips it with a delete or a create and sets the icon directly, without
 * requerying the cursor.
 */
package com.fendavan.adapters;

import java.io.File;
import java.sql.SQLException;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.widget.CursorAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fendavan.data.PWEvent;
import com.fendavan.data.PWExhibitor;
import com.fendavan.data.PWProduct;
import com.fendavan.rew.R;
import com.fendavan.utils.PWDatabaseHelper;
import com.fendavan.utils.PWEventHelper;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

/**
 * Product rows (name, company, favourite star) for the 6-column product cursor, which may be
 * null. The company name view is tagged with the product's PWExhibitor (null when the company is
 * not found), read from this adapter's own handle on the event database. Favourites are stored in
 * PWDatabaseHelper's PWProducts table, matched on the escaped name plus company and event id.
 * closeDatabase closes the handle and releases the helper.
 */
public class PWProductCursorAdapter extends CursorAdapter {

	private static final String TAG = "PWProductCursorAdapter";
	private static final String EXHIBITOR_QUERY = "SELECT dbid, name, booth, address, city, state, zipcode, website, emailaddress, phonenumber, faxnumber, country, description, logo_path FROM company WHERE dbid = ?;";

	private PWEvent event;
	private PWEventHelper eventHelper;
	private SQLiteDatabase database;
	private Dao<PWProduct, Integer> dao;
	/**
	 * True from construction until closeDatabase releases the helper, so releaseHelper runs at
	 * most once for the single getHelper call.
	 */
	private boolean helperHeld;

	public PWProductCursorAdapter(Context context, Cursor c, PWEvent event, int flags) {
		super(context, c, flags);
		this.event = event;
		eventHelper = PWEventHelper.getPwEventHelper(context);
		PWDatabaseHelper helper = OpenHelperManager.getHelper(context, PWDatabaseHelper.class);
		helperHeld = true;
		try {
			// When getting the DAO fails, dao stays null. isFavorite then reports every product as
			// not a favourite, and toggleFavorite ignores taps.
			dao = helper.getPWProductDataDao();
		} catch (SQLException e) {
			Log.e(TAG, "SQLException: ", e);
		}
	}

	/**
	 * Call once, when the list is done.
	 */
	public void closeDatabase() {
		if (database != null && database.isOpen()) {
			database.close();
		}
		// Clearing the field lets a later findExhibitor reopen the file if rows are bound after
		// closing.
		database = null;
		if (helperHeld) {
			helperHeld = false;
			OpenHelperManager.releaseHelper();
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(R.layout.event_product_list_item, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// A new PWProduct is built per bind and captured by the listener, so a tap acts on the
		// product shown in this row.
		final PWProduct product = new PWProduct(cursor);
		String eventString = event.getEventString();

		TextView name = (TextView) view.findViewById(R.id.product_name);
		name.setText(product.getName());
		name.setTextColor(context.getResources().getColor(eventHelper.getStandardTextColor(eventString)));

		PWExhibitor exhibitor = findExhibitor(product.getCompanyId());
		TextView company = (TextView) view.findViewById(R.id.product_company_name);
		// An empty string is used when the company is missing, and the tag is set even to null, so
		// a recycled view carries nothing from its previous row.
		company.setText(exhibitor != null ? exhibitor.getName() : "");
		company.setTextColor(context.getResources().getColor(eventHelper.getHighlightTextColor(eventString)));
		company.setTag(exhibitor);

		final ImageButton star = (ImageButton) view.findViewById(R.id.product_favorite_star);
		setStar(star, isFavorite(product));
		star.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleFavorite(product, star);
			}
		});
	}

	private PWExhibitor findExhibitor(int companyId) {
		PWExhibitor exhibitor = null;
		try {
			// The handle is opened lazily and kept for all later rows. After closeDatabase or an
			// external close, the next bind opens it again.
			if (database == null || !database.isOpen()) {
				if (!new File(event.getDbPath()).exists()) {
					// When the event database file is missing, the method returns before opening
					// it, so the company text is blank.
					return null;
				}
				database = SQLiteDatabase.openDatabase(event.getDbPath(), null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			}
			Cursor c = database.rawQuery(EXHIBITOR_QUERY, new String[] { Integer.toString(companyId) });
			if (c.moveToFirst()) {
				exhibitor = new PWExhibitor(c);
			}
			c.close();
		} catch (Exception e) {
			Log.e(TAG, "Exception: " + e.getMessage());
		}
		return exhibitor;
	}

	private QueryBuilder<PWProduct, Integer> favoriteQuery(PWProduct product) throws SQLException {
		QueryBuilder<PWProduct, Integer> query = dao.queryBuilder();
		// A favourite is identified by the escaped name, the company id and the event id, not by a
		// product id. Two products with the same name and company in one event therefore share one
		// favourite.
		query.where().eq("name", PWDatabaseHelper.sqlEscapeString(product.getName())).and()
				.eq("companyId", product.getCompanyId()).and()
				.eq("eventId", eventHelper.getEventId(event.getEventString()));
		return query;
	}

	private boolean isFavorite(PWProduct product) {
		if (dao == null) {
			return false;
		}
		try {
			// A non-empty result means favourite; this runs one query for each bind and each tap.
			return !favoriteQuery(product).query().isEmpty();
		} catch (SQLException e) {
			Log.e(TAG, "SQLException: ", e);
			return false;
		}
	}

	private void toggleFavorite(PWProduct product, ImageButton star) {
		if (dao == null) {
			return;
		}
		try {
			if (isFavorite(product)) {
				// Every matching row is deleted, so duplicate favourites all go in one tap.
				dao.delete(favoriteQuery(product).query());
				setStar(star, false);
			} else {
				// The event id is set before create, so the stored row meets favoriteQuery's
				// eventId condition and is found on later binds.
				product.setEventId(eventHelper.getEventId(event.getEventString()));
				dao.create(product);
				// The icon is changed in place because the cursor is not requeried after the
				// change.
				setStar(star, true);
			}
		} catch (SQLException e) {
			Log.e(TAG, "SQLException: ", e);
		}
	}

	private void setStar(ImageButton star, boolean favorite) {
		star.setImageResource(favorite ? eventHelper.getFavoriteStarIcon(event.getEventString())
				: eventHelper.getNotFavoriteStarIcon(event.getEventString()));
	}
}
