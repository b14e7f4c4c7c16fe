package com.fendavan.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.fendavan.adapters.PWEventLeftNavAdapter;
import com.fendavan.data.PWEvent;
import com.fendavan.data.PWEventScheduleResources;
import com.fendavan.data.PWEventSlide;
import com.fendavan.data.PWGeneralInfo;
import com.fendavan.data.PWLeftNavigationItem;
import com.fendavan.data.PWRegistrationDaysResource;
import com.fendavan.data.PWWebPage;
import com.fendavan.rew.R;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingActivityBase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * This Singleton class holds information that may be unique to an Event, such as event_id, floorplan hotspot IDs,
 * top level day names, date/time formats, navigation items, etc. 
 *
 */
public class PWEventHelper {
	
	public static final String EVENT_BINARY_STORAGE_PATH = "EVENT_BINARY_STORAGE_PATH";
	public static final String EVENT_BINARY_UNZIP_PATH   = "EVENT_BINARY_UNZIP_PATH";
	
	public static final String HOME               = "home";
	public static final String EXHIBITORS         = "exhibitors";
	public static final String EXHIBITOR_DETAIL   = "exhibitor_detail";
	public static final String SESSIONS           = "sessions";
	public static final String SESSION_DETAIL     = "session_detail";
	public static final String PRODUCTS           = "products";
	public static final String PRODUCT_DETAIL     = "product_detail";
	public static final String REGISTRATION       = "registration";
	public static final String SPECIAL_EVENTS     = "special_events";
	
	private static final String TAG = "PWEVENTHELPER";
	
	private static PWEventHelper pwEventHelper;
	private Context context;
	// The following fields are common between events.
	private Resources resources;
	/**
	 * Set only by loadDateFormats; see there for the 12/24-hour rules.
	 */
	public static SimpleDateFormat eventDate;
	public static SimpleDateFormat eventTime;
	public static SimpleDateFormat eventListDate;
	public static SimpleDateFormat eventListTime;
	public static SimpleDateFormat sessionActivityDate;
	public static SimpleDateFormat sessionListDate;
	public static SimpleDateFormat sessionListTime;
	public static SimpleDateFormat sessionListDateTimeLong;
	public static SimpleDateFormat sessionDetailDate;
	public static SimpleDateFormat sessionDetailTime;

	// Design classes per event; when present they take precedence over the maps below
	private HashMap<String, PWEventDesignInterface> eventDesignClasses = new HashMap<String, PWEventDesignInterface>();
	
	// The following fields are different for each event.  Fields are mapped by event string
	private HashMap<String, String> eventIds;
	private HashMap<String, String> eventConfigStrings;
	private HashMap<String, String> eventTimeOffset;
	// metadata to support Left Navigation Menu
	private HashMap<String, ArrayList<PWLeftNavigationItem>> eventNavLists;
	private HashMap<String, String> eventNavigationNames;
	private HashMap<String, String> eventSynopsisString;
	//
	// general information for an event
	private HashMap<String, PWGeneralInfo> eventsGenInfo;
	// info regarding options for floorplan maps
	private HashMap<String, ArrayList<Integer>> floorPlanIds;
	private HashMap<String, HashMap<Integer,Integer>> exhibitorBoothCounts;  // key is event, 2nd key is exhibitor_id, number is count of booths  
	//
	// Schedule of Events helpers
	private HashMap<String, ArrayList<String>> eventDays;
	private HashMap<String, PWEventScheduleResources> specialEventResources;
	private HashMap<String, PWEventScheduleResources> scheduleOfEventsResources;
	private HashMap<String, PWRegistrationDaysResource> registrationDaysResources;
	/**
	 * Holds a time format string per event. loadDateFormats treats the exact value "24" as 24-hour
	 * and anything else as 12-hour.
	 */
	HashMap<String, String> events_time_formats = new HashMap<String, String>();

	// built in advertisements for the event
	private HashMap<String, HashMap<String,String>> eventAdvertisements;
    private HashMap<String, String> eventTwitter;
    private HashMap<String, ArrayList<PWWebPage>> genInfoSlides;
    private HashMap<String, ArrayList<PWEventSlide>> eventSlides;
    

	

	/**
	 * Private constructor.
	 * @param c
	 */
	private PWEventHelper(Context c)
	{
		// The context given to the first getPwEventHelper call is held for as long as the
		// singleton exists.
		this.context = c;
		resources = context.getResources();
		eventIds = new HashMap<String, String>();
		eventConfigStrings = new HashMap<String, String>();
		eventTimeOffset = new HashMap<String, String>();
		eventNavLists = new HashMap <String, ArrayList<PWLeftNavigationItem>>();
		eventNavigationNames = new HashMap<String, String>();
		eventSynopsisString = new HashMap<String, String>();
		eventsGenInfo = new HashMap<String,PWGeneralInfo>();
 		floorPlanIds = new HashMap<String, ArrayList<Integer>>();
 		// The 3 is only an initial capacity; the map grows past three events.
 		exhibitorBoothCounts = new HashMap<String,HashMap<Integer,Integer>>(3);
		
		eventDays = new HashMap<String, ArrayList<String>>();
		specialEventResources = new HashMap<String, PWEventScheduleResources>();
		scheduleOfEventsResources = new HashMap<String, PWEventScheduleResources>();
		registrationDaysResources = new HashMap<String, PWRegistrationDaysResource>();
		eventAdvertisements = new HashMap<String, HashMap<String,String>>();
		eventTwitter = new HashMap<String, String>();
		genInfoSlides = new HashMap<String, ArrayList<PWWebPage>>();
		eventSlides = new HashMap<String, ArrayList<PWEventSlide>>();
		loadAds();
		loadEventSlides();
		setUpFloorPlanIds();
		updateEventNavLists();
		loadTwitterTerms();
		loadGeneralInfo();
		// This runs last and is what first assigns eventsCustomResourceIds. Until it returns,
		// every getter that reads that map sees null, so none of the loaders above may call them.
		setUpEventDesignResources();
	}
	
