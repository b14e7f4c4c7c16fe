/*
 * Supplies the fixed design of the sample EXPO event. This covers its identifiers, session dates,
 * ad URLs, raw and string resources, and the theme, menu and drawable ids its screens use. Most
 * getters build a new object on each call from constants or app resources. Only the navigation
 * list is built once and cached, so changes callers make to its items persist for later calls.
 */
package com.fendavan.utils;

import android.content.Context;
import android.content.res.Resources;

import com.fendavan.PWApplication;
import com.fendavan.data.PWEventScheduleResources;
import com.fendavan.data.PWEventSlide;
import com.fendavan.data.PWGeneralInfo;
import com.fendavan.data.PWLeftNavigationItem;
import com.fendavan.data.PWRegistrationDaysResource;
import com.fendavan.data.PWWebPage;
import com.fendavan.rew.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Design of the sample event EXPO.
 */
public class PWExpoEventDesign implements PWEventDesignInterface {

	public static final String EVENT_STRING = "EXPO";
	/**
	 * Base for the ad page URLs in getEventAds; it points at a port on the local host.
	 */
	private static final String AD_BASE_URL = "http://localhost:18080/ads/";

	private Resources resources;
	private ArrayList<PWLeftNavigationItem> navigationList;

	public PWExpoEventDesign(Context context)
	{
		// Only the Resources are kept, not the Context, and every string lookup goes through them.
		this.resources = context.getResources();
	}

	@Override
	public ArrayList<Integer> getFloorPlanMapIDs()
	{
		// A fresh list on each call, so callers may change it without affecting later calls.
		return new ArrayList<Integer>(Arrays.asList(1, 2));
	}

	@Override
	public String getEventId()
	{
		return "101";
	}

	@Override
	public ArrayList<String> getSessionDaysLabels()
	{
		// The string array is copied into a new ArrayList, so the caller gets a list it can
		// change.
		return new ArrayList<String>(Arrays.asList(resources.getStringArray(R.array.expo_session_days)));
	}

	@Override
	public String getTimeOffset()
	{
		return "GMT-05:00";
	}

	@Override
	public ArrayList<String> getSessionSQLDates()
	{
		// Session days as yyyy-MM-dd strings, the form SQLite date functions accept.
		return new ArrayList<String>(Arrays.asList("2026-03-10", "2026-03-11"));
	}

	@Override
	public HashMap<String, String> getEventAds()
	{
		HashMap<String, String> ads = new HashMap<String, String>();
		// Keys are screen names and values are full ad page URLs; home maps to AD_BASE_URL
		// followed by home.html.
		ads.put("home", AD_BASE_URL + "home.html");
		ads.put("exhibitors", AD_BASE_URL + "exhibitors.html");
		return ads;
	}

	@Override
	public ArrayList<PWEventSlide> getSlides()
	{
		// No slides, returned as an empty list rather than null.
		return new ArrayList<PWEventSlide>();
	}

	@Override
	public String getConfigVersion()
	{
		return "1";
	}

	@Override
	public PWEventScheduleResources getSpecialEventsResource()
	{
		// Only the raw resource id is wrapped here.
		return new PWEventScheduleResources(R.raw.expo_special_events);
	}

	@Override
	public PWEventScheduleResources getScheduleOfEventsResource()
	{
		return new PWEventScheduleResources(R.raw.expo_event_schedule);
	}

	@Override
	public PWGeneralInfo getGeneralInfoText()
	{
		// Arguments must follow the PWGeneralInfo constructor's order: dates, description, sub
		// header, second description, address, phone, url, support email.
		return new PWGeneralInfo(resources.getString(R.string.expo_gen_info_dates),
				resources.getString(R.string.expo_gen_info_description),
				resources.getString(R.string.expo_gen_info_sub_header),
				resources.getString(R.string.expo_gen_info_description2),
				resources.getString(R.string.expo_gen_info_address),
				resources.getString(R.string.expo_gen_info_phone),
				resources.getString(R.string.expo_gen_info_url),
				resources.getString(R.string.expo_gen_info_support_email));
	}

	@Override
	public PWRegistrationDaysResource getRegistrationResource()
	{
		// Pairs the registration days array with the hours array by resource id.
		return new PWRegistrationDaysResource(R.array.expo_registration_days, R.array.expo_registration_hours);
	}

