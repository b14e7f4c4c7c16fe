package com.fendavan.data;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.fendavan.rew.R;
import com.fendavan.utils.PWEventHelper;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The event is identified by eventString alone. equals and hashCode ignore every other field.
 */
public class PWEvent implements Parcelable
{
	private static final String TAG = "PWEvent";
	private static final String FLOOR_PLAN_DIR = "floorplans/";
	private static final String CONTENT_DIR = "content/";
			
	private String eventString;
	private String eventId;
	private String basePath;
	private String contentPath;
	private String floorPlanPath;
	private String downloadURL;
	private String dbPath;
	private String description;
	private int numberFloorPlans;
	
	private int eventLogoId;
	private int eventNavLogoId;
	
	// Full file names for downloaded files
	private String contentBinaryPath;
	private String floorPlanBinaryPath;
	
	// Full file names for patch files
	private String contentPatchPath;
	private String floorPlanPatchPath;
	
	// Full file names for patched files
	private String contentPatchedPath;
	private String floorPlanPatchedPath;
	
	/**
	 * isUpdated() never reads this field. It is only carried through the parcel.
	 */
	private boolean isUpdated = false;
	private int contentVersion;
	private int latestContentVersion;
	
	private String imageBasePath;
	private ArrayList<PWEventSlide> slides;
	private String twitterSearchTerm;
		
	// Path for flurry break out
	private String specialEventDBPath;
		
	// Path for event schedule
	private String eventScheduleDBPath;
	
	public PWEvent()
	{
		
	}
	
	/**
	 * @param context
	 * @param eventString
	 * @param basePath
	 * @param downloadURL
	 * @param eventScheduleDBPath
	 * @param specialEventDBPath
	 */
	public PWEvent(Context context, String eventString, String basePath, String downloadURL,
			String eventScheduleDBPath, String specialEventDBPath, String imageBasePath)
	{
		PWEventHelper eventHelper = PWEventHelper.getPwEventHelper(context);
		this.eventId = eventHelper.getEventId(eventString);
		this.eventString = eventString;
		this.basePath = basePath;
		// basePath is joined without a separator, so it must end with one. For example, basePath
		// "/x/" and eventString "ev" give contentPath "/x/content/", contentBinaryPath
		// "/x/ev.zip", floorPlanBinaryPath "/x/ev-floorplan.zip" and floorPlanPatchedPath
		// "/x/ev_floorplan_patched.zip".
		this.contentPath = basePath + CONTENT_DIR;
		this.contentBinaryPath = basePath + eventString + ".zip";
		this.contentPatchPath = basePath + eventString + ".patch";
		this.contentPatchedPath = basePath + eventString + "_data_patched.zip";
		this.floorPlanPath = basePath + FLOOR_PLAN_DIR;
		this.floorPlanBinaryPath = basePath + eventString.concat("-floorplan.zip");
		this.floorPlanPatchPath = basePath + eventString.concat("-floorplan.patch");
		this.floorPlanPatchedPath = basePath + eventString + "_floorplan_patched.zip";
		this.eventLogoId = eventHelper.getEventActionBarLogo(eventString);
		this.eventNavLogoId = eventHelper.getEventMenuIconId(eventString);
		this.downloadURL = downloadURL;
		this.twitterSearchTerm = eventHelper.getTwitterSearchTerm(eventString);
		this.slides = eventHelper.getEventSlides(eventString);
		// dbPath is built from contentPath once, at this point. Later setters do not update any
		// derived path, so setContentPath or setBasePath leave dbPath and the other paths as they
		// were.
		this.dbPath = this.contentPath + "event.sqlite3";
		this.eventScheduleDBPath = eventScheduleDBPath;
		this.specialEventDBPath = specialEventDBPath;
		this.imageBasePath = imageBasePath;
		this.description = eventHelper.getEventSynopsisString(eventString);
		ArrayList<Integer> mapids = eventHelper.getFloorPlanIds(eventString);
		// A null list of floor plan ids counts as zero floor plans.
		this.numberFloorPlans = (mapids != null) ? mapids.size() : 0;
	}
	