	/**
	 * The helper is built only on the first call that passes a non-null context. Until then a null
	 * context returns null. After that the argument is ignored and the first context is kept for
	 * the life of the process.
	 */
	public static PWEventHelper getPwEventHelper(Context c)
	{
		if (pwEventHelper == null &&  c != null)
		{
			pwEventHelper = new PWEventHelper(c);
		}	
		return pwEventHelper;
	}

	
	public Context getContext()
	{
		return context;
	}
	
	/**
	 * Returns the floor plan id for the given halo location within the event
	 * @param eventString
	 * @param haloLocation
	 * @return
	 */
	public int getFloorPlanId(String eventString, int haloLocation)
	{
		// Every per-event getter follows this rule: a registered design class wins, and only
		// otherwise are the per-event maps read. haloLocation is a 0-based list index; values
		// outside the list throw IndexOutOfBoundsException.
		if (eventDesignClasses.get(eventString) != null)
			return eventDesignClasses.get(eventString).getFloorPlanMapIDs().get(haloLocation);
		else
			return floorPlanIds.get(eventString).get(haloLocation);
	}
	
	
	/**
	 * Returns a list of floor plan ids for the given event.  
	 * @param eventString
	 * @return
	 */
	public ArrayList<Integer> getFloorPlanIds(String eventString)
	{
		if (eventDesignClasses.get(eventString) != null)
			return eventDesignClasses.get(eventString).getFloorPlanMapIDs();
		else
			return floorPlanIds.get(eventString);
	}
	

	
	
	/**
	 * Returns the correct event_id for the given event.
	 * @param eventString
	 * @return
	 */
	public String getEventId(String eventString)
	{
		if (eventDesignClasses.get(eventString) != null)
			return eventDesignClasses.get(eventString).getEventId();
		else
			return eventIds.get(eventString);
	}


	
	/**
	 * Returns an array list of all the top level day names for the specified event.
	 * @param eventString
	 * @return
	 */
	public ArrayList<String> getEventDays(String eventString)
	{
		if (eventDesignClasses.get(eventString) != null)
			return eventDesignClasses.get(eventString).getSessionDaysLabels();
		else
			return eventDays.get(eventString);
	}

	/**
	 * Returns the appropriate day for the specified event.  0 based integer.
	 * @param eventString
	 * @param dayInt - 0..N
	 */
	public String getEventDay(String eventString, int dayInt)
	{
		// dayInt is 0-based here; getEventSessionQueryString takes a 1-based day for the same list
		// position.
		if (eventDesignClasses.get(eventString) != null)
			return eventDesignClasses.get(eventString).getSessionDaysLabels().get(dayInt);
		else
			return eventDays.get(eventString).get(dayInt);
	}
	
	

	/**
	 * Returns the proper time offset string to adjust the time so that it is correct for the
	 * event.
	 * @param eventString
	 * @return
	 */
	public String getEventTimeOffset(String eventString)
	{
		if (eventDesignClasses.get(eventString) != null) {
			return eventDesignClasses.get(eventString).getTimeOffset();
		}
		else 
			return eventTimeOffset.get(eventString);
	}


	
	/**
	 * Returns the proper Query String for sessions based on the specified event.
	 * @param eventString
	 * @param dayInt - 1 indexed.
	 * @return
	 */
	public String getEventSessionQueryString(String eventString, int dayInt)
	{
		String dateString = "";
		
		// DISTINCT gives one row per start time, however many sessions share it. Only rows with
		// parent_session_id 0 are counted.
		String query = "SELECT DISTINCT start_time FROM session WHERE start_time_ymd = ";
		String query_end1 = " AND parent_session_id = 0 ";
		String query_end2 = " ORDER BY start_time";
		
		if (eventDesignClasses.get(eventString) != null) {
			// dayInt is 1-based here, while getEventDay takes a 0-based index. Day 1 reads
			// getSessionSQLDates().get(0), giving "... WHERE start_time_ymd = '<date>' AND
			// parent_session_id = 0  ORDER BY start_time". The date value is placed between single
			// quotes as it stands.
			dateString = "'"+eventDesignClasses.get(eventString).getSessionSQLDates().get(dayInt-1)+"'"; // dayInt is 1 indexed, as these values are used is string queries.
		}
		else
		{
			// Without a design class the date literal is two quotes with nothing between them.
			dateString = "''";
		}
		
		return query+dateString+query_end1+query_end2;
	}
	

	/**
	 * Loads the ads for the events.
	 */
	private void loadAds() {
		HashMap<String, String> ads = new HashMap<String, String>();


	}
	
	public String getEventAdvertisement(String event, String size)
	{
		if (eventDesignClasses.get(event) != null) {
			return eventDesignClasses.get(event).getEventAds().get(size);
		}
		else 
		{
			return eventAdvertisements.get(event).get(size);
		}
	}
	
    /**
     * Returns the event slides for the given event.
     * @return
     */
    public ArrayList<PWEventSlide> getEventSlides(String event)
    {
		if (eventDesignClasses.get(event) != null) {
			return eventDesignClasses.get(event).getSlides();
		}
		else
		{
			return eventSlides.get(event);
		}
    }
 
    
    
