/*
 * Declares what one event's design must supply. This covers identifiers, session dates, ad URLs,
 * texts, schedule and registration resources, navigation items, and the Android resource ids for
 * its menus, styles and drawables.
 */
package com.fendavan.utils;

import com.fendavan.data.PWEventScheduleResources;
import com.fendavan.data.PWEventSlide;
import com.fendavan.data.PWGeneralInfo;
import com.fendavan.data.PWLeftNavigationItem;
import com.fendavan.data.PWRegistrationDaysResource;
import com.fendavan.data.PWWebPage;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The design of one event: its data, texts and resource ids. PWEventHelper registers one per event
 * and asks it before its own per-event maps.
 */
public interface PWEventDesignInterface {

	// Event data
	ArrayList<Integer> getFloorPlanMapIDs();
	String getEventId();
	ArrayList<String> getSessionDaysLabels();
	/**
	 * A GMT offset string; the EXPO design returns GMT-05:00.
	 */
	String getTimeOffset();
	/**
	 * The EXPO design returns one yyyy-MM-dd string per session day.
	 */
	ArrayList<String> getSessionSQLDates();
	/**
	 * Maps a screen key to the URL of that screen's ad page.
	 */
	HashMap<String, String> getEventAds();
	ArrayList<PWEventSlide> getSlides();
	String getConfigVersion();
	PWEventScheduleResources getSpecialEventsResource();
	PWEventScheduleResources getScheduleOfEventsResource();
	PWGeneralInfo getGeneralInfoText();
	PWRegistrationDaysResource getRegistrationResource();
	ArrayList<PWLeftNavigationItem> getNavigationList();
	String getTwitterTerm();
	String getTimeFormat();
	String getEventNavigationName();
	String getEventSynopsis();
	ArrayList<PWWebPage> getGeneralInfoSlides();
	String getSpecialEventsIconDescription();
	String getSpecialEventsTitle();
	boolean hasFavoriteProducts();
	boolean hasFavoriteSessions();

	// Resource ids
	int getSearchMenuResId();
	int getActionBarBackgroundResourceId();
	int getActivityStyleResourceId();
	int getLeftNavigationTitleResId();
	int getDetailStyleResourceId();
	int getExhibitorDetailMenuResId();
	/**
	 * A drawable resource id; the EXPO design returns a selector for the session tabs.
	 */
	int getSessionsTabHostSelector();
	int getFloorPlanMenuResId();
}
