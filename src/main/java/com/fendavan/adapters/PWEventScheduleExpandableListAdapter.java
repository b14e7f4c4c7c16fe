/*
 * Shows pre-grouped scheduled events as an expandable list. Each group header formats its first
 * child's start time as a date, and each child formats its start time and optional end time. Times
 * are GMT strings, converted with the shared PWEventHelper display formats after the event's zone
 * is set on them. Open descriptions are tracked by packed group and child positions, and a tap
 * toggles the entry and redraws the whole list.
 */
package com.fendavan.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.fendavan.data.PWEvent;
import com.fendavan.data.PWEventScheduleResources;
import com.fendavan.data.PWScheduledEvent;
import com.fendavan.utils.PWEventHelper;
import com.fendavan.rew.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.TimeZone;

/**
 * The schedule of events or the special events of one event: one group per day (children, as the
 * activities group the rows), headed by that day in the event's time zone; each child shows name,
 * time range, location and sponsor, and a tap shows or hides its description. The first list and
 * the resources are not read: the callers pass an empty list, and the rows are already loaded.
 */
public class PWEventScheduleExpandableListAdapter extends BaseExpandableListAdapter {

	private static final String TAG = "PWEventScheduleExpandableListAdapter";

	/**
	 * Outer index is the group, inner index is the child. Every group needs at least one child,
	 * because getGroupView reads element 0.
	 */
	private ArrayList<ArrayList<PWScheduledEvent>> children;
	private Context context;
	private PWEvent event;
	private PWEventHelper eventHelper;
	/** packed positions of the children whose description is showing */
	private HashSet<Long> openDescriptions = new HashSet<Long>();

	public PWEventScheduleExpandableListAdapter(ArrayList<ArrayList<PWScheduledEvent>> groups, ArrayList<ArrayList<PWScheduledEvent>> children, Context context, PWEvent event, PWEventScheduleResources resources) {
		this.children = children;
		this.context = context;
		this.event = event;
		eventHelper = PWEventHelper.getPwEventHelper(context);
		// Loads the shared display formats that format uses, before any view is drawn.
		eventHelper.loadDateFormats(event.getEventString());
	}

	@Override
	public int getGroupCount() {
		return children.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return children.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		// A group is its inner list of scheduled events.
		return children.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return children.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions, and hasStableIds returns false to match.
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.event_schedule_day_item, parent, false);
			// The background is set only when the view is inflated; the text colour and day are
			// set on every bind.
			convertView.setBackgroundResource(eventHelper.getSpecialEventCatBG(event.getEventString()));
		}
		TextView day = (TextView) convertView.findViewById(R.id.schedule_day_header);
		day.setTextColor(context.getResources().getColor(eventHelper.getSessionCatHeaderTextColor(event.getEventString())));
		// The header shows the first child's start time in the sessionDetailDate format, converted
		// to the event's zone.
		day.setText(format(PWEventHelper.sessionDetailDate, children.get(groupPosition).get(0).getStart()));
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.event_schedule_item, parent, false);
		}
		PWScheduledEvent item = children.get(groupPosition).get(childPosition);
		int textColor = context.getResources().getColor(eventHelper.getStandardTextColor(event.getEventString()));

		setText(convertView, R.id.schedule_item_name, item.getName(), textColor);
		String timeRange = format(PWEventHelper.eventListTime, item.getStart());
		// The end time is optional: when present, the two formatted times are joined by " - ";
		// otherwise only the start time shows.
		if (item.getEnd() != null && !item.getEnd().isEmpty()) {
			timeRange += " - " + format(PWEventHelper.eventListTime, item.getEnd());
		}
		setText(convertView, R.id.schedule_item_time, timeRange, textColor);
		setText(convertView, R.id.schedule_item_location, item.getLocation(), textColor);
		setText(convertView, R.id.schedule_item_sponsor, item.getSponsor(), textColor);

		final TextView description = (TextView) convertView.findViewById(R.id.schedule_item_description);
		description.setText(item.getDescription());
		description.setTextColor(textColor);
		description.setBackgroundResource(eventHelper.getSpecialEventItemDescriptionSelector(event.getEventString()));
		// The group goes in the high 32 bits and the child in the low 32 bits; group 2, child 5
		// gives (2 << 32) | 5 = 8589934597. The open state follows positions, not items.
		final Long position = Long.valueOf(((long) groupPosition << 32) | childPosition);
		boolean hasDescription = item.getDescription() != null && !item.getDescription().isEmpty();
		// The description shows only when it has text and its position is in openDescriptions.
		description.setVisibility(hasDescription && openDescriptions.contains(position) ? View.VISIBLE : View.GONE);

		// A new listener is set on every bind, so a reused row always toggles its current
		// position.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// remove returns false when the position was not open, and the position is then
				// added, so one tap flips the state.
				if (!openDescriptions.remove(position)) {
					openDescriptions.add(position);
				}
				// Redraws every row, and getChildView applies the new visibility.
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Empty texts hide their view, so a row without location or sponsor leaves no gap.
	 */
	private void setText(View row, int id, String text, int color) {
		TextView view = (TextView) row.findViewById(id);
		view.setText(text);
		view.setTextColor(color);
		// Null or empty text hides the view.
		view.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
	}

	/**
	 * A GMT "yyyy-MM-dd'T'HH:mm:ss" time in the event's time zone; unparsable text as it is.
	 */
	private String format(SimpleDateFormat display, String gmtTime) {
		if (gmtTime == null) {
			// A null time becomes empty text, which setText then hides.
			return "";
		}
		// A fresh parser is made on each call, reading the stored times as GMT.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
		try {
			// the display formats are shared statics, so their zone is set before each use
			display.setTimeZone(TimeZone.getTimeZone(eventHelper.getEventTimeOffset(event.getEventString())));
			return display.format(formatter.parse(gmtTime));
		} catch (ParseException e) {
			Log.e(TAG, "Parse Exception: " + e.getMessage());
			// Unparsable text is shown as it came.
			return gmtTime;
		}
	}
}