	public PWEvent(Parcel parcel)
	{
		// slides must exist before readFromParcel, because readTypedList fills the given list
		// rather than creating one.
		this.slides = new ArrayList<PWEventSlide>();
		readFromParcel(parcel);
	}
	
	public String getEventString()
	{
		return eventString;
	}
	
	public void setEventString(String eventString)
	{
		this.eventString = eventString;
	}
	
	public String getEventId()
	{
		return eventId;
	}
	
	public String getImageBasePath()
	{
		return imageBasePath;
	}
	
	public void setImageBasePath(String imageBasePath)
	{
		this.imageBasePath = imageBasePath;
	}
	
	public void setEventId(String eventId)
	{
		this.eventId = eventId;
	}
	
	public String getBasePath()
	{
		return basePath;
	}
	
	public void setBasePath(String basePath)
	{
		this.basePath = basePath;
	}
	
	public String getContentPath()
	{
		return contentPath;
	}
	
	
	public void setContentPath(String dataPath)
	{
		this.contentPath = dataPath;
	}
	
	public int getEventLogoId()
	{
		return eventLogoId;
	}
	
	public void setEventLogoId(int eventLogoId)
	{
		this.eventLogoId = eventLogoId;
	}
	
	public int getEventNavLogoId()
	{
		return eventNavLogoId;
	}
	
	public void setEventNavLogoId(int eventNavLogoId)
	{
		this.eventNavLogoId = eventNavLogoId;
	}
	
	public String getFloorPlanPath()
	{
		return floorPlanPath;
	}
	
	public void setFloorPlanPath(String floorPlanPath)
	{
		this.floorPlanPath = floorPlanPath;
	}
	
	public String getDownloadURL()
	{
		return downloadURL;
	}
	
	public void setDownloadURL(String downloadURL)
	{
		this.downloadURL = downloadURL;
	}
	
	public String getTwitterSearchTerm()
	{
		return this.twitterSearchTerm;
	}
	
	public void setTwitterSearchTerm(String twitterSearchTerm)
	{
		this.twitterSearchTerm = twitterSearchTerm;
	}
	
	public int getContentVersion()
	{
		return contentVersion;
	}
	
	public void setContentVersion(int contentVersion)
	{
		this.contentVersion = contentVersion;
	}
	
	/**
	 * Checks to see if the content is downloaded
	 * 
	 * @return true if the content is downloaded and false if not
	 */
	public boolean isDownloaded()
	{
		// Both checks must pass: the content database file exists and the floor plan count
		// matches.
		return this.isContentDownloaded() && this.allFloorplansDownloaded();
	}
	
	/**
	 * Checks to see if the actual content is downloaded
	 * 
	 * @return boolean
	 */
	public boolean isContentDownloaded()
	{
		boolean downloaded = false;
		File contentFile = new File(dbPath);
		
		if(contentFile.exists())
			downloaded = true;
		
		return downloaded;
	}
	
	/**
	 * Checks to see if all the floorplans for the event are downloaded
	 * 
	 * @return boolean
	 */
	public boolean allFloorplansDownloaded()
	{
		boolean downloaded = false;
		// floorPlanPath already ends in "/", so this gives ".../floorplans//maps". java.io.File
		// collapses the doubled separator.
		File floorplanFolder = new File(getFloorPlanPath() + "/maps");
		if(floorplanFolder.exists() && floorplanFolder.isDirectory())
		{
			File[] floors = floorplanFolder.listFiles(new FileFilter() {
				
				@Override
				public boolean accept(File pathname) {
					if(pathname.isDirectory())
						return true;
					else
						return false;
				}
			});		
			
			// Only subdirectories are counted, and the count must match exactly. One extra folder
			// makes this false. With zero expected floor plans, an existing empty maps folder
			// gives true, but a missing folder still gives false.
			if(floors != null && floors.length == getNumberFloorPlans())
			{
				downloaded = true;
			}
		}
		
		return downloaded;
	}
	
