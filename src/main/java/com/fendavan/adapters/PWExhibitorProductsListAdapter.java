/*
 * Binds products to event_right_nav_list_item rows, filling only the product name and tinting it
 * with the event's left-navigation text color looked up through PWEventHelper.
 */
package com.fendavan.adapters;

import java.util.ArrayList;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fendavan.data.PWEvent;
import com.fendavan.data.PWProduct;
import com.fendavan.rew.R;
import com.fendavan.utils.PWEventHelper;

/**
 * One exhibitor's products in the right-hand menu: one row per product, showing its name.
 */
public class PWExhibitorProductsListAdapter extends ArrayAdapter<PWProduct> {

	private PWEvent event;
	private PWEventHelper eventHelper;

	public PWExhibitorProductsListAdapter(Context context, int resource, ArrayList<PWProduct> products, PWEvent event) {
		super(context, resource, products);
		this.event = event;
		eventHelper = PWEventHelper.getPwEventHelper(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is, so only the name's text and color are rewritten; any
		// other view in the layout keeps whatever the previous binding left there.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.event_right_nav_list_item, parent, false);
		}
		TextView name = (TextView) convertView.findViewById(R.id.right_nav_product_name);
		name.setText(getItem(position).getName());
		// The helper returns a color resource id for the event string, which the context resources
		// resolve to a color; this lookup runs again on every bind.
		name.setTextColor(getContext().getResources().getColor(eventHelper.getLeftNavTextColor(event.getEventString())));
		return convertView;
	}
}
