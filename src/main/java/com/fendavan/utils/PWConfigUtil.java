package com.fendavan.utils;

import android.content.Context;

import com.fendavan.PWApplication;
import com.fendavan.data.PWEvent;

import java.io.File;
import java.net.URL;

public class PWConfigUtil {

	private final Context context;
	private final PWApplication pwApp;

	public PWConfigUtil(Context context, PWApplication pwApp) {
		this.context = context;
		this.pwApp = pwApp;
	}

	public boolean isAtLatestVersion(String configVersionUrl) {
		return true;
	}

	public File downloadConfig(URL brandConfigUrl) {
		return new File(context.getFilesDir(), "config.db");
	}

	public void setFloorplanMapDimensions(PWEvent event, String mapId) {
	}
}