	/**
	 * The event side menu, built once; PWEventHelper sets the event on these same items.
	 */
	@Override
	public ArrayList<PWLeftNavigationItem> getNavigationList()
	{
		if (navigationList == null)
		{
			navigationList = new ArrayList<PWLeftNavigationItem>();
			// Items are added in list order. Each names its target activity by simple class name,
			// which addNavItem pairs with PWApplication.PACKAGE_NAME.
			addNavItem(R.drawable.expo_nav_home, R.string.nav_home, "PWEventHomeActivity");
			addNavItem(R.drawable.expo_nav_exhibitors, R.string.nav_exhibitors, "PWExhibitorsActivity");
			addNavItem(R.drawable.expo_nav_products, R.string.nav_products, "PWProductsActivity");
			addNavItem(R.drawable.expo_nav_sessions, R.string.nav_sessions, "PWSessionsActivity");
			addNavItem(R.drawable.expo_nav_floorplans, R.string.nav_floor_plans, "PWFloorPlanActivity");
			addNavItem(R.drawable.expo_nav_favorites, R.string.nav_favorites, "PWFavoritesActivity");
			addNavItem(R.drawable.expo_nav_schedule, R.string.nav_schedule_of_events, "PWScheduleOfEventsActivity");
			addNavItem(R.drawable.expo_nav_special, R.string.nav_special_events, "PWSpecialEventsActivity");
			addNavItem(R.drawable.expo_nav_registration, R.string.nav_registration, "PWRegistrationScheduleActivity");
			addNavItem(R.drawable.expo_nav_geninfo, R.string.nav_general_info, "PWGeneralInfoActivity");
			addNavItem(R.drawable.expo_nav_videos, R.string.nav_videos, "PWEventVideosActivity");
			addNavItem(R.drawable.expo_nav_about, R.string.nav_about, "PWEventAboutActivity");
		}
		return navigationList;
	}

	private void addNavItem(int iconResId, int titleResId, String className)
	{
		// The title text is resolved now, so the item holds a string rather than a resource id.
		navigationList.add(new PWLeftNavigationItem(iconResId, resources.getString(titleResId), PWApplication.PACKAGE_NAME, className));
	}

	@Override
	public String getTwitterTerm()
	{
		// Already URL-encoded: %23 is the encoded #, so this is the hashtag SampleExpo.
		return "%23SampleExpo";
	}

	@Override
	public String getTimeFormat()
	{
		return "12";
	}

	@Override
	public String getEventNavigationName()
	{
		return resources.getString(R.string.expo_navigation_name);
	}

	@Override
	public String getEventSynopsis()
	{
		return resources.getString(R.string.expo_synopsis);
	}

	@Override
	public ArrayList<PWWebPage> getGeneralInfoSlides()
	{
		// No general-info pages, returned as an empty list.
		return new ArrayList<PWWebPage>();
	}

	@Override
	public String getSpecialEventsIconDescription()
	{
		return resources.getString(R.string.expo_special_events_icon_description);
	}

	@Override
	public String getSpecialEventsTitle()
	{
		return resources.getString(R.string.expo_special_events_title);
	}

	@Override
	public boolean hasFavoriteProducts()
	{
		return true;
	}

	@Override
	public boolean hasFavoriteSessions()
	{
		return true;
	}

	@Override
	public int getSearchMenuResId()
	{
		// These getters return expo_ and Theme_Expo resource ids, so another event's design
		// supplies its own set.
		return R.menu.expo_search_menu;
	}

	@Override
	public int getActionBarBackgroundResourceId()
	{
		return R.drawable.expo_actionbar_bg;
	}

	@Override
	public int getActivityStyleResourceId()
	{
		return R.style.Theme_Expo_Event;
	}

	@Override
	public int getLeftNavigationTitleResId()
	{
		return R.string.expo_left_nav_title;
	}

	@Override
	public int getDetailStyleResourceId()
	{
		return R.style.Theme_Expo_Detail;
	}

	@Override
	public int getExhibitorDetailMenuResId()
	{
		return R.menu.expo_exhibitor_detail_menu;
	}

	@Override
	public int getSessionsTabHostSelector()
	{
		return R.drawable.expo_session_tabs_selector;
	}

	@Override
	public int getFloorPlanMenuResId()
	{
		return R.menu.expo_floorplan_menu;
	}
}