	/**
	 * @return the isUpdated
	 */
	public boolean isUpdated()
	{
		// This is derived from the two version numbers. With both left at 0 it returns true.
		return contentVersion >= latestContentVersion;
	}

	/**
	 * @param isUpdated the isUpdated to set
	 */
	public void setUpdated(boolean isUpdated)
	{
		this.isUpdated = isUpdated;
	}

	/**
	 * @return the latestContentVersion
	 */
	public int getLatestContentVersion()
	{
		return latestContentVersion;
	}

	/**
	 * @param latestContentVersion the latestContentVersion to set
	 */
	public void setLatestContentVersion(int latestContentVersion)
	{
		this.latestContentVersion = latestContentVersion;
	}

	/**
	 * @return the floorPlanBinaryPath
	 */
	public String getFloorPlanBinaryPath()
	{
		return floorPlanBinaryPath;
	}

	/**
	 * @param floorPlanBinaryPath the floorPlanBinaryPath to set
	 */
	public void setFloorPlanBinaryPath(String floorPlanBinaryPath)
	{
		this.floorPlanBinaryPath = floorPlanBinaryPath;
	}

	/**
	 * @return the contentBinaryPath
	 */
	public String getContentBinaryPath()
	{
		return contentBinaryPath;
	}

	/**
	 * @param contentBinaryPath the contentBinaryPath to set
	 */
	public void setContentBinaryPath(String contentBinaryPath)
	{
		this.contentBinaryPath = contentBinaryPath;
	}

	/**
	 * @return the contentPatchPath
	 */
	public String getContentPatchPath()
	{
		return contentPatchPath;
	}

	/**
	 * @param contentPatchPath the contentPatchPath to set
	 */
	public void setContentPatchPath(String contentPatchPath)
	{
		this.contentPatchPath = contentPatchPath;
	}

	/**
	 * @return the floorPlanPatchPath
	 */
	public String getFloorPlanPatchPath()
	{
		return floorPlanPatchPath;
	}

	/**
	 * @param floorPlanPatchPath the floorPlanPatchPath to set
	 */
	public void setFloorPlanPatchPath(String floorPlanPatchPath)
	{
		this.floorPlanPatchPath = floorPlanPatchPath;
	}
	
	/**
	 * @return the floorPlanPatchedPath
	 */
	public String getFloorPlanPatchedPath()
	{
		return floorPlanPatchedPath;
	}

	/**
	 * @param floorPlanPatchedPath the floorPlanPatchedPath to set
	 */
	public void setFloorPlanPatchedPath(String floorPlanPatchedPath)
	{
		this.floorPlanPatchedPath = floorPlanPatchedPath;
	}
	
	/**
	 * @return the contentPatchedPath
	 */
	public String getContentPatchedPath()
	{
		return contentPatchedPath;
	}

	/**
	 * @param contentPatchedPath the contentPatchedPath to set
	 */
	public void setContentPatchedPath(String contentPatchedPath)
	{
		this.contentPatchedPath = contentPatchedPath;
	}
	
	public String getVersionString(Context context)
	{
		// This is the event string followed directly by the content_pack_version resource string,
		// with no separator.
		return eventString + context.getString(R.string.content_pack_version);
	}

	/**
	 * @return the dbPath
	 */
	public String getDbPath()
	{
		return dbPath;
	}

	/**
	 * @param dbPath the dbPath to set
	 */
	public void setDbPath(String dbPath)
	{
		this.dbPath = dbPath;
	}
	
	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	/**
	 * Gets the number of floorplans for the event
	 * 
	 * @return integer
	 */
	public int getNumberFloorPlans()
	{
		return numberFloorPlans;
	}

	/**
	 * Gets the database path of table to be read from flurry breakout 
	 * 
	 * @return specialEventDBPath
	 */
	public String getspecialEventDBPath() {
		return specialEventDBPath;
	}

