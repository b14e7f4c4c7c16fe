/*
 * Pairs a title with a URL, both fixed at construction and unchecked.
 */
package com.fendavan.data;

/**
 * A video of an event: its title and the URL PWEventVideoPlayer plays.
 */
public class PWVideo
{
	private String title;
	private String url;

	public PWVideo(String title, String url)
	{
		this.title = title;
		this.url = url;
	}

	public String getTitle()
	{
		return title;
	}

	public String getUrl()
	{
		return url;
	}
}
