/*
 * Moves content files onto disk for one application context: raw resources and downloads go
 * through the shared copy loop, zip entries are expanded through the same loop, and folders are
 * removed depth first. Instances are shared per application context through getPwFileUtility.
 * Missing parent folders are created before any write.
 */
package com.fendavan.utils;

import android.content.Context;
import android.text.Html;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * File chores for the config and event content: copying raw resources out, downloads, unzipping
 * and deleting. No method throws; failures are logged and shown in the result.
 */
public class PWFileUtility {

	private static final String TAG = "PWFileUtility";
	/**
	 * Downloads give up after 10000 ms spent connecting, or after 30000 ms without data while
	 * reading.
	 */
	private static final int CONNECT_TIME_OUT = 10000;
	private static final int READ_TIME_OUT = 30000;

	private static PWFileUtility instance;
	private final Context context;

	private PWFileUtility(Context context) {
		this.context = context;
	}

	public static synchronized PWFileUtility getPwFileUtility(Context context) {
		// A new application context (a new process) gets a new instance.
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new PWFileUtility(context.getApplicationContext());
		}
		return instance;
	}

	/** The text of the HTML without its markup; null stays null. */
	public static String stripHtml(String html) {
		if (html == null) {
			return null;
		}
		return Html.fromHtml(html).toString().trim();
	}

	/** The map id at the end of a floor-plan record name: "EXPO-floorplan-1" gives "1". */
	public static String extractMapId(String recordName) {
		// Takes what follows the last '-': "EXPO-floorplan-12" gives "12". A name without '-'
		// comes back whole, because lastIndexOf gives -1 and the substring then starts at 0. A
		// null name throws.
		return recordName.substring(recordName.lastIndexOf('-') + 1);
	}

	/** Copies the raw resource into the files dir; returns the file, which exists on success. */
	public File readRawResourceIntoFile(String fileName, int rawResId) {
		return readRawResourceIntoPath(context.getFilesDir().getPath(), fileName, rawResId);
	}

	/** Copies the raw resource into dir (created if missing); returns the file. */
	public File readRawResourceIntoPath(String dir, String fileName, int rawResId) {
		File target = new File(dir, fileName);
		try {
			// The target's folder is created first because FileOutputStream does not create
			// missing folders.
			target.getParentFile().mkdirs();
			InputStream in = context.getResources().openRawResource(rawResId);
			try {
				copy(in, target);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Log.e(TAG, "Copying raw resource " + rawResId + " to " + target + " failed: " + e);
		}
		return target;
	}

	/**
	 * Downloads to dir/fileName, replacing that file only once the download is complete. On
	 * failure the returned file does not exist and an earlier file of that name is kept.
	 */
	public File downloadFileToPath(URL url, String dir, String fileName) {
		File target = new File(dir, fileName);
		// The download is written to a sibling file with a .part suffix, so a half-written
		// download never carries the target's name.
		File part = new File(dir, fileName + ".part");
		InputStream in = null;
		try {
			new File(dir).mkdirs();
			URLConnection connection = url.openConnection();
			connection.setConnectTimeout(CONNECT_TIME_OUT);
			connection.setReadTimeout(READ_TIME_OUT);
			// Only HTTP connections are status-checked: any code but 200, such as 404, fails
			// before the body is read. Other URL schemes go straight to the stream.
			if (connection instanceof HttpURLConnection
					&& ((HttpURLConnection) connection).getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + ((HttpURLConnection) connection).getResponseCode());
			}
			in = connection.getInputStream();
			copy(in, part);
			// This parses as (exists && !delete) || !rename. An existing target that cannot be
			// deleted fails without trying the rename; otherwise the .part file is renamed, and a
			// failed rename also fails.
			if (target.exists() && !target.delete() || !part.renameTo(target)) {
				throw new IOException("cannot replace " + target);
			}
			return target;
		} catch (Exception e) {
			Log.e(TAG, "Download of " + url + " failed: " + e);
			// The partial file is removed and returned, so on failure the caller gets a File whose
			// exists() is false.
			part.delete();
			return part;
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

	/** Deletes the file or the folder with everything in it. */
	public boolean deleteRecursive(String path) {
		return delete(new File(path));
	}

	/** Unpacks the zip into destDir, keeping its folder tree. */
	public boolean unzipFileToPath(String zipPath, String destDir) {
		ZipFile zip = null;
		try {
			zip = new ZipFile(zipPath);
			Enumeration<? extends ZipEntry> entries = zip.entries();
			// A file entry may come before its folder's entry, or have none at all, which is why
			// each file creates its own parent folders.
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File out = new File(destDir, entry.getName());
				if (entry.isDirectory()) {
					out.mkdirs();
				} else {
					out.getParentFile().mkdirs();
					InputStream in = zip.getInputStream(entry);
					try {
						copy(in, out);
					} finally {
						in.close();
					}
				}
			}
			return true;
		} catch (IOException e) {
			Log.e(TAG, "Unzip of " + zipPath + " failed: " + e);
			return false;
		} finally {
			if (zip != null) {
				try {
					zip.close();
				} catch (IOException e) {
					Log.e(TAG, e.getMessage());
				}
			}
		}
	}

	private static boolean delete(File file) {
		// listFiles() returns null for a plain file or a missing path, so the recursion stops
		// there and only delete() runs.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		// The result is only the top entry's delete(). A folder whose child could not be removed
		// stays non-empty, so this then returns false.
		return file.delete();
	}

	private static void copy(InputStream in, File target) throws IOException {
		OutputStream out = new FileOutputStream(target);
		try {
			byte[] buffer = new byte[8192];
			int n;
			// Reads until read() returns -1 at end of stream, writing only the bytes actually read
			// into each 8192-byte chunk.
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
		} finally {
			out.close();
		}
	}
}
