package com.fendavan.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.fendavan.data.PWEvent;
import com.fendavan.data.PWEventScheduleResources;
import com.fendavan.data.PWScheduledEvent;

import java.util.ArrayList;

public class PWEventScheduleExpandableListAdapter extends BaseExpandableListAdapter {

	private ArrayList<ArrayList<PWScheduledEvent>> groups;
	private ArrayList<ArrayList<PWScheduledEvent>> children;

	public PWEventScheduleExpandableListAdapter(ArrayList<ArrayList<PWScheduledEvent>> groups, ArrayList<ArrayList<PWScheduledEvent>> children, Context context, PWEvent event, PWEventScheduleResources resources) {
		this.groups = groups;
		this.children = children;
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return children.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return children.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		return new View(parent.getContext());
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		return new View(parent.getContext());
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