	/**
	 * Sets the database path of table to be read from flurry breakout 
	 * 
	 * @param specialEventDBPath
	 */
	public void setSpecialEventDBPath(String specialEventDBPath) {
		this.specialEventDBPath = specialEventDBPath;
	}

	/**
	 * Gets the path for the sqlite database containing schedule
	 * 
	 * @return eventScheduleDBPath
	 */
	public String getEventScheduleDBPath()
	{
		return eventScheduleDBPath;
	}

	/**
	 * Constructs the name of database path for using inside
	 * of the event specific databases
	 * 
	 * @param dbName
	 * @return the constructed dbName
	 */
	public String createDBNamePath(String dbName)
	{
		// For example, basePath "/x/", eventString "EV" and dbName "a.db" give "/x/ev_a.db".
		return basePath + eventString.toLowerCase() + "_" + dbName;
	}
	
	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// The write order must match readFromParcel field for field. Adding, removing or
		// reordering one entry here needs the same change there.
		dest.writeString(eventString);
		dest.writeString(eventId);
		dest.writeString(contentBinaryPath);
		dest.writeString(floorPlanBinaryPath);
		dest.writeString(contentPatchPath);
		dest.writeString(floorPlanPatchPath);
		dest.writeString(contentPatchedPath);
		dest.writeString(floorPlanPatchedPath);
		dest.writeString(contentPath);
		dest.writeString(basePath);
		dest.writeString(floorPlanPath);
		dest.writeString(dbPath);
		dest.writeString(eventScheduleDBPath);
		dest.writeString(specialEventDBPath);
		dest.writeInt(eventLogoId);
		dest.writeInt(eventNavLogoId);
		// The boolean is written as a string and read back with Boolean.parseBoolean. Both sides
		// must keep that form.
		dest.writeString(String.valueOf(isUpdated));
		dest.writeString(downloadURL);
		dest.writeInt(contentVersion);
		dest.writeInt(latestContentVersion);
		dest.writeString(twitterSearchTerm);
		dest.writeString(imageBasePath);
		dest.writeTypedList(slides);
		dest.writeString(description);
		dest.writeInt(numberFloorPlans);
	}
	
	public void readFromParcel(Parcel source)
	{
		eventString = source.readString();
		eventId = source.readString();
		contentBinaryPath = source.readString();
		floorPlanBinaryPath = source.readString();
		contentPatchPath = source.readString();
		floorPlanPatchPath = source.readString();
		contentPatchedPath = source.readString();
		floorPlanPatchedPath = source.readString();
		contentPath = source.readString();
		basePath = source.readString();
		floorPlanPath = source.readString();
		dbPath = source.readString();
		eventScheduleDBPath = source.readString();
		specialEventDBPath = source.readString();
		eventLogoId = source.readInt();
		eventNavLogoId = source.readInt();
		isUpdated = Boolean.parseBoolean(source.readString());
		downloadURL = source.readString();
		contentVersion = source.readInt();
		latestContentVersion = source.readInt();
		twitterSearchTerm = source.readString();
		imageBasePath = source.readString();
		source.readTypedList(slides, PWEventSlide.CREATOR);
		description = source.readString();
		numberFloorPlans = source.readInt();
	}
	
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() 
	{
		@Override
		public PWEvent createFromParcel(Parcel source) {
			return new PWEvent(source);
		}

		@Override
		public PWEvent[] newArray(int size) {
			return new PWEvent[size];
		}
	};

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// This hashes only eventString, which matches equals.
		return Arrays.hashCode(new Object[] { eventString });
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		boolean isEqual = false;
		
		if(obj instanceof PWEvent)
		{
			PWEvent that = (PWEvent)obj;
			// Only eventString is compared, so two events with different paths or versions are
			// still equal.
			isEqual = this.eventString.equals(that.getEventString());
		}
		
		return isEqual;
	}
}