    /**
	 * Returns the config version for the given event.
	 * @param eventString
	 * @return
	 */
	public String getEventConfigVersion(String eventString)
	{
		if (eventDesignClasses.get(eventString) != null)
			return eventDesignClasses.get(eventString).getConfigVersion();
		else
			return eventConfigStrings.get(eventString);
	}

	
	/**
	 * Loads the event slides.
	 */
	private void loadEventSlides()
	{
	}	
	
	/**
	 * Returns a configured PWEventScheduleResources for the
	 * Special Events module.
	 * @param eventString
	 * @return
	 */
	public PWEventScheduleResources getSpecialEventResource(String eventString)
	{
		if (eventDesignClasses.get(eventString) != null) {
			return eventDesignClasses.get(eventString).getSpecialEventsResource();
		}
		else 
		{
			return specialEventResources.get(eventString);
		}
	}
	
	/**
	 * Returns a configured PWEventScheduleResources for the
	 * Schedule Of EVents module.
	 * @param eventString
	 * @return
	 */
	public PWEventScheduleResources getScheduleOfEventsResource(String eventString)
	{
		if (eventDesignClasses.get(eventString) != null) {
			return eventDesignClasses.get(eventString).getScheduleOfEventsResource();
		}
		else 
		{
			return scheduleOfEventsResources.get(eventString);
		}
	}

	
	/**
	 * Loads the general information for the events.
	 */
	private void loadGeneralInfo()
	{
	}
	
	
	
	/**
	 * Returns the general information for the specified event, or null if not found.
	 * @param eventString
	 * @return
	 */
	public PWGeneralInfo getEventGeneralInfo(String eventString)
	{
		if (eventDesignClasses.get(eventString) != null) {
			return eventDesignClasses.get(eventString).getGeneralInfoText();
		}
		else 
		{
			return eventsGenInfo.get(eventString);
		}
	}
	

	/**
	 * Returns the correct registration resource item for the given event.
	 * @param eventString
	 * @return
	 */
	public PWRegistrationDaysResource getRegistrationDaysResource(String eventString)
	{
		if (eventDesignClasses.get(eventString) != null) {
			return eventDesignClasses.get(eventString).getRegistrationResource();
		}
		else 
		{
			return registrationDaysResources.get(eventString);
		}
	}
	
	
	/**
	 * This method is used to set up the floor plan Ids per event.
	 */
	private void setUpFloorPlanIds()
	{
		ArrayList<Integer> floorplanList = new ArrayList<Integer>();
	}

	
	/**
	 * Returns a resource id for the favorite star resource.
	 * @param eventString
	 * @return
	 */
	public int getFavoriteStarIcon(String eventString)
	{
		// Each getter below that reads eventsCustomResourceIds returns int. An event with no
		// entry, or a missing key, therefore throws NullPointerException on unboxing rather than
		// returning a default.
		return eventsCustomResourceIds.get(eventString).get("favoriteStarDrawable");
	}

	/**
	 * Returns a resource id for the not favorite star resource.
	 * @param eventString
	 * @return
	 */
	public int getNotFavoriteStarIcon(String eventString)
	{
		return eventsCustomResourceIds.get(eventString).get("notFavoriteStarDrawable");
	}

	/**
	 * Returns an array of PWLeftNavigatoinItems unique to the specified event.
	 * @param eventString -  acro of the event
	 * @return
	 */
	public ArrayList<PWLeftNavigationItem> getEventNavList(String eventString)
	{
		if (eventDesignClasses.get(eventString) != null) {
			return eventDesignClasses.get(eventString).getNavigationList();
		}
		else 
		{
			return eventNavLists.get(eventString);
		}
	}
	

	/**
	 * This method sets up the necessary navigation items for each PWEvent. 
	 * It is displayed as the top level of the left navigation menu.
	 */
	private void updateEventNavLists()
	{
	}
	
	
	/**
	 * This method is used to set up the search terms for twitter for each PWEvent.
	 */
	private void loadTwitterTerms() {
	}

	
	/**
	 * This method will allow for encodeing a term to be worked into the twitter search 
	 * as a url parameter.
	 * @param term
	 * @return
	 */
	private String encodeTwitterTerm(String term) {

		// replaceAll takes a regex, but space, "@" and "#" are not metacharacters, so each matches
		// literally. Spaces are replaced first. Example: "@foo #bar" becomes "%40foo+%23bar".
		term = term.replaceAll(" ", "+");
		term = term.replaceAll("@", "%40");
		term = term.replaceAll("#", "%23");
		
		return term;
	}
	
	/**
	 * Returns the configured twitter search term for the given PWEvent, or null if not
	 * found.
	 * @param eventString
	 * @return
	 */
	public String getTwitterSearchTerm(String eventString)
	{
		if (eventDesignClasses.get(eventString) != null) {
			return eventDesignClasses.get(eventString).getTwitterTerm();
		}
		else 
		{
			return eventTwitter.get(eventString);
		}
	}

	

	/**
	 * Returns the appropriated menu resource id for the given event.
	 * @param eventString
	 * @return
	 */
	public int getEventMenuIconId(String eventString)
	{
		return eventsCustomResourceIds.get(eventString).get("leftNavIcon");
	}

