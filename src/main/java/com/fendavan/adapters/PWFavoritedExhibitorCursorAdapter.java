/*
 * Binds a cursor whose columns are read by position (0 row id, 1 name, 2 booth) to
 * event_favorite_list_item rows, so the query feeding it must keep that column order. Each bind
 * gives the star a listener that holds that row's id. A tap runs removeFavorite, which deletes the
 * matching row from the helper's PWExhibitor table for this event. It then requeries the same
 * cursor that the adapter is showing.
 */
package com.fendavan.adapters;

import android.content.Context;
import android.database.Cursor;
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
import com.fendavan.rew.R;
import com.fendavan.utils.PWDatabaseHelper;
import com.fendavan.utils.PWEventHelper;

import java.sql.SQLException;

/**
 * Rows of the favourite exhibitors of one event (the PWExhibitors query of
 * PWFavoriteExhibitorListFragment: _id, name, booth, ...). The star removes the favourite and
 * requeries the cursor, so the row leaves the list.
 */
public class PWFavoritedExhibitorCursorAdapter extends CursorAdapter {

	private static final String TAG = "PWFavoritedExhibitorCursorAdapter";

	private Context context;
	private PWEvent event;
	private PWEventHelper eventHelper;

	public PWFavoritedExhibitorCursorAdapter(Context context, PWEvent event, Cursor c, int flags) {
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

		TextView booth = (TextView) view.findViewById(R.id.product_company_name);
		booth.setText(context.getString(R.string.booth_text) + " " + cursor.getString(2));

		// Held as a final local so that the listener deletes the row bound here; rebinding a
		// recycled view installs a new listener with the new row's id.
		final int dbid = cursor.getInt(0);
		ImageButton star = (ImageButton) view.findViewById(R.id.favorite_item_star);
		star.setImageResource(eventHelper.getFavoriteStarIcon(event.getEventString()));
		star.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				removeFavorite(dbid);
			}
		});
	}

	private void removeFavorite(int dbid) {
		// The helper is taken on each tap and released in finally, so every getHelper here is
		// matched by exactly one releaseHelper, even when the delete throws.
		PWDatabaseHelper helper = OpenHelperManager.getHelper(context, PWDatabaseHelper.class);
		try {
			DeleteBuilder<PWExhibitor, Integer> delete = helper.getPWExhibitorDataDao().deleteBuilder();
			// The event id condition limits the delete to this event's favourites; the id comes
			// from PWEventHelper for the event string.
			delete.where().eq("dbid", new SelectArg(dbid)).and()
					.eq("eventId", new SelectArg(eventHelper.getEventId(event.getEventString())));
			delete.delete();
			// requery notifies the adapter, which then drops the removed row
			getCursor().requery();
		} catch (SQLException e) {
			// The requery sits after the delete inside the try, so on failure the cursor is left
			// as it is and the row stays in the list.
			Log.e(TAG, "SQLException: ", e);
		} finally {
			OpenHelperManager.releaseHelper();
		}
	}
}
