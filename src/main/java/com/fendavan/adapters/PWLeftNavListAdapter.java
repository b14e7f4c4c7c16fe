/*
 * Fills left_nav_row views from the navigation items, inflating only when no recycled row is
 * passed. On every call it overwrites the icon and the title from the item at that position.
 */
package com.fendavan.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendavan.data.PWLeftNavigationItem;
import com.fendavan.rew.R;

import java.util.ArrayList;

/**
 * Rows of the reader's side menu, one per navigation item (row i is item i): icon and title.
 */
public class PWLeftNavListAdapter extends ArrayAdapter<PWLeftNavigationItem> {

	public PWLeftNavListAdapter(Context context, int resource, ArrayList<PWLeftNavigationItem> objects) {
		super(context, resource, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null)
			row = LayoutInflater.from(getContext()).inflate(R.layout.left_nav_row, parent, false);
		// Both branches of the icon choice below set an image, so a recycled row never keeps the
		// previous item's icon.
		PWLeftNavigationItem item = getItem(position);
		ImageView icon = (ImageView) row.findViewById(R.id.left_nav_row_icon);
		// Topic-centre items carry a drawable, the others a resource id (0 shows no icon).
		if (item.getIcon() != null)
			icon.setImageDrawable(item.getIcon());
		else
			icon.setImageResource(item.getIconResId());
		TextView title = (TextView) row.findViewById(R.id.left_nav_row_title);
		// The title is set on every bind, replacing whatever text the recycled row held.
		title.setText(item.getTitle());
		return row;
	}
}
