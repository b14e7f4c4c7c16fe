/*
 * Answers booth questions against an event's content database: which booths an exhibitor holds and
 * which exhibitors share a booth. Exhibitors with several booths are listed in a company_booth
 * table keyed by event and company id. Exhibitors with one booth are answered from their own booth
 * field. Each query opens the database read-only, reads, and closes it in a finally block, and any
 * failure yields an empty or partial list instead of an exception.
 */
package com.fendavan.utils;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.fendavan.data.PWEvent;
import com.fendavan.data.PWExhibitor;

/**
 * Booth look-ups in an event's content database: the booths of one exhibitor and the exhibitors
 * of one booth. Each call opens the database read-only and closes it again.
 */
public class PWExhibitorUtilities {

	private static final String TAG = "PWExhibitorUtilities";
	/**
	 * Shared select list, so both booth-exhibitor queries return the same columns for
	 * PWExhibitor(cursor).
	 */
	private static final String COMPANY_COLUMNS = "SELECT dbid, name, booth, address, city, state, zipcode, website, emailaddress, phonenumber, faxnumber, country, description, logo_path FROM company";
	private static final String EXHIBITOR_BOOTHS_QUERY = "SELECT booth FROM company_booth WHERE event_id = ? AND company_id = ? ORDER BY booth;";
	/**
	 * Matches exhibitors whose own booth column equals the booth, or who appear in company_booth
	 * for it. The IN form returns each company once even when both conditions hold.
	 */
	private static final String BOOTH_EXHIBITORS_QUERY = COMPANY_COLUMNS + " WHERE booth = ? OR dbid IN (SELECT company_id FROM company_booth WHERE event_id = ? AND booth = ?) ORDER BY name;";
	private static final String BOOTH_EXHIBITORS_NO_TABLE_QUERY = COMPANY_COLUMNS + " WHERE booth = ? ORDER BY name;";

	private PWEvent event;
	private PWEventHelper eventHelper;

	public PWExhibitorUtilities(PWEvent event, Context context) {
		this.event = event;
		eventHelper = PWEventHelper.getPwEventHelper(context);
	}

	/**
	 * The exhibitor's booths: from company_booth when the booth counts (kept per numeric event id
	 * by EventDownloaderService) give it more than one, else its own booth. Never null.
	 */
	public List<String> getExhibitorBoothList(PWExhibitor exhibitor) {
		ArrayList<String> booths = new ArrayList<String>();
		// The count test avoids opening the database in the single-booth case.
		if (eventHelper.getExhibitorBoothCount(event.getEventId(), exhibitor.getDbid()) > 1) {
			SQLiteDatabase database = openDatabase();
			if (database != null) {
				try {
					// The event id and the company id are bound as parameters, not spliced into
					// the SQL text.
					Cursor cursor = database.rawQuery(EXHIBITOR_BOOTHS_QUERY, new String[] { event.getEventId(), Integer.toString(exhibitor.getDbid()) });
					while (cursor.moveToNext()) {
						booths.add(cursor.getString(0));
					}
					cursor.close();
				} catch (Exception e) {
					Log.e(TAG, "Exception: " + e.getMessage());
				} finally {
					database.close();
				}
			}
		}
		// Used when the table gave no rows, the count was 1 or less, or the database did not open;
		// a blank or null booth leaves the list empty.
		if (booths.isEmpty() && exhibitor.getBooth() != null && !exhibitor.getBooth().trim().isEmpty()) {
			booths.add(exhibitor.getBooth());
		}
		return booths;
	}

	/**
	 * The exhibitors in a booth, by name: those whose own booth it is and those listed for it in
	 * company_booth (when that table exists). Never null.
	 */
	public ArrayList<PWExhibitor> getBoothExhibitorList(String booth) {
		ArrayList<PWExhibitor> exhibitors = new ArrayList<PWExhibitor>();
		SQLiteDatabase database = openDatabase();
		if (database == null) {
			return exhibitors;
		}
		try {
			Cursor cursor;
			try {
				// booth is bound twice: once for the company column and once for company_booth.
				cursor = database.rawQuery(BOOTH_EXHIBITORS_QUERY, new String[] { booth, event.getEventId(), booth });
			} catch (Exception e) {
				// company_booth is optional in the content database
				cursor = database.rawQuery(BOOTH_EXHIBITORS_NO_TABLE_QUERY, new String[] { booth });
			}
			while (cursor.moveToNext()) {
				exhibitors.add(new PWExhibitor(cursor));
			}
			cursor.close();
		} catch (Exception e) {
			// A failure while reading keeps the exhibitors already added.
			Log.e(TAG, "Exception: " + e.getMessage());
		} finally {
			database.close();
		}
		return exhibitors;
	}

	private SQLiteDatabase openDatabase() {
		try {
			// NO_LOCALIZED_COLLATORS skips the locale setup that would need to write the
			// android_metadata table, which a read-only open cannot do.
			return SQLiteDatabase.openDatabase(event.getDbPath(), null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		} catch (Exception e) {
			Log.e(TAG, "Exception: " + e.getMessage());
			return null;
		}
	}
}
