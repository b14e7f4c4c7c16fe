/*
 * Asks the content server whether newer event data or floor plans exist, and records where to
 * fetch them. checkVersion sends the app key, content type, name and current version as query
 * parameters and returns the raw JSON body. processResponse parses that body and saves the full
 * URL, the patch URL and the offered version in the shared preferences under keys prefixed with
 * the event string. It then reports whether the offered version beats the installed one. One
 * instance is shared, and it is rebuilt only when a different application context appears.
 */
package com.fendavan.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.fendavan.PWApplication;
import com.fendavan.data.PWEvent;
import com.fendavan.rew.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * The content server's version check. The answer is JSON
 * {"name":..,"version":..,"full":url,"patch":url or ""}; the patch leads from the version sent to
 * the newest one.
 */
public class PWBinaryDiffUtil {

	private static final String TAG = "PWBinaryDiffUtil";
	/**
	 * Connect and read timeout in milliseconds, 10 seconds each.
	 */
	private static final int TIME_OUT = 10000;

	private static PWBinaryDiffUtil instance;
	private final Context context;

	private PWBinaryDiffUtil(Context context) {
		this.context = context;
	}

	public static synchronized PWBinaryDiffUtil getPwBinaryDiffUtil(Context context) {
		// The singleton keeps the application context, not the caller's context, and the identity
		// test rebuilds it when that context differs.
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new PWBinaryDiffUtil(context.getApplicationContext());
		}
		return instance;
	}

	/** GETs diffUrl with appkey, type, name and version; returns the answer, or null on failure. */
	public String checkVersion(String diffUrl, String appKey, String type, String name, String currentVersion) {
		BufferedReader in = null;
		try {
			URL url = new URL(diffUrl + (diffUrl.contains("?") ? "&" : "?") + "appkey=" + encode(appKey)
					+ "&type=" + encode(type) + "&name=" + encode(name) + "&version=" + encode(currentVersion));
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(TIME_OUT);
			connection.setReadTimeout(TIME_OUT);
			// Any status other than 200 returns null without reading the body.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.e(TAG, "Version check " + name + ": HTTP " + connection.getResponseCode());
				return null;
			}
			in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			StringBuilder response = new StringBuilder();
			String line;
			while ((line = in.readLine()) != null) {
				response.append(line);
			}
			return response.toString();
		} catch (Exception e) {
			Log.e(TAG, "Version check " + name + " failed: " + e);
			return null;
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
	 * Stores the answer's full URL, patch URL and version under the event's keys (for floor
	 * plans with the map id, from the answer's name) and returns whether that version is newer
	 * than the stored one.
	 */
	public boolean processResponse(String response, int option, PWEvent event) {
		SharedPreferences prefs = context.getSharedPreferences(PWApplication.PREFERENCE_FILENAME, Context.MODE_PRIVATE);
		String ev = event.getEventString();
		try {
			JSONObject answer = new JSONObject(response);
			String version = answer.getString("version");
			String full = answer.getString("full");
			// A missing patch entry becomes "", the same value the server sends when no patch
			// applies.
			String patch = answer.optString("patch", "");
			String current;
			if (option == R.string.event_data) {
				// A version that was never stored reads as "0", so any positive offered version
				// counts as newer.
				current = prefs.getString(ev + PWApplication._EVENT_DATA_VERSION, "0");
				prefs.edit().putString(ev + PWApplication._EVENT_DATA_FULL_URL, full)
						.putString(ev + PWApplication._EVENT_DATA_PATCH_URL, patch)
						.putString(ev + PWApplication._EVENT_DATA_RESPONSE_VERSION, version).commit();
			} else {
				// Floor-plan version keys carry the map id taken from the answer's name, so each
				// map keeps its own version. The URL keys carry no map id, so they hold the URLs
				// from the last map answered.
				String mapId = PWFileUtility.extractMapId(answer.getString("name"));
				current = prefs.getString(ev + PWApplication._EVENT_FLOORPLAN_VERSION + mapId, "0");
				prefs.edit().putString(ev + PWApplication._EVENT_FLOORPLAN_FULL_URL, full)
						.putString(ev + PWApplication._EVENT_FLOORPLAN_PATCH_URL, patch)
						.putString(ev + PWApplication._EVENT_FLOORPLAN_RESPONSE_VERSION + mapId, version).commit();
			}
			// Versions are compared as integers, so "10" beats "9". A non-numeric version on
			// either side goes to the NumberFormatException branch and returns false, but the URLs
			// have already been saved by then.
			return Integer.parseInt(version) > Integer.parseInt(current);
		} catch (JSONException e) {
			Log.e(TAG, "Bad version answer: " + response);
		} catch (NumberFormatException e) {
			Log.e(TAG, "Bad version in " + response);
		}
		return false;
	}

	private static String encode(String value) throws UnsupportedEncodingException {
		// A null value becomes an empty parameter instead of an error.
		return URLEncoder.encode(value == null ? "" : value, "UTF-8");
	}
}
