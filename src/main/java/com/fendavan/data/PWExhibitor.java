/*
 * Serves three paths: ORMLite persists the annotated fields as a PWExhibitors row, the cursor
 * constructor reads an event or favourites query, and the Parcel pair moves an exhibitor between
 * screens. The generated id is left out of the parcel. eventId comes only from setEventId, so it
 * is null for a cursor-built exhibitor until the caller sets it.
 */
package com.fendavan.data;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * An exhibiting company. Built from a company row (event database) or a PWExhibitors row
 * (favourites database); both queries list the same 14 columns in the same order under different
 * names, so the cursor is read by position.
 */
@DatabaseTable(tableName = "PWExhibitors")
public class PWExhibitor implements Parcelable
{
	/**
	 * Assigned by ORMLite on insert; it is not parcelled, so an unparcelled exhibitor always has
	 * id 0.
	 */
	@DatabaseField(generatedId = true)
	private int id;
	/**
	 * Column 0 of the source row, kept as an ordinary column beside the generated id.
	 */
	@DatabaseField
	private int dbid;
	@DatabaseField
	private String name;
	@DatabaseField
	private String booth;
	@DatabaseField
	private String address;
	@DatabaseField
	private String city;
	@DatabaseField
	private String state;
	@DatabaseField
	private String zipcode;
	@DatabaseField
	private String website;
	@DatabaseField
	private String emailaddress;
	@DatabaseField
	private String phonenumber;
	@DatabaseField
	private String faxnumber;
	@DatabaseField
	private String country;
	@DatabaseField
	private String description;
	@DatabaseField
	private String logoPath;
	@DatabaseField
	private String eventId;

	/**
	 * ORMLite builds rows through a no-argument constructor, so this one must stay.
	 */
	public PWExhibitor()
	{
	}

	/**
	 * The cursor must be on a row with at least 14 columns; index 0 is read as an int and the rest
	 * as strings, so a reordered query shifts every field.
	 */
	public PWExhibitor(Cursor c)
	{
		dbid = c.getInt(0);
		name = c.getString(1);
		booth = c.getString(2);
		address = c.getString(3);
		city = c.getString(4);
		state = c.getString(5);
		zipcode = c.getString(6);
		website = c.getString(7);
		emailaddress = c.getString(8);
		phonenumber = c.getString(9);
		faxnumber = c.getString(10);
		country = c.getString(11);
		description = c.getString(12);
		logoPath = c.getString(13);
	}

	/**
	 * Reads 15 values in writeToParcel's order; a new field must be added at the same place in
	 * both.
	 */
	private PWExhibitor(Parcel in)
	{
		dbid = in.readInt();
		name = in.readString();
		booth = in.readString();
		address = in.readString();
		city = in.readString();
		state = in.readString();
		zipcode = in.readString();
		website = in.readString();
		emailaddress = in.readString();
		phonenumber = in.readString();
		faxnumber = in.readString();
		country = in.readString();
		description = in.readString();
		logoPath = in.readString();
		eventId = in.readString();
	}

	public int getDbid()
	{
		return dbid;
	}

	public String getName()
	{
		return name;
	}

	public String getBooth()
	{
		return booth;
	}

	public String getAddress()
	{
		return address;
	}

	public String getCity()
	{
		return city;
	}

	public String getState()
	{
		return state;
	}

	public String getZipcode()
	{
		return zipcode;
	}

	public String getWebsite()
	{
		return website;
	}

	public String getPhonenumber()
	{
		return phonenumber;
	}

	public String getFaxnumber()
	{
		return faxnumber;
	}

	public String getCountry()
	{
		return country;
	}

	public String getDescription()
	{
		return description;
	}

	public String getLogoPath()
	{
		return logoPath;
	}

	/**
	 * The favourites table keeps one row per event; set before storing.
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
		// same order as PWExhibitor(Parcel)
		dest.writeInt(dbid);
		dest.writeString(name);
		dest.writeString(booth);
		dest.writeString(address);
		dest.writeString(city);
		dest.writeString(state);
		dest.writeString(zipcode);
		dest.writeString(website);
		dest.writeString(emailaddress);
		dest.writeString(phonenumber);
		dest.writeString(faxnumber);
		dest.writeString(country);
		dest.writeString(description);
		dest.writeString(logoPath);
		dest.writeString(eventId);
	}

	/**
	 * Android finds this through the public static field named CREATOR; renaming it breaks
	 * unparcelling.
	 */
	public static final Parcelable.Creator<PWExhibitor> CREATOR = new Parcelable.Creator<PWExhibitor>()
	{
		@Override
		public PWExhibitor createFromParcel(Parcel source)
		{
			return new PWExhibitor(source);
		}

		@Override
		public PWExhibitor[] newArray(int size)
		{
			return new PWExhibitor[size];
		}
	};
}
