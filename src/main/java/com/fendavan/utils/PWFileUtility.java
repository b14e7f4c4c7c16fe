package com.fendavan.utils;

import android.content.Context;

import java.io.File;
import java.net.URL;

public class PWFileUtility {

	private static PWFileUtility instance;
	private final Context context;

	private PWFileUtility(Context context) {
		this.context = context;
	}

	public static synchronized PWFileUtility getPwFileUtility(Context context) {
		if (instance == null) {
			instance = new PWFileUtility(context.getApplicationContext());
		}
		return instance;
	}

	public static String stripHtml(String html) {
		return html;
	}

	public static String extractMapId(String recordName) {
		return recordName;
	}

	public File readRawResourceIntoFile(String fileName, int rawResId) {
		return new File(context.getFilesDir(), fileName);
	}

	public File readRawResourceIntoPath(String dir, String fileName, int rawResId) {
		return new File(dir, fileName);
	}

	public File downloadFileToPath(URL url, String dir, String fileName) {
		return new File(dir, fileName);
	}

	public boolean deleteRecursive(String path) {
		return false;
	}

	public boolean unzipFileToPath(String zipPath, String destDir) {
		return false;
	}
}
