/*
 * Fills the days and hours lists it receives, in its constructor, from two string-array resources
 * named by the event's PWRegistrationDaysResource. Day i becomes group i, and hours entry i
 * becomes that group's only child, so the arrays pair by index. Group rows get a registration
 * background and the session header text color. Child rows use the standard color and can't be
 * selected.
 */
package com.fendavan.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.fendavan.data.PWEvent;
import com.fendavan.data.PWRegistrationDaysResource;
import com.fendavan.rew.R;
import com.fendavan.utils.PWEventHelper;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The registration schedule of one event: the two lists it is given are filled from the event's
 * PWRegistrationDaysResource, days as the groups and each day's hours as that group's child.
 */
public class PWRegistrationExpandableListAdapter extends BaseExpandableListAdapter {

	private ArrayList<String> days;
	private ArrayList<String> hours;
	private Activity activity;
	private PWEvent event;
	private PWEventHelper eventHelper;

	public PWRegistrationExpandableListAdapter(ArrayList<String> days, ArrayList<String> hours, Activity activity, PWEvent event) {
		this.days = days;
		this.hours = hours;
		this.activity = activity;
		this.event = event;
		eventHelper = PWEventHelper.getPwEventHelper(activity.getApplicationContext());

		// an event without registration days shows an empty list
		PWRegistrationDaysResource resource = eventHelper.getRegistrationDaysResource(event.getEventString());
		if (resource != null) {
			// addAll appends rather than replaces, so the lists passed in must be empty for day i
			// to line up with hours entry i.
			days.addAll(Arrays.asList(activity.getResources().getStringArray(resource.getDaysArrayResId())));
			hours.addAll(Arrays.asList(activity.getResources().getStringArray(resource.getHoursArrayResId())));
		}
	}

	@Override
	public int getGroupCount() {
		return days.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A day without a matching hours entry gets no child. For example, with 3 days and 2
		// hours, group 2 has 0 children instead of reading past the end of hours.
		return groupPosition < hours.size() ? 1 : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return days.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// childPosition is ignored because each group has at most one child, at position 0.
		return hours.get(groupPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Always 0 in practice, which is unique within a group since a group holds only one child.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.event_registration_day_item, parent, false);
			// The background is set only on first inflation; recycled rows keep it, which is
			// correct because it depends on the event alone.
			convertView.setBackgroundResource(eventHelper.getRegistrationCatBG(event.getEventString()));
		}
		TextView day = (TextView) convertView.findViewById(R.id.registration_day_text);
		day.setText(days.get(groupPosition));
		day.setTextColor(activity.getResources().getColor(eventHelper.getSessionCatHeaderTextColor(event.getEventString())));
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.event_registration_hours_item, parent, false);
		}
		TextView hoursText = (TextView) convertView.findViewById(R.id.registration_hours_text);
		// The hours text is read by group index, matching the single-child pairing described in
		// getChildrenCount.
		hoursText.setText(hours.get(groupPosition));
		hoursText.setTextColor(activity.getResources().getColor(eventHelper.getStandardTextColor(event.getEventString())));
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}
}
