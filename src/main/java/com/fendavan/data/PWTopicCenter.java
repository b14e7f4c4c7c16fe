/*
 * Reads two text columns of one row and replaces each "~" in them with filesDir.
 */
package com.fendavan.data;

import android.database.Cursor;

/**
 * A topiccenters row of the config database, read by column name: name, icon (a file name under
 * the assets' images/&lt;screen_size&gt;/). As in the config's keyvalue table, "~" stands for the
 * files directory.
 */
public class PWTopicCenter
{
	private String tcName;
	private String iconFileName;

	public PWTopicCenter(String filesDir, Cursor c)
	{
		// getColumnIndexOrThrow throws IllegalArgumentException when a column is missing;
		// replaceAll takes "~" as a regex, which matches the plain character.
		tcName = c.getString(c.getColumnIndexOrThrow("name")).replaceAll("~", filesDir);
		iconFileName = c.getString(c.getColumnIndexOrThrow("icon")).replaceAll("~", filesDir);
	}

	public String getTcName()
	{
		return tcName;
	}

	public String getIconFileName()
	{
		return iconFileName;
	}
}
