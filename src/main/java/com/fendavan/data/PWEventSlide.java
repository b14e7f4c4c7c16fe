/*
 * Has no state, so its parcel form is empty and both sides stay in step trivially.
 */
package com.fendavan.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A slide of an event. PWEvent carries its slides through its parcel; nothing reads them.
 */
public class PWEventSlide implements Parcelable
{
	public PWEventSlide()
	{
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
	}

	public static final Parcelable.Creator<PWEventSlide> CREATOR = new Parcelable.Creator<PWEventSlide>()
	{
		@Override
		public PWEventSlide createFromParcel(Parcel source)
		{
			// Reads nothing, matching the empty writeToParcel; any new field must be written there
			// and read here in the same order.
			return new PWEventSlide();
		}

		@Override
		public PWEventSlide[] newArray(int size)
		{
			return new PWEventSlide[size];
		}
	};
}
