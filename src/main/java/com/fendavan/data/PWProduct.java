/*
 * Like the exhibitor, feeds ORMLite through annotated fields, reads query rows by index and
 * travels between screens as a Parcel. The generated id is not parcelled, and eventId stays null
 * after the cursor constructor until setEventId is called.
 */
package com.fendavan.data;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A product. Built from a product row (event database) or a PWProducts row (favourites database),
 * read by position: productid, name, description, description_online, image_path, companyid.
 */
@DatabaseTable(tableName = "PWProducts")
public class PWProduct implements Parcelable
{
	/**
	 * Set by ORMLite on insert; an unparcelled product always has 0 here.
	 */
	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField
	private int productId;
	@DatabaseField
	private String name;
	@DatabaseField
	private String description;
	@DatabaseField
	private String descriptionOnline;
	@DatabaseField
	private String imagePath;
	@DatabaseField
	private int companyId;
	@DatabaseField
	private String eventId;

	/**
	 * Kept for ORMLite, which needs a no-argument constructor.
	 */
	public PWProduct()
	{
	}

	/**
	 * The cursor must be on a row; columns 0 and 5 are read as ints and the rest as strings, so
	 * the query's column order is binding.
	 */
	public PWProduct(Cursor c)
	{
		productId = c.getInt(0);
		name = c.getString(1);
		description = c.getString(2);
		descriptionOnline = c.getString(3);
		imagePath = c.getString(4);
		companyId = c.getInt(5);
	}

	/**
	 * Reads seven values in writeToParcel's order; keep both lists in step when adding fields.
	 */
	private PWProduct(Parcel in)
	{
		productId = in.readInt();
		name = in.readString();
		description = in.readString();
		descriptionOnline = in.readString();
		imagePath = in.readString();
		companyId = in.readInt();
		eventId = in.readString();
	}

	public int getProductId()
	{
		return productId;
	}

	public String getName()
	{
		return name;
	}

	public String getDescriptionOnline()
	{
		return descriptionOnline;
	}

	public String getImagePath()
	{
		return imagePath;
	}

	public int getCompanyId()
	{
		return companyId;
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
		// same order as PWProduct(Parcel)
		dest.writeInt(productId);
		dest.writeString(name);
		dest.writeString(description);
		dest.writeString(descriptionOnline);
		dest.writeString(imagePath);
		dest.writeInt(companyId);
		dest.writeString(eventId);
	}

	/**
	 * Must stay a public static field named CREATOR for Android to unparcel products.
	 */
	public static final Parcelable.Creator<PWProduct> CREATOR = new Parcelable.Creator<PWProduct>()
	{
		@Override
		public PWProduct createFromParcel(Parcel source)
		{
			return new PWProduct(source);
		}

		@Override
		public PWProduct[] newArray(int size)
		{
			return new PWProduct[size];
		}
	};
}
