/*
 * Holds one session for lists, detail screens and the favourites table. The cursor constructor
 * maps ten positional columns, ORMLite stores the annotated fields, and the Parcel pair carries
 * everything but the generated id between screens. notNull is shared with PWSpeaker to turn NULL
 * text columns into empty strings.
 */
package com.fendavan.data;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A session or paper. Built from a session row (event database) or a PWSessions row (favourites
 * database), read by position: id, name, description, start_time, end_time, tracks, type,
 * cancelled, room, parent_session_id (a literal 0 from the favourites). Times are GMT
 * "yyyy-MM-dd'T'HH:mm:ss".
 */
@DatabaseTable(tableName = "PWSessions")
public class PWSession implements Parcelable
{
	/**
	 * Generated by ORMLite on insert and not parcelled, so it is 0 after unparcelling.
	 */
	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField
	private int sessionid;
	@DatabaseField
	private String name;
	@DatabaseField
	private String description;
	@DatabaseField
	private String startTime;
	@DatabaseField
	private String endTime;
	@DatabaseField
	private String track;
	@DatabaseField
	private String type;
	@DatabaseField
	private boolean isCancelled;
	@DatabaseField
	private String room;
	@DatabaseField
	private String eventId;

	/**
	 * Not annotated, so ORMLite does not store it in the favourites table.
	 */
	private int parentSessionId;

	public PWSession()
	{
	}

	public PWSession(Cursor c)
	{
		sessionid = c.getInt(0);
		// name and room are shown and tested with isEmpty, so a NULL column becomes ""
		name = notNull(c.getString(1));
		description = c.getString(2);
		startTime = c.getString(3);
		endTime = c.getString(4);
		track = c.getString(5);
		type = c.getString(6);
		// Any non-zero value counts as cancelled.
		isCancelled = c.getInt(7) != 0;
		room = notNull(c.getString(8));
		parentSessionId = c.getInt(9);
	}

	/**
	 * Protected so that PWSpeakerSession can read these base fields first and then its own.
	 */
	protected PWSession(Parcel in)
	{
		sessionid = in.readInt();
		name = in.readString();
		description = in.readString();
		startTime = in.readString();
		endTime = in.readString();
		track = in.readString();
		type = in.readString();
		isCancelled = in.readInt() != 0;
		room = in.readString();
		parentSessionId = in.readInt();
		eventId = in.readString();
	}

	/**
	 * Package-private so that PWSpeaker can reuse it; a non-null input is returned as it is.
	 */
	static String notNull(String s)
	{
		return s == null ? "" : s;
	}

	public int getSessionId()
	{
		return sessionid;
	}

	public int getParentSessionId()
	{
		return parentSessionId;
	}

	public String getName()
	{
		return name;
	}

	public String getDescription()
	{
		return description;
	}

	/**
	 * The only setter for shown text; it replaces the description read from the row.
	 */
	public void setDescription(String description)
	{
		this.description = description;
	}

	public String getStartTime()
	{
		return startTime;
	}

	public String getEndTime()
	{
		return endTime;
	}

	public String getTrack()
	{
		return track;
	}

	public String getRoom()
	{
		return room;
	}

	/**
	 * Marks the event the favourites row belongs to; it is null until set, including after the
	 * cursor constructor.
	 */
	public void setEventId(String eventId)
	{
		this.eventId = eventId;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// same order as PWSession(Parcel)
		dest.writeInt(sessionid);
		dest.writeString(name);
		dest.writeString(description);
		dest.writeString(startTime);
		dest.writeString(endTime);
		dest.writeString(track);
		dest.writeString(type);
		// The boolean travels as 1 or 0 and is read back with != 0.
		dest.writeInt(isCancelled ? 1 : 0);
		dest.writeString(room);
		dest.writeInt(parentSessionId);
		dest.writeString(eventId);
	}

	/**
	 * Must stay public, static and named CREATOR; PWSpeakerSession declares its own so that its
	 * extra field is read.
	 */
	public static final Parcelable.Creator<PWSession> CREATOR = new Parcelable.Creator<PWSession>()
	{
		@Override
		public PWSession createFromParcel(Parcel source)
		{
			return new PWSession(source);
		}

		@Override
		public PWSession[] newArray(int size)
		{
			return new PWSession[size];
		}
	};
}
