/*
 * Carries eight display strings, fixed at construction, with one getter each and no logic; null
 * values pass through unchanged.
 */
package com.fendavan.data;

/**
 * The general-info texts of an event, as PWGeneralInfoActivity shows them.
 */
public class PWGeneralInfo
{
	private String dates;
	private String description;
	private String subHeader;
	private String description2;
	private String address;
	private String phone;
	private String url;
	private String supportEmail;

	/**
	 * All eight parameters are strings, so a call that swaps two of them still compiles and shows
	 * the texts in the wrong places; keep the argument order in step with this parameter list.
	 */
	public PWGeneralInfo(String dates, String description, String subHeader, String description2,
			String address, String phone, String url, String supportEmail)
	{
		this.dates = dates;
		this.description = description;
		this.subHeader = subHeader;
		this.description2 = description2;
		this.address = address;
		this.phone = phone;
		this.url = url;
		this.supportEmail = supportEmail;
	}

	public String getGenInfoDates()
	{
		return dates;
	}

	public String getGenInfoDescription()
	{
		return description;
	}

	public String getGenInfoSubHeader()
	{
		return subHeader;
	}

	public String getGenInfoDescription2()
	{
		return description2;
	}

	public String getGenInfoAddress()
	{
		return address;
	}

	public String getGenInfoPhone()
	{
		return phone;
	}

	public String getGenInfoUrl()
	{
		return url;
	}

	public String getGenInfoSupportemail()
	{
		return supportEmail;
	}
}
