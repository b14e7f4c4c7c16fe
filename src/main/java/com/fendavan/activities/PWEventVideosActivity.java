package com.fendavan.activities;

import android.content.Context;

import com.fendavan.custom.PWSlidingActivity;

import java.util.HashMap;

public class PWEventVideosActivity extends PWSlidingActivity {

	@Override
	public void setUpActionBar() {
	}

	@Override
	public void setUpNavList() {
	}

	@Override
	public void setUpSlidingMenu() {
	}

	@Override
	public void setUpDesign(Context context) {
	}

	@Override
	public void setUpFlurry(HashMap<String, String> config) {
	}

	@Override
	public void setUpSiteCatalyst() {
	}
}
