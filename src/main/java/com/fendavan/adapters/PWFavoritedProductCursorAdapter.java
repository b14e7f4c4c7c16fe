/*
 * Binds favourite products to event_favorite_list_item rows, reading cursor columns 0 (product
 * id), 1 (name) and 5 (company id) by position. For every bound row, findExhibitor opens the
 * event's content SQLite file read-only, reads one company row and closes the file again, so each
 * bind costs one database open. A tap on the star deletes the product from the helper's PWProduct
 * table, filtered by product id and event id. It then requeries the adapter's cursor.
 */
package com.fendavan.adapters;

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

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.fendavan.data.PWEvent;
import com.fendavan.data.PWExhibitor;
import com.fendavan.data.PWProduct;
import com.fendavan.rew.R;
import com.fendavan.utils.PWDatabaseHelper;
import com.fendavan.utils.PWEventHelper;

import java.io.File;
import java.sql.SQLException;

/**
 * Rows of the favourite products of one event (the PWProducts query of
 * PWFavoriteProductListFragment: _id, name, description, descriptionOnline, imagePath, companyId).
 * The company-name view is tagged with the product's PWExhibitor from the event's content
 * database, which PWFavoriteProductListFragment hands to the detail screen. The star removes the
 * favourite.
 */
public class PWFavoritedProductCursorAdapter extends CursorAdapter {

	private static final String TAG = "PWFavoritedProductCursorAdapter";
	/**
	 * The same query text appears in PWProductCursorAdapter, and both adapters build PWExhibitor
	 * from its result, so a change to the selected columns must be made in both.
	 */
	private static final String EXHIBITOR_QUERY = "SELECT dbid, name, booth, address, city, state, zipcode, website, emailaddress, phonenumber, faxnumber, country, description, logo_path FROM company WHERE dbid = ?;";

	private Context context;
	private PWEvent event;
	private PWEventHelper eventHelper;

	public PWFavoritedProductCursorAdapter(Context context, PWEvent event, Cursor c, int flags) {
		super(context, c, flags);
		this.context = context;
		this.event = event;
		eventHelper = PWEventHelper.getPwEventHelper(context);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(R.layout.event_favorite_list_item, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		TextView name = (TextView) view.findViewById(R.id.favorite_item_name);
		name.setText(cursor.getString(1));
		name.setTextColor(context.getResources().getColor(eventHelper.getStandardTextColor(event.getEventString())));

		PWExhibitor exhibitor = findExhibitor(cursor.getInt(5));
		TextView company = (TextView) view.findViewById(R.id.product_company_name);
		// An empty string replaces the previous row's text when the company is missing. The tag is
		// set even when it is null, so a recycled view never keeps another row's exhibitor.
		company.setText(exhibitor != null ? exhibitor.getName() : "");
		company.setTag(exhibitor);

		// Held as a final local, so a tap removes the product shown in this binding, not one shown
		// earlier in the recycled view.
		final int productId = cursor.getInt(0);
		ImageButton star = (ImageButton) view.findViewById(R.id.favorite_item_star);
		star.setImageResource(eventHelper.getFavoriteStarIcon(event.getEventString()));
		star.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				removeFavorite(productId);
			}
		});
	}

	/**
	 * The product's company from the content database, or null without that database or row.
	 */
	private PWExhibitor findExhibitor(int companyId) {
		PWExhibitor exhibitor = null;
		// When the file is missing, the open is skipped and the method returns null, so the row
		// shows no company name.
		if (new File(event.getDbPath()).exists()) {
			SQLiteDatabase database = SQLiteDatabase.openDatabase(event.getDbPath(), null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			try {
				// rawQuery only takes string arguments, so a company id of 42 is bound as "42".
				Cursor c = database.rawQuery(EXHIBITOR_QUERY, new String[] { Integer.toString(companyId) });
				// Only the first row is used; when no row exists, exhibitor stays null.
				if (c.moveToFirst()) {
					exhibitor = new PWExhibitor(c);
				}
				c.close();
			} finally {
				// Closing in finally means an exception from rawQuery or from the PWExhibitor
				// constructor still closes the database file.
				database.close();
			}
		}
		return exhibitor;
	}

	private void removeFavorite(int productId) {
		// The helper is obtained per tap and released in finally, so every acquire is paired with
		// one release whether the delete succeeds or not.
		PWDatabaseHelper helper = OpenHelperManager.getHelper(context, PWDatabaseHelper.class);
		try {
			DeleteBuilder<PWProduct, Integer> delete = helper.getPWProductDataDao().deleteBuilder();
			// The productId and eventId conditions together limit the delete to this product's
			// favourite within this event.
			delete.where().eq("productId", new SelectArg(productId)).and()
					.eq("eventId", new SelectArg(eventHelper.getEventId(event.getEventString())));
			delete.delete();
			// requery notifies the adapter, which then drops the removed row
			getCursor().requery();
		} catch (SQLException e) {
			Log.e(TAG, "SQLException: ", e);
		} finally {
			OpenHelperManager.releaseHelper();
		}
	}
}
