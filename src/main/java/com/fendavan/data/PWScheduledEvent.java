/*
 * Copies the text columns of one schedule row and answers one question about it: whether two start
 * times fall on the same local day.
 */
package com.fendavan.data;

import android.database.Cursor;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A row of a schedule database, read by position: _id, name, description, sponsor, start, end,
 * type, location. start and end are GMT "yyyy-MM-dd'T'HH:mm:ss".
 */
public class PWScheduledEvent
{
	private String name;
	private String description;
	private String sponsor;
	private String start;
	private String end;
	private String type;
	private String location;

	public PWScheduledEvent(Cursor c)
	{
		// Column 0 (_id) is skipped, so the record keeps no id.
		name = c.getString(1);
		description = c.getString(2);
		sponsor = c.getString(3);
		start = c.getString(4);
		end = c.getString(5);
		type = c.getString(6);
		location = c.getString(7);
	}

	public String getName()
	{
		return name;
	}

	public String getDescription()
	{
		return description;
	}

	public String getSponsor()
	{
		return sponsor;
	}

	public String getStart()
	{
		return start;
	}

	public String getEnd()
	{
		return end;
	}

	public String getType()
	{
		return type;
	}

	public String getLocation()
	{
		return location;
	}

	/**
	 * Whether this event starts on the same calendar day as otherStart, both seen in the event's
	 * time zone (timeOffset, e.g. "GMT-05:00"). Times that do not parse are compared by their date
	 * part as written.
	 */
	public boolean onSameDay(String otherStart, String timeOffset)
	{
		// New formatters are made on each call because every call sets its own time zone on them;
		// getTimeZone falls back to GMT for an ID it does not recognise.
		SimpleDateFormat gmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
		gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		day.setTimeZone(TimeZone.getTimeZone(timeOffset));
		try {
			// Example with timeOffset "GMT-05:00": a start at 03:00 GMT on some day is 22:00 of
			// the day before in local time, so it matches an otherStart at 15:00 GMT on that
			// earlier day, even though the GMT date parts differ.
			return day.format(gmt.parse(start)).equals(day.format(gmt.parse(otherStart)));
		} catch (ParseException e) {
			// The first ten characters are the yyyy-MM-dd part, compared without any time-zone
			// shift.
			return start.regionMatches(0, otherStart, 0, 10);
		}
	}
}
