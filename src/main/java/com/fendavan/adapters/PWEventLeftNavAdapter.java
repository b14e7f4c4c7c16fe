/*
 * Styles an event's side-menu rows. The constructor resolves the event's text colour and cell
 * background once. getView applies them, with the item's icon and title, to each reused or newly
 * inflated left_nav_row.
 */
package com.fendavan.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendavan.data.PWEvent;
import com.fendavan.data.PWLeftNavigationItem;
import com.fendavan.rew.R;
import com.fendavan.utils.PWEventHelper;

import java.util.ArrayList;

/**
 * Rows of an event's side menu, one per navigation item (row i is item i): the item's icon and
 * title in the event's side-menu colours.
 */
public class PWEventLeftNavAdapter extends ArrayAdapter<PWLeftNavigationItem> {

	/**
	 * Resolved colour value, not a resource id; cellBackground holds a drawable resource id.
	 */
	private int textColor;
	private int cellBackground;

	public PWEventLeftNavAdapter(Context context, int resource, ArrayList<PWLeftNavigationItem> objects, PWEvent event) {
		super(context, resource, objects);
		PWEventHelper eventHelper = PWEventHelper.getPwEventHelper(context.getApplicationContext());
		this.textColor = context.getResources().getColor(eventHelper.getLeftNavTextColor(event.getEventString()));
		this.cellBackground = eventHelper.getEventLeftNavCellBG(event.getEventString());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null)
			row = LayoutInflater.from(getContext()).inflate(R.layout.left_nav_row, parent, false);
		PWLeftNavigationItem item = getItem(position);
		row.setBackgroundResource(cellBackground);
		ImageView icon = (ImageView) row.findViewById(R.id.left_nav_row_icon);
		// A drawable icon is preferred, otherwise the resource id is used. Both branches set the
		// image, so a reused row never keeps its previous icon.
		if (item.getIcon() != null)
			icon.setImageDrawable(item.getIcon());
		else
			icon.setImageResource(item.getIconResId());
		TextView title = (TextView) row.findViewById(R.id.left_nav_row_title);
		title.setText(item.getTitle());
		title.setTextColor(textColor);
		return row;
	}
}