	/**
	 * Takes in a PWEvent object and returns the appropriate navigation 
	 * items with that event set (for use in queries). 
	 * @param event
	 * @return
	 */
	public ArrayList<PWLeftNavigationItem> getEventNavList(PWEvent event)
	{
		ArrayList<PWLeftNavigationItem> tempNavList;
		PWLeftNavigationItem tempNavItem;
		
		// This method makes no copy. setEvent is applied to the list items as returned, so the
		// event set here stays on those items for later callers.
		tempNavList = this.getEventNavList(event.getEventString());
		for(int i = 0; i < tempNavList.size(); i++)
		{
			tempNavItem = tempNavList.get(i);
			tempNavItem.setEvent(event);
		}
		return tempNavList;
	}

	
	/**
	 * Returns the appropriate Logo resource id for the actionbar for the specified event.
	 * @param eventString
	 * @return
	 */
	public int getEventActionBarLogo(String eventString)
	{
		return eventsCustomResourceIds.get(eventString).get("eventIcon");
	}
	
	
	/**
	 * Returns the appropriate Logo resource id for the General Information Web View for 
	 * the specified event.
	 * @param eventString
	 * @return
	 */
	public int getEventGenInfoLogo(String eventString)
	{
		return eventsCustomResourceIds.get(eventString).get("genInfoIcon");
	}

	
	public int getLeftNavBodyBG(String event)
	{
		return eventsCustomResourceIds.get(event).get("leftNavBodyBG");
	}
	
	public int getLeftNavHeaderBG(String event)
	{
		return eventsCustomResourceIds.get(event).get("leftNavHeaderBG");
	}

	public int getRightNavBodyBG(String event)
	{
		return eventsCustomResourceIds.get(event).get("rightNavBodyBG");
	}
	public int getRightNavHeaderBG(String event)
	{
		return eventsCustomResourceIds.get(event).get("rightNavHeaderBG");
	}
	
	public int getDefaultCatBG(String event)
	{
		return eventsCustomResourceIds.get(event).get("defaultCatBG");
	}
	
	public int getTwitterBG(String event)
	{
		return eventsCustomResourceIds.get(event).get("twitterBG");
	}
	
	public int getExhibitorsBodyBG(String event)
	{
		return eventsCustomResourceIds.get(event).get("exhibitorsBodyBG");
	}
	
	public int getExhibitorsHeaderBG(String event)
	{
		return eventsCustomResourceIds.get(event).get("exhibitorsHeaderBG");
	}

	public int getEventSearchMenu(String eventString)
	{
		Integer resid;
		
		
		if (eventDesignClasses.get(eventString) != null) {
			
			resid = eventDesignClasses.get(eventString).getSearchMenuResId();
		}
		else
		{
			// Two keys are tried, "eventSearchMenu" first and then "exhibitorSearchMenu". If
			// neither is present, resid stays null and returning it as int throws
			// NullPointerException.
			resid = eventsCustomResourceIds.get(eventString).get("eventSearchMenu");
			if (resid == null)
				resid = eventsCustomResourceIds.get(eventString).get("exhibitorSearchMenu");
		}
		
		return resid;
	}
	
	//****************************************
	// REW Blue custom resources
	//
	

	HashMap<String, HashMap<String,Integer>> eventsCustomResourceIds;
	
	
	public int getExhibitorDetailBodyBG(String event)
	{
		return eventsCustomResourceIds.get(event).get("exhibitorDetailBodyBG");
	}

	public int getExhibitorDetailHeaderBG(String event)
	{
		return eventsCustomResourceIds.get(event).get("exhibitorDetailHeaderBG");
	}
	
	public int getSessionsBodyBG(String event)
	{
		return eventsCustomResourceIds.get(event).get("sessionsBodyBG");
	}
	
	public int getSessionsHeaderBG(String event)
	{
		return eventsCustomResourceIds.get(event).get("sessionsHeaderBG");
	}
	
	public int getSessionsCatBG(String event)
	{
		return eventsCustomResourceIds.get(event).get("sessionsCatBG");
	}

	public int getSessionCatHeaderTextColor(String event)
	{
		return eventsCustomResourceIds.get(event).get("sessionCatHeaderTextColor");
	}
	
	public int getSessionsRoomBG(String event)
	{
		return eventsCustomResourceIds.get(event).get("sessionsRoomBG");
	}

	
	public int getSessionPagerTitleBG(String event)
	{
		return eventsCustomResourceIds.get(event).get("sessionPagerTitleBG");
	}

	public int getSessionPagerTitleTextColor(String event)
	{
		return eventsCustomResourceIds.get(event).get("sessionPagerTitleTextColor");
	}

	public int getSessionsStartTimeColor(String event)
	{
		return eventsCustomResourceIds.get(event).get("sessionsStartTimeColor");
	}

	public int getSessionsEndTimeColor(String event)
	{
		return eventsCustomResourceIds.get(event).get("sessionsEndTimeColor");
	}
	
	public int getProductsHeaderBG(String event)
	{
		return eventsCustomResourceIds.get(event).get("productsHeaderBG");
	}
	
	public int getProductsBodyBG(String event)
	{
		return eventsCustomResourceIds.get(event).get("productsBodyBG");
	}
	
	public int getProductDetailBodyBG(String event)
	{
		return eventsCustomResourceIds.get(event).get("productDetailBodyBG");
	}

	public int getProductDetailHeaderBG(String event)
	{
		return eventsCustomResourceIds.get(event).get("productDetailHeaderBG");
	}
	
	public int getRegistrationHeaderBG(String event)
	{
		return eventsCustomResourceIds.get(event).get("registrationHeaderBG");
	}
	
	public int getRegistrationBodyBG(String event)
	{
		return eventsCustomResourceIds.get(event).get("registrationBodyBG");
	}
	
	public int getRegistrationCatBG(String event)
	{
		return eventsCustomResourceIds.get(event).get("registrationCatBG");
	}

	public int getSpecialEventHeaderBG(String event)
	{
		return eventsCustomResourceIds.get(event).get("specialEventHeaderBG");
	}
	
	public int getSpecialEventBodyBG(String event)
	{
		return eventsCustomResourceIds.get(event).get("specialEventBodyBG");
	}
	
