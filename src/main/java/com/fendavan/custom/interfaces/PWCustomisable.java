/*
 * Declares the set-up hooks a screen implements; only setUpDesign takes a context, and setUpFlurry
 * takes a map of string settings.
 */
package com.fendavan.custom.interfaces;

import android.content.Context;

import java.util.HashMap;

/**
 * The set-up steps every screen of the app runs; the base activities call them in their fixed order.
 */
public interface PWCustomisable {

	void setUpActionBar();

	void setUpNavList();

	void setUpSlidingMenu();

	void setUpDesign(Context context);

	void setUpFlurry(HashMap<String, String> config);

	void setUpSiteCatalyst();
}
