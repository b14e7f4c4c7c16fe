package com.fendavan.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.fendavan.data.PWEvent;
import com.fendavan.data.PWLeftNavigationItem;

import java.util.ArrayList;

/**
 * Rows of an event's side menu, one per navigation item.
 */
public class PWEventLeftNavAdapter extends ArrayAdapter<PWLeftNavigationItem> {

	private PWEvent event;

	public PWEventLeftNavAdapter(Context context, int resource, ArrayList<PWLeftNavigationItem> objects, PWEvent event) {
		super(context, resource, objects);
		this.event = event;
	}
}
