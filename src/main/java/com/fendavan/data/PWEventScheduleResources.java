/*
 * Holds one raw resource id, fixed at construction and never changed, for the code that copies the
 * schedule database.
 */
package com.fendavan.data;

/**
 * The resources of an event's schedule screen (schedule of events or special events): the raw
 * SQLite database (table schedule) that is copied for the event on each download.
 */
public class PWEventScheduleResources
{
	private int database_resource;

	public PWEventScheduleResources(int database_resource)
	{
		this.database_resource = database_resource;
	}

	public int getDatabase_resource()
	{
		return database_resource;
	}
}
