/*
 * Binds cursor rows to exhibitor rows and keeps favourites in an ORMLite table. The constructor
 * takes a helper from OpenHelperManager and its exhibitor DAO. bindView builds a PWExhibitor from
 * the row, fills the name and booths, and wires the star; a star click checks the table, then
 * deletes or inserts. closeDatabase swaps out the cursor, closes it and its database, and releases
 * the helper once. If the DAO could not be obtained, every star reads as off and clicks do
 * nothing.
 */
package com.fendavan.adapters;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fendavan.data.PWEvent;
import com.fendavan.data.PWExhibitor;
import com.fendavan.rew.R;
import com.fendavan.utils.PWDatabaseHelper;
import com.fendavan.utils.PWEventHelper;
import com.fendavan.utils.PWExhibitorUtilities;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

/**
 * Exhibitor rows (name, booth, favourite star) for the 14-column company cursor. Favourites are
 * stored in PWDatabaseHelper's PWExhibitors table, matched on the escaped name plus this event's
 * id; the helper obtained here is released by closeDatabase.
 */
public class PWExhibitorCursorAdapter extends CursorAdapter {

	private static final String TAG = "PWExhibitorCursorAdapter";

	private PWEvent event;
	private PWEventHelper eventHelper;
	private PWExhibitorUtilities exUtils;
	private Dao<PWExhibitor, Integer> dao;
	/**
	 * Guards the single releaseHelper call that matches the getHelper in the constructor;
	 * OpenHelperManager counts these pairs.
	 */
	private boolean helperHeld;

	public PWExhibitorCursorAdapter(Context context, PWEvent event, Cursor c, int flags) {
		super(context, c, flags);
		this.event = event;
		eventHelper = PWEventHelper.getPwEventHelper(context);
		exUtils = new PWExhibitorUtilities(event, context);
		PWDatabaseHelper helper = OpenHelperManager.getHelper(context, PWDatabaseHelper.class);
		helperHeld = true;
		try {
			// If this fails, dao stays null and favourites are disabled.
			dao = helper.getPWExhibitorDataDao();
		} catch (SQLException e) {
			Log.e(TAG, "SQLException: ", e);
		}
	}

	/**
	 * Call once, when the list is done: closes the cursor and the database behind it, and
	 * releases the favourites helper.
	 */
	public void closeDatabase() {
		// swapCursor returns the old cursor without closing it, so its database can be read before
		// the cursor is closed.
		Cursor old = swapCursor(null);
		if (old != null) {
			SQLiteDatabase database = old instanceof SQLiteCursor ? ((SQLiteCursor) old).getDatabase() : null;
			old.close();
			// Only a SQLiteCursor exposes its database; any other cursor is just closed.
			if (database != null && database.isOpen()) {
				database.close();
			}
		}
		if (helperHeld) {
			helperHeld = false;
			OpenHelperManager.releaseHelper();
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(R.layout.event_exhibitor_list_item, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// A new exhibitor is built on each bind, and the star listener captures it.
		final PWExhibitor exhibitor = new PWExhibitor(cursor);
		String eventString = event.getEventString();
		int standardColor = context.getResources().getColor(eventHelper.getStandardTextColor(eventString));

		TextView name = (TextView) view.findViewById(R.id.exhibitor_name);
		name.setText(exhibitor.getName());
		name.setTextColor(standardColor);

		// Only exhibitors counted with several booths need the booth table.
		List<String> booths;
		// A count of 3, for example, loads the list from exUtils; a count of 1 or 0 uses the row's
		// own booth column.
		if (eventHelper.getExhibitorBoothCount(event.getEventId(), exhibitor.getDbid()) > 1) {
			booths = exUtils.getExhibitorBoothList(exhibitor);
		} else {
			booths = Collections.singletonList(exhibitor.getBooth());
		}
		TextView booth = (TextView) view.findViewById(R.id.exhibitor_booth);
		// An empty list, or an empty first booth, leaves the booth text blank.
		if (booths.isEmpty() || TextUtils.isEmpty(booths.get(0))) {
			booth.setText("");
		} else {
			// If booth_text were "Booth", booths 101 and 102 would give "Booths 101, 102", and
			// booth 101 alone would give "Booth 101".
			booth.setText(context.getString(R.string.booth_text) + (booths.size() > 1 ? "s " : " ") + TextUtils.join(", ", booths));
		}
		booth.setTextColor(context.getResources().getColor(eventHelper.getHighlightTextColor(eventString)));

		final ImageButton star = (ImageButton) view.findViewById(R.id.exhibitor_favorite_star);
		// The favourite state is read from the table on every bind, because rows are reused.
		setStar(star, isFavorite(exhibitor));
		star.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleFavorite(exhibitor, star);
			}
		});
	}

	private QueryBuilder<PWExhibitor, Integer> favoriteQuery(PWExhibitor exhibitor) throws SQLException {
		QueryBuilder<PWExhibitor, Integer> query = dao.queryBuilder();
		// Rows are matched by the escaped name and by the event id derived from the event string.
		query.where().eq("name", PWDatabaseHelper.sqlEscapeString(exhibitor.getName())).and()
				.eq("eventId", eventHelper.getEventId(event.getEventString()));
		return query;
	}

	private boolean isFavorite(PWExhibitor exhibitor) {
		if (dao == null) {
			return false;
		}
		try {
			// Any matching row counts as a favourite.
			return !favoriteQuery(exhibitor).query().isEmpty();
		} catch (SQLException e) {
			Log.e(TAG, "SQLException: ", e);
			return false;
		}
	}

	private void toggleFavorite(PWExhibitor exhibitor, ImageButton star) {
		if (dao == null) {
			return;
		}
		try {
			if (isFavorite(exhibitor)) {
				// Deletes every matching row, so duplicates are removed together.
				dao.delete(favoriteQuery(exhibitor).query());
				setStar(star, false);
			} else {
				// The event id is set before create, so the new row matches later favoriteQuery
				// lookups.
				exhibitor.setEventId(eventHelper.getEventId(event.getEventString()));
				dao.create(exhibitor);
				setStar(star, true);
			}
		} catch (SQLException e) {
			// After a failure, the star keeps its previous state.
			Log.e(TAG, "SQLException: ", e);
		}
	}

	private void setStar(ImageButton star, boolean favorite) {
		// Both star icons are chosen per event string.
		star.setImageResource(favorite ? eventHelper.getFavoriteStarIcon(event.getEventString())
				: eventHelper.getNotFavoriteStarIcon(event.getEventString()));
	}
}
