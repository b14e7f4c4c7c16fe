/*
 * Holds a user name, a message text and an image URL, all fixed at construction; no field is
 * checked for null.
 */
package com.fendavan.data;

/**
 * A tweet shown by PWTwitterListAdapter.
 */
public class PWTweet
{
	private String userName;
	private String message;
	private String imageUrl;

	public PWTweet(String userName, String message, String imageUrl)
	{
		this.userName = userName;
		this.message = message;
		this.imageUrl = imageUrl;
	}

	public String getUserName()
	{
		return userName;
	}

	public String getMessage()
	{
		return message;
	}

	public String getImageUrl()
	{
		return imageUrl;
	}
}