	public int getSpecialEventCatBG(String event)
	{
		return eventsCustomResourceIds.get(event).get("specialEventCatBG");
	}
	
	public int getGenInfoHeaderBG(String event)
	{
		return eventsCustomResourceIds.get(event).get("genInfoHeaderBG");
	}
	
	public int getGenInfoHeaderIcon(String event)
	{
		return eventsCustomResourceIds.get(event).get("genInfoHeaderIcon");
	}

	public int getGenInfoTextColor(String event)
	{
		return eventsCustomResourceIds.get(event).get("genInfoTextColor");
	}

	public int getGenInfoBodyBG(String event)
	{
		return eventsCustomResourceIds.get(event).get("genInfoBodyBG");
	}
	
	public int getEventSettingsBG(String event)
	{
		return eventsCustomResourceIds.get(event).get("eventSettingsBG");
	}

	public int getHighlightTextColor(String event)
	{
		return eventsCustomResourceIds.get(event).get("highlightColor");
	}
	
	public int getLeftNavTextColor(String event)
	{
		return eventsCustomResourceIds.get(event).get("leftNavTextColor");
	}
	
	public int getLeftNavHeaderTextColor(String event)
	{
		return eventsCustomResourceIds.get(event).get("leftNavHeaderTextColor");
	}
	
	public int getStandardTextColor(String event)
	{
		return eventsCustomResourceIds.get(event).get("standardTextColor");
	}
	
	public int getHeaderTextColor(String event)
	{
		return eventsCustomResourceIds.get(event).get("headerTextColor");
	}
	
	/**
	 * The same key is the first choice in getActionbarBackground.
	 */
	@Deprecated
	public int getActionbar_tab_style_selected(String event)
	{
		return eventsCustomResourceIds.get(event).get("actionbar_tab_style_selected");
	}
	
	public int getActionbarBackground(String event)
	{
		Integer resid;
		
		
		if (eventDesignClasses.get(event) != null) {
			resid = eventDesignClasses.get(event).getActionBarBackgroundResourceId();
		}
		else
		{
			// The key "actionbar_tab_style_selected" takes precedence over "actionBarBG". That key
			// is the same one read by the deprecated getter above.
			resid = eventsCustomResourceIds.get(event).get("actionbar_tab_style_selected");
			if (resid == null)
				resid = eventsCustomResourceIds.get(event).get("actionBarBG");
		}
		
		return resid;
	}
	
	public int getEventStyle(String event)
	{
		int eventStyleId;
		
		// Style resource id for the event's activities; the design class value wins when present.
		if (eventDesignClasses.get(event) != null)
			eventStyleId =  eventDesignClasses.get(event).getActivityStyleResourceId();
		else
			eventStyleId = eventsCustomResourceIds.get(event).get("eventStyle");
		
		return eventStyleId;
	}

	
	public int getBoothTextColor(String event)
	{
		return eventsCustomResourceIds.get(event).get("boothTextColor");
	}
	
	public int getRoomTextColor(String event)
	{
		return eventsCustomResourceIds.get(event).get("roomTextColor");
	}
	
	public int getBoothBGColor(String event)
	{
		return eventsCustomResourceIds.get(event).get("boothBGColor");
	}
	
	public int getStartTimeDrawable(String event)
	{
		return eventsCustomResourceIds.get(event).get("startTimeDrawable");
	}
	
	public int getEndTimeDrawable(String event)
	{
		return eventsCustomResourceIds.get(event).get("endTimeDrawable");
	}
	
	
    //
	// REW Blue custom resources
	//*****************************************

	
	public String getNavEventName(String event)
	{
		if (eventDesignClasses.get(event) != null) {
			return eventDesignClasses.get(event).getEventNavigationName();
		}
		else 
		{
			return eventNavigationNames.get(event);
		}
	}

	public int getSessionDetailDateTimeBG(String eventString)
	{
		return eventsCustomResourceIds.get(eventString).get("sessionsDetailDateTimeBG");
	}

	public int getLeftNavHeaderText(String eventString)
	{
		int result;
		
		// Returns a string resource id, not text. initLeftNavigationView resolves it.
		if (eventDesignClasses.get(eventString) != null) {
			result = eventDesignClasses.get(eventString).getLeftNavigationTitleResId();
		}
		else 
			result = eventsCustomResourceIds.get(eventString).get("leftNavigationHeaderText");

		return result;
	}
	
	
	
	public void loadDateFormats(String event)
	{
	
		// The formats are static and shared by all events, so the most recent call decides them
		// for every screen. Until the first call they are null. Month and day names come from the
		// default locale.
		String timeFormat;
		if (eventDesignClasses.get(event) != null) {
			timeFormat = eventDesignClasses.get(event).getTimeFormat();
		}
		else 
			timeFormat = events_time_formats.get(event);
		
		// The time format must be set for the event, or timeFormat is null and equals throws. Only the
		// exact string "24" selects 24-hour patterns; any other value uses 12-hour ones. With "HH"
		// the hour runs 0-23, so 13:05 prints as "13:05" and midnight as "00:00". "h:mm a" prints
		// 13:05 as "1:05 PM".
		if (timeFormat.equals("24"))
		{
			eventDate = new SimpleDateFormat("dd MMM yyyy");
			eventTime = new SimpleDateFormat("HH:mm");
			eventListDate = new SimpleDateFormat("dd MMM yyyy");
			eventListTime = new SimpleDateFormat("HH:mm");
			// sessionActivityDate has the same pattern in both branches, so it does not depend on
			// the 12/24-hour setting.
			sessionActivityDate = new SimpleDateFormat("yyyy-MM-dd");
			sessionListDate = new SimpleDateFormat("dd MMM yyyy");
			sessionListTime = new SimpleDateFormat("HH:mm");
			sessionListDateTimeLong = new SimpleDateFormat("EEE, dd MMMM yyyy HH:mm");
			sessionDetailDate = new SimpleDateFormat("EEE, dd MMMM yyyy");
			sessionDetailTime = new SimpleDateFormat("HH:mm");
		}
		else
		{
			eventDate = new SimpleDateFormat("MM-dd-yyyy");
			eventTime = new SimpleDateFormat("h:mm a");
			eventListDate = new SimpleDateFormat("MM-dd-yyyy");
			eventListTime = new SimpleDateFormat("h:mm a");
			sessionActivityDate = new SimpleDateFormat("yyyy-MM-dd");
			sessionListDate = new SimpleDateFormat("MM-dd-yyyy");
			sessionListTime = new SimpleDateFormat("h:mm a");
			sessionListDateTimeLong = new SimpleDateFormat("EEE, MMM d, yyyy h:mm a");
			sessionDetailDate = new SimpleDateFormat("EEE, MMM d, yyyy");
			sessionDetailTime = new SimpleDateFormat("h:mm a");
		}
	}
	
