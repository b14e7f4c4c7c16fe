/*
 * Holds two resource ids, fixed at construction; whoever reads them resolves the string arrays and
 * matches their entries by index.
 */
package com.fendavan.data;

/**
 * The registration schedule of an event: the string-array resource ids of its days and of the
 * opening hours of each day (same order).
 */
public class PWRegistrationDaysResource
{
	private int daysArrayResId;
	private int hoursArrayResId;

	public PWRegistrationDaysResource(int daysArrayResId, int hoursArrayResId)
	{
		this.daysArrayResId = daysArrayResId;
		this.hoursArrayResId = hoursArrayResId;
	}

	public int getDaysArrayResId()
	{
		return daysArrayResId;
	}

	public int getHoursArrayResId()
	{
		return hoursArrayResId;
	}
}
