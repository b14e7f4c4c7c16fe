/*
 * Describes a menu row and builds the intent that opens its screen. Three constructors cover a
 * plain item, an item for an event and an item for a topic centre. getIntent turns whichever of
 * event or topic centre is set into an extra. equals and hashCode let callers find duplicate rows.
 */
package com.fendavan.data;

import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.fendavan.utils.PWEventHelper;

/**
 * An entry of a side menu: an icon (resource id or drawable), a title and the activity it opens.
 * A short class name means com.fendavan.activities.&lt;name&gt;. No Context is used, because
 * PWApplication builds the fixed items in its constructor.
 */
public class PWLeftNavigationItem
{
	/**
	 * Ends with a dot so that a bare class name can be appended directly.
	 */
	private static final String ACTIVITIES_PACKAGE = "com.fendavan.activities.";

	private int iconResId;
	private Drawable icon;
	private String title;
	private String packageName;
	private String className;
	private PWEvent event;
	private PWTopicCenter topicCenter;

	public PWLeftNavigationItem(int iconResId, String title, String packageName, String className)
	{
		this.iconResId = iconResId;
		this.title = title;
		this.packageName = packageName;
		this.className = className;
	}

	/**
	 * An item that opens the given event: the event's menu icon and navigation name.
	 */
	public PWLeftNavigationItem(PWEvent event, PWEventHelper helper, String packageName, String className)
	{
		this(helper.getEventMenuIconId(event.getEventString()), helper.getNavEventName(event.getEventString()),
				packageName, className);
		this.event = event;
	}

	/**
	 * Unlike the first constructor, this one takes className before packageName; iconResId is 0
	 * for such items, which use the drawable instead.
	 */
	public PWLeftNavigationItem(Drawable icon, String title, String className, String packageName, PWTopicCenter tc)
	{
		this(0, title, packageName, className);
		this.icon = icon;
		this.topicCenter = tc;
	}

	public int getIconResId()
	{
		return iconResId;
	}

	/**
	 * The drawable icon of a topic-centre item, or null when the item has a resource id instead.
	 */
	public Drawable getIcon()
	{
		return icon;
	}

	public String getTitle()
	{
		return title;
	}

	public void setEvent(PWEvent event)
	{
		this.event = event;
	}

	/**
	 * The intent that opens this item's activity, with the item's event as the "event" extra and a
	 * topic centre's name as the "topiccenter" extra;
	 * null when the item names no activity.
	 */
	public Intent getIntent()
	{
		if (className == null || className.isEmpty()) {
			return null;
		}
		Intent intent = new Intent();
		// A name containing a dot is taken as fully qualified; otherwise the prefix is added, so
		// "PWMapActivity" becomes "com.fendavan.activities.PWMapActivity".
		intent.setClassName(packageName, className.contains(".") ? className : ACTIVITIES_PACKAGE + className);
		if (event != null) {
			intent.putExtra("event", event);
		}
		if (topicCenter != null) {
			intent.putExtra("topiccenter", topicCenter.getTcName());
		}
		return intent;
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o) {
			return true;
		}
		if (!(o instanceof PWLeftNavigationItem)) {
			return false;
		}
		PWLeftNavigationItem other = (PWLeftNavigationItem) o;
		return same(title, other.title) && same(className, other.className) && same(event, other.event);
	}

	@Override
	public int hashCode()
	{
		// Leaves out event, which equals does compare, so items that differ only by event share a
		// hash code; equal items always agree here.
		return (title == null ? 0 : title.hashCode()) * 31 + (className == null ? 0 : className.hashCode());
	}

	private static boolean same(Object a, Object b)
	{
		// Null-safe equality: two nulls match, a null and a value do not.
		return a == null ? b == null : a.equals(b);
	}
}
