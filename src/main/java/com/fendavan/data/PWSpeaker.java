/*
 * Copies a speaker row's id, names, title, company, bio and type, and passes them between screens
 * as a Parcel; unlike sessions, it is not an ORMLite table.
 */
package com.fendavan.data;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A speaker row, read by position: id, company, first, last, title, bio, address1, address2,
 * city, state, zip, country, email, type.
 */
public class PWSpeaker implements Parcelable
{
	private int speakerId;
	private String company;
	private String first;
	private String last;
	private String title;
	private String bio;
	private String type;

	public PWSpeaker(Cursor c)
	{
		speakerId = c.getInt(0);
		// title and company go through a stripHtml that throws on null
		company = PWSession.notNull(c.getString(1));
		// first, last and bio stay null when their columns are NULL.
		first = c.getString(2);
		last = c.getString(3);
		title = PWSession.notNull(c.getString(4));
		bio = c.getString(5);
		// Indexes 6 to 12 (address through email) are not read; type sits at index 13, so the
		// query must keep all fourteen columns in order.
		type = c.getString(13);
	}

	/**
	 * Reads seven values in writeToParcel's order.
	 */
	private PWSpeaker(Parcel in)
	{
		speakerId = in.readInt();
		company = in.readString();
		first = in.readString();
		last = in.readString();
		title = in.readString();
		bio = in.readString();
		type = in.readString();
	}

	public int getSpeakerId()
	{
		return speakerId;
	}

	public String getCompany()
	{
		return company;
	}

	public String getFirst()
	{
		return first;
	}

	public String getLast()
	{
		return last;
	}

	public String getTitle()
	{
		return title;
	}

	public String getBio()
	{
		return bio;
	}

	public String getType()
	{
		return type;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// same order as PWSpeaker(Parcel)
		dest.writeInt(speakerId);
		dest.writeString(company);
		dest.writeString(first);
		dest.writeString(last);
		dest.writeString(title);
		dest.writeString(bio);
		dest.writeString(type);
	}

	/**
	 * Public, static and named CREATOR, as Android requires for unparcelling.
	 */
	public static final Parcelable.Creator<PWSpeaker> CREATOR = new Parcelable.Creator<PWSpeaker>()
	{
		@Override
		public PWSpeaker createFromParcel(Parcel source)
		{
			return new PWSpeaker(source);
		}

		@Override
		public PWSpeaker[] newArray(int size)
		{
			return new PWSpeaker[size];
		}
	};
}
