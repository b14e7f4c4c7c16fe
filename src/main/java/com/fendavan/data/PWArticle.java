/*
 * Holds one title, fixed at construction and read only through toString; a null title makes
 * toString return null.
 */
package com.fendavan.data;

/**
 * An article of the reader's lists. The list shows its title only.
 */
public class PWArticle
{
	private String title;

	public PWArticle(String title)
	{
		this.title = title;
	}

	/**
	 * The article list shows each article through toString, so this is its title.
	 */
	@Override
	public String toString()
	{
		return title;
	}
}
