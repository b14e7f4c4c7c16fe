/*
 * Shows a flat list of one speaker's sessions, each row carrying its own date-time header in the
 * event's time zone plus the speaker's role, title, track and room, styled with per-event colours
 * from PWEventHelper. The sessions field is the same list handed to ArrayAdapter, so positions in
 * getView match the base adapter's items. Rows are recycled through ViewHolder, with styling
 * applied once at inflation and text refreshed on each bind.
 */
package com.fendavan.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fendavan.data.PWEvent;
import com.fendavan.data.PWSpeakerSession;
import com.fendavan.rew.R;
import com.fendavan.utils.PWEventHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.TimeZone;

public class PWSessionListAdapter extends ArrayAdapter<PWSpeakerSession> {

	/**
	 * Same list instance as the ArrayAdapter's backing list; getView reads items from it by
	 * position.
	 */
	private ArrayList<PWSpeakerSession> sessions;
	private PWEventHelper eventHelper;
	private Activity activity;
	private PWEvent event;

	private static final String TAG = "PWSessionListAdapter";

	public PWSessionListAdapter(Activity context,
			ArrayList<PWSpeakerSession> objects, PWEvent event) {
		super(context, 0, objects);

		activity = context;
		sessions = objects;
		// The helper comes from the application context, while inflation and resource lookups use
		// activity.
		eventHelper = PWEventHelper.getPwEventHelper(context
				.getApplicationContext());

		this.event = event;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		if (convertView == null) {
			LayoutInflater layoutInflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = layoutInflater.inflate(
					R.layout.event_speaker_sessions_list_item, null);

			holder = initViewHolder(convertView);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		PWSpeakerSession session = sessions.get(position);

		// Start times are stored as GMT strings; the shared static display formatter then renders
		// them in the event's zone, and its zone is set again on each bind because
		// PWSessionExpandableListAdapter also sets that instance.
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss");
		formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
		SimpleDateFormat displayFormatter = PWEventHelper.sessionListDateTimeLong;
		displayFormatter.setTimeZone(TimeZone.getTimeZone(eventHelper
				.getEventTimeOffset(event.getEventString())));
		Date fStartTime = null;

		try {
			fStartTime = formatter.parse(session.getStartTime());
		} catch (ParseException e) {
			Log.e(TAG, "Parse Exception: " + e.getMessage());
		}

		holder.sessionDateTime.setText(displayFormatter.format(fStartTime));

		holder.speakerRole.setText(session.getRole());

		// Title and room pass through stripHtml, which needs non-null input; role and track are
		// set as they are.
		holder.sessionTitle.setText(stripHtml(session.getName()));

		holder.sessionTrack.setText(session.getTrack());

		// The room block is hidden when the room is null or empty.
		if (session.getRoom() != null && !session.getRoom().isEmpty()) {
			holder.sessionRoom.setText(stripHtml(session.getRoom()));
			holder.sessionRoomview.setVisibility(View.VISIBLE);
		} else {
			holder.sessionRoomview.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Decodes only these two entities, with "&amp;" handled first. So "&amp;nbsp;" becomes
	 * "&nbsp;" and then a single space. html must not be null.
	 */
	public String stripHtml(String html) {
		return html.replace("&amp;", "&").replace("&nbsp;", " ");
	}

	@Override
	public void addAll(Collection<? extends PWSpeakerSession> collection) {
		// The base adapter holds the same list as sessions, so this adds to both
		super.addAll(collection);
	}

	private ViewHolder initViewHolder(final View convertView) {
		ViewHolder holder = new ViewHolder();

		Typeface.createFromAsset(activity.getAssets(),
				"fonts/Roboto-Bold.ttf");

		// The standard text colour is resolved once here and reused for role, title and track.
		int color = activity.getResources().getColor(
				eventHelper.getStandardTextColor(event.getEventString()));

		holder.sessionCategory = (ViewGroup) convertView
				.findViewById(R.id.session_category);
		holder.sessionDateTime = (TextView) convertView
				.findViewById(R.id.session_group_header);

		holder.speakerRole = (TextView) convertView
				.findViewById(R.id.speaker_role);
		holder.sessionTitle = (TextView) convertView
				.findViewById(R.id.session_title);

		holder.sessionTrack = (TextView) convertView
				.findViewById(R.id.session_track);

		holder.sessionRoomText = (TextView) convertView
				.findViewById(R.id.session_room);
		holder.sessionRoom = (TextView) convertView
				.findViewById(R.id.session_room_number);

		holder.sessionRoomview = convertView
				.findViewById(R.id.session_room_info);
		holder.favoriteStar = (ImageButton) convertView
				.findViewById(R.id.session_favorite_star);
		holder.favorited = false;

		// Header styling matches the expandable list's group headers: the event's background,
		// header text colour, and a size in raw pixels from group_text_size.
		holder.sessionCategory.setBackgroundResource(eventHelper
				.getSessionsCatBG(event.getEventString()));
		holder.sessionDateTime.setTextColor(activity.getResources().getColor(
				eventHelper
						.getSessionCatHeaderTextColor(event.getEventString())));
		holder.sessionDateTime.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				activity.getResources()
						.getDimension(R.dimen.group_text_size));

		holder.speakerRole.setTextColor(color);
		holder.sessionTitle.setTextColor(color);
		holder.sessionTrack.setTextColor(color);
		holder.sessionTitle.setTextColor(color);

		holder.sessionRoom.setTextColor(activity.getResources().getColor(
				eventHelper.getRoomTextColor(event.getEventString())));
		holder.sessionRoomText.setTextColor(activity.getResources().getColor(
				eventHelper.getStandardTextColor(event.getEventString())));

		return holder;

	}

	/**
	 * Cached views for one row, looked up once by initViewHolder.
	 */
	static class ViewHolder {
		ViewGroup sessionCategory;
		TextView sessionDateTime;
		TextView speakerRole;
		TextView sessionTitle;
		TextView sessionTrack;
		TextView sessionRoom;
		TextView sessionRoomText;
		View sessionRoomview;
		ImageButton favoriteStar;
		boolean favorited;
	}
}