	/**
	 * This method is used to set up the custom resource ids for each event.
	 */
	public void setUpEventDesignResources()
	{

		// Calling this again replaces the map with a new one and discards any ids already
		// stored.
		eventsCustomResourceIds = new HashMap<String, HashMap<String,Integer>>();
		
		// EXPO, the sample event: its design class, and the ids of the keys read above.
		eventDesignClasses.put(PWExpoEventDesign.EVENT_STRING, new PWExpoEventDesign(context));
		HashMap<String,Integer> expo = new HashMap<String,Integer>();
		expo.put("eventIcon", R.drawable.expo_event_icon);
		expo.put("leftNavIcon", R.drawable.expo_left_nav_icon);
		expo.put("genInfoIcon", R.drawable.expo_gen_info_icon);
		expo.put("genInfoHeaderIcon", R.drawable.expo_gen_info_header_icon);
		expo.put("favoriteStarDrawable", R.drawable.expo_favorite_star);
		expo.put("notFavoriteStarDrawable", R.drawable.expo_not_favorite_star);
		expo.put("exhibitorListingIconDrawable", R.drawable.expo_exhibitors_icon);
		expo.put("productsListingIconDrawable", R.drawable.expo_products_icon);
		expo.put("registrationScheduleIconDrawable", R.drawable.expo_registration_icon);
		expo.put("scheduleOfEventsIconDrawable", R.drawable.expo_schedule_icon);
		expo.put("specialEventsIconDrawable", R.drawable.expo_special_events_icon);
		expo.put("startTimeDrawable", R.drawable.expo_start_time_bg);
		expo.put("endTimeDrawable", R.drawable.expo_end_time_bg);
		expo.put("leftNavBodyBG", R.color.expo_nav_body_bg);
		expo.put("leftNavHeaderBG", R.color.expo_nav_header_bg);
		expo.put("event_left_nav_cell_bg", R.color.expo_nav_cell_bg);
		expo.put("rightNavBodyBG", R.color.expo_nav_body_bg);
		expo.put("rightNavHeaderBG", R.color.expo_nav_header_bg);
		expo.put("exhibitorsHeaderBG", R.color.expo_header_bg);
		expo.put("exhibitorsBodyBG", R.color.expo_body_bg);
		expo.put("exhibitorDetailBodyBG", R.color.expo_detail_body_bg);
		expo.put("productsHeaderBG", R.color.expo_header_bg);
		expo.put("productsBodyBG", R.color.expo_body_bg);
		expo.put("productDetailHeaderBG", R.color.expo_header_bg);
		expo.put("productDetailBodyBG", R.color.expo_detail_body_bg);
		expo.put("sessionsBodyBG", R.color.expo_body_bg);
		expo.put("sessionsCatBG", R.color.expo_category_bg);
		expo.put("registrationCatBG", R.color.expo_category_bg);
		expo.put("specialEventCatBG", R.color.expo_category_bg);
		expo.put("specialEventItemDescriptionSelector", R.color.expo_detail_body_bg);
		expo.put("sessionsDetailDateTimeBG", R.color.expo_date_time_bg);
		expo.put("registrationHeaderBG", R.color.expo_header_bg);
		expo.put("registrationBodyBG", R.color.expo_body_bg);
		expo.put("specialEventHeaderBG", R.color.expo_header_bg);
		expo.put("specialEventBodyBG", R.color.expo_body_bg);
		expo.put("genInfoHeaderBG", R.color.expo_header_bg);
		expo.put("genInfoBodyBG", R.color.expo_body_bg);
		expo.put("boothBGColor", R.color.expo_booth_bg);
		expo.put("defaultCatBG", R.color.expo_tab_indicator);
		expo.put("sessionPagerTitleBG", R.color.expo_pager_title_bg);
		expo.put("itemListDivider", R.color.expo_list_divider);
		expo.put("leftNavTextColor", R.color.expo_nav_text);
		expo.put("leftNavHeaderTextColor", R.color.expo_nav_header_text);
		expo.put("rightNavHeaderTextColor", R.color.expo_nav_header_text);
		expo.put("standardTextColor", R.color.expo_standard_text);
		expo.put("headerTextColor", R.color.expo_header_text);
		expo.put("highlightColor", R.color.expo_highlight_text);
		expo.put("genInfoTextColor", R.color.expo_standard_text);
		expo.put("roomTextColor", R.color.expo_room_text);
		expo.put("sessionCatHeaderTextColor", R.color.expo_category_text);
		expo.put("sessionPagerTitleTextColor", R.color.expo_pager_title_text);
		expo.put("sessionsStartTimeColor", R.color.expo_start_time_text);
		expo.put("sessionsEndTimeColor", R.color.expo_end_time_text);
		expo.put("paged_webviews_banner_text", R.string.expo_paged_webviews_banner);
		eventsCustomResourceIds.put(PWExpoEventDesign.EVENT_STRING, expo);
	}
	
