/*
 * Copies three columns of one cursor row into strings; no cursor reference is kept.
 */
package com.fendavan.data;

import android.database.Cursor;

/**
 * A binaries_with_diff row of an event config database, read by position: type, name, url,
 * filename. The url is the version-check URL.
 */
public class PWEventConfigRecord
{
	private String type;
	private String name;
	private String diffUrl;

	/**
	 * The cursor must already be on a row; the filename column is not read.
	 */
	public PWEventConfigRecord(Cursor c)
	{
		type = c.getString(0);
		name = c.getString(1);
		diffUrl = c.getString(2);
	}

	public String getType()
	{
		return type;
	}

	public String getName()
	{
		return name;
	}

	public String getDiffUrl()
	{
		return diffUrl;
	}
}
