/*
 * Lists floor-plan map ids in the right menu. Each row's image is tagged with its map id, and the
 * row's name comes from the floorplan_list_item string with the id as its format argument.
 */
package com.fendavan.adapters;

import java.util.ArrayList;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendavan.data.PWEvent;
import com.fendavan.rew.R;
import com.fendavan.utils.PWEventHelper;

/**
 * The floor-plan list of the right menu: one row per map id, whose image is tagged with the id.
 */
public class PWRightNavFloorPlanListAdapter extends ArrayAdapter<Integer> {

	private final int textColor;

	public PWRightNavFloorPlanListAdapter(Context context, int resource,
			ArrayList<Integer> floorPlanIds, PWEvent event) {
		super(context, resource, floorPlanIds);
		// The text color is resolved once here, because it depends only on the event and not on
		// the row.
		textColor = context.getResources().getColor(
				PWEventHelper.getPwEventHelper(context).getLeftNavTextColor(event.getEventString()));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			row = LayoutInflater.from(getContext()).inflate(R.layout.event_floorplan_list_item,
					parent, false);
		}
		Integer mapId = getItem(position);
		((ImageView) row.findViewById(R.id.floorplan_image_button)).setTag(mapId);
		TextView name = (TextView) row.findViewById(R.id.floorplan_name);
		name.setText(getContext().getString(R.string.floorplan_list_item, mapId));
		name.setTextColor(textColor);
		return row;
	}
}
