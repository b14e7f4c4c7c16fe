package com.fendavan.utils;

import android.content.Context;

import com.fendavan.data.PWEvent;

public class PWBinaryDiffUtil {

	private static PWBinaryDiffUtil instance;
	private final Context context;

	private PWBinaryDiffUtil(Context context) {
		this.context = context;
	}

	public static synchronized PWBinaryDiffUtil getPwBinaryDiffUtil(Context context) {
		if (instance == null) {
			instance = new PWBinaryDiffUtil(context.getApplicationContext());
		}
		return instance;
	}

	public String checkVersion(String diffUrl, String appKey, String type, String name, String currentVersion) {
		return null;
	}

	public boolean processResponse(String response, int option, PWEvent event) {
		return false;
	}
}
