/*
 * Keeps the brand config database current and records floor-plan map sizes. isAtLatestVersion
 * fetches a one-line version string, saves it as tempConfigVersion and compares it with the
 * installed currentConfigVersion. downloadConfig fetches the database and falls back to a local
 * copy or to the bundled raw resource. setFloorplanMapDimensions scans a map's tile directory and
 * stores pixel widths and heights per zoom level in the shared preferences.
 */
package com.fendavan.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.fendavan.PWApplication;
import com.fendavan.data.PWEvent;
import com.fendavan.rew.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The brand config: its published version, its download, and the floor-plan map sizes taken from
 * the tiles on disk.
 */
public class PWConfigUtil {

	private static final String TAG = "PWConfigUtil";
	/**
	 * Edge length in pixels of every tile, except possibly those in the last row and the last
	 * column.
	 */
	private static final int TILE_SIZE = 256;
	private static final int TIME_OUT = 10000;
	/** Tile set names and the preference suffixes that go with them. */
	private static final String[][] ZOOM_LEVELS = { { "125", "125_" }, { "250", "25_" }, { "500", "5_" }, { "1000", "1_" } };

	private final Context context;
	private final SharedPreferences prefs;

	public PWConfigUtil(Context context, PWApplication pwApp) {
		this.context = context;
		this.prefs = context.getSharedPreferences(PWApplication.PREFERENCE_FILENAME, Context.MODE_PRIVATE);
	}

	/**
	 * Reads the published config version, stores it as tempConfigVersion and compares it with
	 * currentConfigVersion. When the version cannot be read, the local config counts as latest.
	 */
	public boolean isAtLatestVersion(String configVersionUrl) {
		BufferedReader in = null;
		try {
			URLConnection connection = new URL(configVersionUrl).openConnection();
			connection.setConnectTimeout(TIME_OUT);
			connection.setReadTimeout(TIME_OUT);
			in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			String line = in.readLine();
			// Only the first line of the response counts, trimmed of surrounding whitespace.
			String version = line == null ? "" : line.trim();
			prefs.edit().putString("tempConfigVersion", version).commit();
			// tempConfigVersion is stored before the comparison, so it is kept even when the
			// versions differ. This method only reads currentConfigVersion and never writes it.
			return version.equals(prefs.getString("currentConfigVersion", ""));
		} catch (IOException e) {
			Log.e(TAG, "Config version check failed: " + e);
			// A network failure reports the local config as current, so no download follows while
			// offline.
			return true;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					Log.e(TAG, e.getMessage());
				}
			}
		}
	}

	/**
	 * Downloads the config db into the files dir under local_config_file_name. When that fails it
	 * returns the local config (the bundled one if there is none) and drops tempConfigVersion, so
	 * the next start checks again.
	 */
	public File downloadConfig(URL brandConfigUrl) {
		String fileName = context.getString(R.string.local_config_file_name);
		PWFileUtility fileUtility = PWFileUtility.getPwFileUtility(context);
		File config = fileUtility.downloadFileToPath(brandConfigUrl, context.getFilesDir().getPath(), fileName);
		// A failed download is detected by the returned file not existing, not by an exception or
		// a null.
		if (!config.exists()) {
			prefs.edit().remove("tempConfigVersion").commit();
			config = new File(context.getFilesDir(), fileName);
			if (!config.exists()) {
				// As a last resort, the bundled R.raw.config is copied out to a file.
				config = fileUtility.readRawResourceIntoFile(fileName, R.raw.config);
			}
		}
		return config;
	}

	/**
	 * Stores the map's pixel width and height at each zoom level, from its tiles
	 * maps/&lt;id&gt;/tiles/map-&lt;id&gt;_&lt;level&gt;_&lt;row&gt;_&lt;col&gt;.png: full tiles up to the last
	 * row and column, plus the size of the last ones. A level without tiles is not stored.
	 */
	public void setFloorplanMapDimensions(PWEvent event, String mapId) {
		File tiles = new File(event.getFloorPlanPath() + "maps/" + mapId + "/tiles/");
		// list returns null when the directory is missing or unreadable; the loop below treats
		// that as no tiles, so nothing is stored for any level.
		String[] names = tiles.list();
		SharedPreferences.Editor editor = prefs.edit();
		for (String[] level : ZOOM_LEVELS) {
			// The map id is quoted so that any regex characters in it match literally. For id 1 at
			// level 250, map-1_250_3_4.png matches with row 3 and column 4.
			Pattern tileName = Pattern.compile("map-" + Pattern.quote(mapId) + "_" + level[0] + "_(\\d+)_(\\d+)\\.png");
			int lastRow = -1;
			int lastCol = -1;
			for (String name : names == null ? new String[0] : names) {
				Matcher m = tileName.matcher(name);
				if (m.matches()) {
					// Rows and columns count from 0, so the highest indices found are the grid
					// size minus one.
					lastRow = Math.max(lastRow, Integer.parseInt(m.group(1)));
					lastCol = Math.max(lastCol, Integer.parseInt(m.group(2)));
				}
			}
			if (lastRow < 0) {
				continue;
			}
			String prefix = "map-" + mapId + "_" + level[0] + "_";
			// Width comes from the last tile in row 0 and height from the last tile in column 0.
			// For example, last column 3 with a 100 px wide tile gives 3 * 256 + 100 = 868.
			int width = lastCol * TILE_SIZE + tileSize(new File(tiles, prefix + "0_" + lastCol + ".png"))[0];
			int height = lastRow * TILE_SIZE + tileSize(new File(tiles, prefix + lastRow + "_0.png"))[1];
			// The key is the event string, the width or height suffix, the level's suffix from
			// ZOOM_LEVELS and then the map id; level 250 uses the suffix 25_.
			editor.putInt(event.getEventString() + PWApplication._EVENT_FLOORPLAN_WIDTH + level[1] + mapId, width);
			editor.putInt(event.getEventString() + PWApplication._EVENT_FLOORPLAN_HEIGHT + level[1] + mapId, height);
		}
		// All levels are written in a single commit.
		editor.commit();
	}

	/** A tile's width and height; a full tile when the file cannot be read. */
	private static int[] tileSize(File tile) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		// inJustDecodeBounds reads only the image size, without allocating pixels.
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(tile.getPath(), bounds);
		// The sizes stay non-positive when the file cannot be decoded, and then a full 256 px tile
		// is assumed.
		return new int[] { bounds.outWidth > 0 ? bounds.outWidth : TILE_SIZE, bounds.outHeight > 0 ? bounds.outHeight : TILE_SIZE };
	}
}
