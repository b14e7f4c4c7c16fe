/*
 * Extends PWSession with one string, read from index 10 of the same cursor and appended last in
 * the parcel.
 */
package com.fendavan.data;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A session seen from one speaker: PWSession's ten columns, then the link's speaker_type
 * (column 10) as the speaker's role. It is passed as a "session" extra and read back as a
 * PWSession.
 */
public class PWSpeakerSession extends PWSession
{
	private String role;

	public PWSpeakerSession(Cursor c)
	{
		super(c);
		// The query must list PWSession's ten columns first, so that index 10 is speaker_type.
		role = c.getString(10);
	}

	private PWSpeakerSession(Parcel in)
	{
		super(in);
		role = in.readString();
	}

	public String getRole()
	{
		return role;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// Base fields first, then role, matching the Parcel constructor, which calls super(in)
		// before readString.
		super.writeToParcel(dest, flags);
		dest.writeString(role);
	}

	/**
	 * A Parcel records the concrete class, so unparcelling uses this CREATOR and keeps the role
	 * even when the reader asks for a PWSession.
	 */
	public static final Parcelable.Creator<PWSpeakerSession> CREATOR = new Parcelable.Creator<PWSpeakerSession>()
	{
		@Override
		public PWSpeakerSession createFromParcel(Parcel source)
		{
			return new PWSpeakerSession(source);
		}

		@Override
		public PWSpeakerSession[] newArray(int size)
		{
			return new PWSpeakerSession[size];
		}
	};
}