	/**
	 * Returns the detail style for the specified event.
	 * @param eventString
	 * @return
	 */
	public int getDetailStyle(String eventString)
	{
		int resid;
		
		if (eventDesignClasses.get(eventString) != null)
			resid = eventDesignClasses.get(eventString).getDetailStyleResourceId();
		else
		{
			resid = eventsCustomResourceIds.get(eventString).get("detailStyle");

		}
		return resid;
	}

	public int getExhibitorDetailMenu(String eventString)
	{
		int menu;
		
		if (eventDesignClasses.get(eventString) != null) {
			menu = eventDesignClasses.get(eventString).getExhibitorDetailMenuResId();
		}
		else 
		{
			menu = eventsCustomResourceIds.get(eventString).get("exhibitorDetailMenu");
		}
		
		return menu;
	}

	
	
	//****************************************
	// REW Blue custom resources
	//

	public int getSpecialEventsIcon(String eventString)
	{
		return eventsCustomResourceIds.get(eventString).get("specialEventsIconDrawable");
	}

	
	public int getScheduledEventsIcon(String eventString)
	{
		return eventsCustomResourceIds.get(eventString).get("scheduleOfEventsIconDrawable");
	}
	
	public int getProductsListingIcon(String eventString)
	{
		return eventsCustomResourceIds.get(eventString).get("productsListingIconDrawable");
	}
	
	public int getSessionsListBG(String eventString)
	{
		return eventsCustomResourceIds.get(eventString).get("sessionsListBG");
	}
	
	public int getSessionsListingIcon(String eventString)
	{
		return eventsCustomResourceIds.get(eventString).get("sessionsListingIconDrawable");
	}
	
	public int getRegistrationListingIcon(String eventString)
	{
		return eventsCustomResourceIds.get(eventString).get("registrationScheduleIconDrawable");
	}

	public int getExhibitorListingIcon(String eventString)
	{
		return eventsCustomResourceIds.get(eventString).get("exhibitorListingIconDrawable");
	}

	public int getExhibitorInFloorplanTextColor(String eventString)
	{
		return eventsCustomResourceIds.get(eventString).get("exhibitorInFloorplanTextColor");
	}
	

	public int getSessionActionbar_tabs_selector(String eventString)
	{
		
		// Returns the design class's tab host selector when one is registered, else the
		// "session_actionbar_tabs_style_selected" id.
		if (eventDesignClasses.get(eventString) != null)
			return eventDesignClasses.get(eventString).getSessionsTabHostSelector();
		else 
			return eventsCustomResourceIds.get(eventString).get("session_actionbar_tabs_style_selected");
	}
	
	
	public int getEventDatesText(String eventString)
	{
		return eventsCustomResourceIds.get(eventString).get("eventDatesText");
	}
	
	
	public int getEventLeftNavCellBG(String eventString)
	{
		return eventsCustomResourceIds.get(eventString).get("event_left_nav_cell_bg");
	}
	
	

    /**
     * Returns the appropriate Web Pages for the specified event. 
     * @param eventString
     * @return
     */
    public ArrayList<PWWebPage> getGenInfoPages(String eventString)
    {
    	ArrayList<PWWebPage> slides;
		if (eventDesignClasses.get(eventString) != null)
			slides = eventDesignClasses.get(eventString).getGeneralInfoSlides();
		else
		{
			slides = this.genInfoSlides.get(eventString);
		}

		return slides;
    }
    
    
	public int getPagedWebviewsBannerText(String eventString)
	{
		return eventsCustomResourceIds.get(eventString).get("paged_webviews_banner_text");
	}
	
	
	
	public String getEventSynopsisString(String eventString)
	{
		if (eventDesignClasses.get(eventString) != null)
			return eventDesignClasses.get(eventString).getEventSynopsis();
		else
			return eventSynopsisString.get(eventString);
	}
	

	/**
	 * Returns the Id of the appropriate BG for the paged text views of the home activity
	 * @param eventString
	 * @return
	 */
	public Integer gethomePagerTextBG(String eventString)
	{
		return eventsCustomResourceIds.get(eventString).get("homePagerTextBG");
	}

	public Integer getHomePagerTextColor(String eventString)
	{
		return eventsCustomResourceIds.get(eventString).get("homePagerTextColor");
	}
	
	
	
	public int getRightNavHeaderTextColor(String eventString)
	{
		return eventsCustomResourceIds.get(eventString).get("rightNavHeaderTextColor");
	}

	
	//
	// REW Blue custom resources
	//*****************************************

	
	
	public void setExhibitorBoothCounts(String event, HashMap<Integer,Integer> exhibitBoothCount)
	{
		// The caller's map is stored by reference, so later changes to it show up here. A second
		// call for the same event replaces the earlier map.
		exhibitorBoothCounts.put(event, exhibitBoothCount);
	}
	
	public Integer getExhibitorBoothCount(String event, Integer exhibitorId)
	{
		
		
		HashMap<Integer,Integer>boothCounts = exhibitorBoothCounts.get(event);
		// Falls back to one booth when the event has no counts map, the exhibitor is absent, or
		// the stored count is null.
		if (boothCounts != null && boothCounts.get(exhibitorId) != null)
			return exhibitorBoothCounts.get(event).get(exhibitorId);
		else
			return 1;
	}
	
	
	public int getVideoListingIcon(String eventString)
	{
		return eventsCustomResourceIds.get(eventString).get("videoListingIconDrawable");
	}

