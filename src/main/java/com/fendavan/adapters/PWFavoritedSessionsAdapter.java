/*
 * Backs an expandable list whose group i is a start-time string and whose child list i holds the
 * sessions at that time. The two lists must therefore stay the same length and order. Group
 * headers use the sessionListDateTimeLong pattern and child rows use sessionListTime for start and
 * end. Both go through format, which parses the GMT text and renders it in the event's offset
 * zone. A tap on a child starts PWSessionDetailActivity with the session and the event as extras.
 */
package com.fendavan.adapters;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.fendavan.activities.PWSessionDetailActivity;
import com.fendavan.data.PWEvent;
import com.fendavan.data.PWSession;
import com.fendavan.rew.R;
import com.fendavan.utils.PWEventHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

/**
 * Favourite sessions grouped by start time: groups holds the GMT "yyyy-MM-dd'T'HH:mm:ss" start
 * times and children.get(i) the sessions starting at groups.get(i). Both are shown in the event's
 * time zone; a tap on a session opens its detail.
 */
public class PWFavoritedSessionsAdapter extends BaseExpandableListAdapter {

	private static final String TAG = "PWFavoritedSessionsAdapter";

	private ArrayList<String> groups;
	private ArrayList<ArrayList<PWSession>> children;
	private Activity activity;
	private PWEvent event;
	private PWEventHelper eventHelper;

	public PWFavoritedSessionsAdapter(ArrayList<String> groups, ArrayList<ArrayList<PWSession>> children, Activity activity, PWEvent event) {
		this.groups = groups;
		this.children = children;
		this.activity = activity;
		this.event = event;
		eventHelper = PWEventHelper.getPwEventHelper(activity.getApplicationContext());
		// This must run before any view is drawn, because getGroupView and getChildView read the
		// static PWEventHelper formats that it loads for this event.
		eventHelper.loadDateFormats(event.getEventString());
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
		// Group ids are just positions, while child ids come from session ids; hasStableIds
		// reports true for both.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return children.get(groupPosition).get(childPosition).getSessionId();
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.event_favorite_session_group_item, parent, false);
			// The background is applied only on first inflation. Recycled group rows keep it,
			// which is correct because it depends only on the event, not on the position.
			convertView.setBackgroundResource(eventHelper.getSessionsCatBG(event.getEventString()));
		}
		TextView header = (TextView) convertView.findViewById(R.id.favorite_session_group_header);
		header.setTextColor(activity.getResources().getColor(eventHelper.getSessionCatHeaderTextColor(event.getEventString())));
		// The raw group string, for example "2014-03-10T15:00:00", is parsed as GMT and shown in
		// the event's zone with the long pattern.
		header.setText(format(PWEventHelper.sessionListDateTimeLong, groups.get(groupPosition)));
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.event_favorite_session_item, parent, false);
		}
		final PWSession session = children.get(groupPosition).get(childPosition);
		// The color is resolved once per row and shared by the title and the time text.
		int textColor = activity.getResources().getColor(eventHelper.getStandardTextColor(event.getEventString()));

		TextView title = (TextView) convertView.findViewById(R.id.favorite_session_title);
		title.setText(session.getName());
		title.setTextColor(textColor);

		TextView time = (TextView) convertView.findViewById(R.id.favorite_session_time);
		// Start and end are converted separately and joined with " - ". If either string fails to
		// parse, that side shows its raw text.
		time.setText(format(PWEventHelper.sessionListTime, session.getStartTime()) + " - "
				+ format(PWEventHelper.sessionListTime, session.getEndTime()));
		time.setTextColor(textColor);

		TextView room = (TextView) convertView.findViewById(R.id.favorite_session_room);
		room.setText(session.getRoom());
		room.setTextColor(activity.getResources().getColor(eventHelper.getRoomTextColor(event.getEventString())));
		// The visibility is set on every bind because a recycled view may come from a row that had
		// a room; a blank room takes no space.
		room.setVisibility(session.getRoom().isEmpty() ? View.GONE : View.VISIBLE);

		// Each bind replaces the listener, so the tap opens the session captured for this
		// position, not one from an earlier binding of the view.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent detailIntent = new Intent(activity, PWSessionDetailActivity.class);
				// putExtra with object values requires both PWSession and PWEvent to be Parcelable
				// or Serializable for these overloads to apply.
				detailIntent.putExtra("session", session);
				detailIntent.putExtra("event", event);
				activity.startActivity(detailIntent);
				activity.overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
			}
		});
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * A GMT "yyyy-MM-dd'T'HH:mm:ss" time in the event's time zone; unparsable text as it is.
	 */
	private String format(SimpleDateFormat display, String gmtTime) {
		// A fresh parser is built per call, so its GMT zone never leaks into other formatters.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		// The input is read as GMT, for example "2014-03-10T15:00:00" is 15:00 GMT; display then
		// shifts it by the event offset.
		formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
		try {
			Date date = formatter.parse(gmtTime);
			// the display formats are shared statics, so their zone is set before each use
			display.setTimeZone(TimeZone.getTimeZone(eventHelper.getEventTimeOffset(event.getEventString())));
			return display.format(date);
		} catch (ParseException e) {
			Log.e(TAG, "Parse Exception: " + e.getMessage());
			// Returning the input unchanged means a bad timestamp is still shown instead of
			// leaving the text view empty.
			return gmtTime;
		}
	}
}
