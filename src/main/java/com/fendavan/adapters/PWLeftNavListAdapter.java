package com.fendavan.adapters;

import android.content.Context;

import com.fendavan.data.PWLeftNavigationItem;

import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * Rows of the reader's side menu, one per navigation item.
 */
public class PWLeftNavListAdapter extends ArrayAdapter<PWLeftNavigationItem> {

	public PWLeftNavListAdapter(Context context, int resource, ArrayList<PWLeftNavigationItem> objects) {
		super(context, resource, objects);
	}
}
