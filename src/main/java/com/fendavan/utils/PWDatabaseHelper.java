/*
 * Opens the local favourites SQLite database through ORMLite. It creates one table per favourite
 * type on first open and hands out an integer-keyed DAO for each. sqlEscapeString is a standalone
 * static helper for text that goes inside quoted SQL literals.
 */
package com.fendavan.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.fendavan.data.PWExhibitor;
import com.fendavan.data.PWProduct;
import com.fendavan.data.PWSession;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * The favourites database: tables PWExhibitors, PWProducts and PWSessions, each row carrying the
 * eventId of the event it was starred in. Obtain it with OpenHelperManager.getHelper.
 */
public class PWDatabaseHelper extends OrmLiteSqliteOpenHelper
{
	private static final String TAG = "PWDatabaseHelper";
	/**
	 * Raising DATABASE_VERSION makes the open helper call onUpgrade on existing installs.
	 */
	private static final String DATABASE_NAME = "pw_favorites.db";
	private static final int DATABASE_VERSION = 1;

	public PWDatabaseHelper(Context context)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource)
	{
		try {
			TableUtils.createTable(connectionSource, PWExhibitor.class);
			TableUtils.createTable(connectionSource, PWProduct.class);
			TableUtils.createTable(connectionSource, PWSession.class);
		} catch (SQLException e) {
			Log.e(TAG, "Can't create the favourites tables", e);
			// The exception is rethrown unchecked because onCreate cannot declare SQLException, so
			// opening the database fails instead of running without tables.
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion)
	{
		// only one version exists so far
	}

	public Dao<PWExhibitor, Integer> getPWExhibitorDataDao() throws SQLException
	{
		// Each call goes through ORMLite's getDao, which caches DAOs, so repeated calls are cheap.
		return getDao(PWExhibitor.class);
	}

	public Dao<PWProduct, Integer> getPWProductDataDao() throws SQLException
	{
		return getDao(PWProduct.class);
	}

	public Dao<PWSession, Integer> getPWSessionDataDao() throws SQLException
	{
		return getDao(PWSession.class);
	}

	/**
	 * Makes s safe inside a single-quoted SQL literal, as ORMLite writes the values of where().eq():
	 * each ' becomes ''. The literal then still compares equal to the unescaped stored value.
	 */
	public static String sqlEscapeString(String s)
	{
		// For example, O'Hare becomes O''Hare, and null stays null.
		return s == null ? null : s.replace("'", "''");
	}
}