	public int getFloorplanMenu(String eventString)
	{
		if (eventDesignClasses.get(eventString) != null) {
			return eventDesignClasses.get(eventString).getFloorPlanMenuResId();
		}
		else 
		{
			return eventsCustomResourceIds.get(eventString).get("floorplanMenu");
		}
	}
	
	public int getSpecialEventItemDescriptionSelector(String eventString)
	{
		return eventsCustomResourceIds.get(eventString).get("specialEventItemDescriptionSelector");
	}
	
	public String getSpecialEventsIconDescription(String eventString)
	{
		String text;
		
		if (eventDesignClasses.get(eventString) != null) {
			// The literal titles below are used only for events without a design class.
			text = eventDesignClasses.get(eventString).getSpecialEventsIconDescription();
		}
		else 
			text = "Special Events Icon";

		return text;
	}
	
	public String getSpecialEventsTitle(String eventString)
	{
		String text;
		
		if (eventDesignClasses.get(eventString) != null) {
			text = eventDesignClasses.get(eventString).getSpecialEventsTitle();
		}
		else
			text = "Special Events";
		
		return text;
	}

	public int getItemListDivider(String eventString)
	{
		return eventsCustomResourceIds.get(eventString).get("itemListDivider");
	}
	
	/**
	 * Returns true if the given eventString is showing favorite products
	 */
	public boolean isShowingFavoriteProducts(String eventString)
	{
		// Without a design class, favorite products are always shown.
		if (eventDesignClasses.get(eventString) != null)
			return eventDesignClasses.get(eventString).hasFavoriteProducts();
		else
			return true;
	}
	
	/**
	 * Returns true if the given eventString is showing favorite sessions
	 */
	public boolean isShowingFavoriteSessions(String eventString)
	{
		if (eventDesignClasses.get(eventString) != null)
			return eventDesignClasses.get(eventString).hasFavoriteSessions();
		else
		{
			// Without a design class, favorite sessions are shown only when the event has at least
			// one session day.
			boolean sessions = false;
			//See if we have session days
			if( (eventDays.get(eventString) != null) && (eventDays.get(eventString).size() > 0) )
				sessions = true;
			return sessions;
		}
	}
	
	/**
	 * Initializes the background and colors of the Left Navigation Menu headers.
	 * @param leftNavListView
	 * @param navHeader
	 */
	public void initLeftNavigationView(String eventString, View leftNavListView, TextView navHeader)
	{
		leftNavListView.setBackgroundResource(getLeftNavBodyBG(eventString));
		navHeader.setBackgroundResource(getLeftNavHeaderBG(eventString));
		// The header text color is a color resource id, resolved through Resources here. The
		// header text is a string resource id taken from getLeftNavHeaderText.
		navHeader.setTextColor(resources.getColor(getLeftNavHeaderTextColor(eventString)));
		navHeader.setText(resources.getString(getLeftNavHeaderText(eventString)));
	}
	
	
	/**
	 * Initializes the Actionbar for the specified event, displaying the appropriate logo
	 * and background image.
	 * @param event
	 * @param ab
	 */
	public void initEventActionBar(PWEvent event, ActionBar ab)
	{
    	// The logo comes from the "eventIcon" id, and the title is hidden so the logo is shown
    	// alone.
    	ab.setLogo(getEventActionBarLogo(event.getEventString()));
		ab.setDisplayShowTitleEnabled(false);
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setHomeButtonEnabled(true);
		ab.setDisplayUseLogoEnabled(true);
		ab.setDisplayShowHomeEnabled(true);
		// The background comes from getActionbarBackground, which prefers the event's design
		// class.
		ab.setBackgroundDrawable(resources.getDrawable(getActionbarBackground(event.getEventString())));
	}
	
	
	/**
	 * This method sets up the common navlist for all activities
	 * with left nav menu.
	 */
	public void setUpCommonNavList(PWEvent event, Context c, final Activity activity)
	{
		final ArrayList<PWLeftNavigationItem> navList = this.getEventNavList(event);
        final PWEventLeftNavAdapter navAdapter = new PWEventLeftNavAdapter(c, 0, navList, event);
		// The activity's layout must contain R.id.nav_list. No header views are added here, so the
		// click position indexes navList directly.
		ListView navListView = (ListView)activity.findViewById(R.id.nav_list);
		navListView.setAdapter(navAdapter);
        navListView.setOnItemClickListener(
    			new ListView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
						long id) {
					final Intent intent  = navList.get(pos).getIntent();
					((SlidingActivityBase) activity).toggle();
					((SlidingActivityBase) activity).getSlidingMenu().setOnClosedListener(new SlidingMenu.OnClosedListener() {

	    		        // Runs only after the sliding menu has finished closing, so the new
	    		        // activity and its push-left transition start after the slide animation
	    		        // instead of during it. A null intent from a nav item just closes the
	    		        // menu.
	    		        public void onClosed() {
	    		        	// Cleared first, so a later close of the menu does not start this item again.
	    		        	((SlidingActivityBase) activity).getSlidingMenu().setOnClosedListener(null);
	    		        	if (intent != null)
	    		        	{
			                   activity.startActivity( intent );
			                   activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			                   // FLAG_ACTIVITY_CLEAR_TOP is a single positive bit, so a nonzero
			                   // masked value means the flag is set. Such items also finish the
			                   // current activity after starting the next one.
			                   if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP )> 0)
			                       activity.finish();
	    		        	}
	    		        }
	    				
	    		    });
         }});
        
	}
	
}
