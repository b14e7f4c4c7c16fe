/*
 * Backs an expandable list of an event's sessions, grouped under GMT start-time keys, and formats
 * each header and row in the event's own time zone with per-event colours and drawables from
 * PWEventHelper. The groups and children lists are parallel: index i of groups is the header for
 * the sessions in children at i. Each row's favourite star shows whether a session with the same
 * escaped name and start time exists in the local PWSession table, reached through an ORMLite DAO,
 * and tapping the star deletes or inserts that row. The database helper is acquired in the
 * constructor and is released through closeDatabase.
 */
package com.fendavan.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.fendavan.activities.PWSessionDetailActivity;
import com.fendavan.data.PWEvent;
import com.fendavan.data.PWSession;
import com.fendavan.rew.R;
import com.fendavan.utils.PWDatabaseHelper;
import com.fendavan.utils.PWEventHelper;

import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class PWSessionExpandableListAdapter extends BaseExpandableListAdapter {

	/**
	 * Group keys as GMT timestamps in yyyy-MM-dd'T'HH:mm:ss form; they must stay index-aligned
	 * with children.
	 */
	private ArrayList<String> groups;
	/**
	 * Sessions per group; children.get(i) holds the rows shown under groups.get(i).
	 */
	private ArrayList<ArrayList<PWSession>> children;
	private PWEvent event;
	private Activity activity;
	private PWEventHelper eventHelper = null;

	private PWDatabaseHelper helper;
	/**
	 * DAO for the favourites table; it stays null if fetching it in the constructor throws, which
	 * is only printed.
	 */
	private Dao<PWSession, Integer> dao;

	private static final String TAG = "PWSessionExpandableListAdapter";

	public PWSessionExpandableListAdapter(ArrayList<String> groups,ArrayList<ArrayList<PWSession>> children, Activity mContext, PWEvent event) {
		super();

		this.groups = groups;
		this.children = children;
		this.activity = mContext;
		this.event = event;

		// The event's date formats are loaded here, before any view is bound and reads the
		// PWEventHelper formatters.
		eventHelper = PWEventHelper.getPwEventHelper(mContext);
		eventHelper.loadDateFormats(event.getEventString());

		// OpenHelperManager counts acquisitions, so each adapter instance needs one matching
		// closeDatabase call to release its share.
		helper = OpenHelperManager.getHelper(mContext, PWDatabaseHelper.class);

		try {
			dao = helper.getPWSessionDataDao();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Call when the owning screen is done; afterwards the adapter must not bind views, because
	 * every view method reads activity.
	 */
	public void closeDatabase() {

		activity = null;

		OpenHelperManager.releaseHelper();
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
	public ArrayList<PWSession> getGroup(int groupPosition) {
		return children.get(groupPosition);
	}
	@Override
	public Object getChild(int groupPosition, int childPosition) {

		PWSession session = null;

		session = children.get(groupPosition).get(childPosition);

		return session;
	}
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}
	@Override
	public long getChildId(int groupPosition, int childPosition) {

		long id = 0;

		if (groupPosition < children.size()) {

			if (childPosition < children.get(groupPosition).size()) {

				PWSession session = children.get(groupPosition)
						.get(childPosition);

				id = session.getSessionId();
			}
		}

		return id;
	}
	@Override
	public boolean hasStableIds() {
		return true;
	}
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	public PWEvent getEvent() {
		return event;
	}
	public void setEvent(PWEvent event) {
		this.event = event;
	}
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		// The background is set only on inflation, so recycled header views keep it, while the
		// text colour and content are refreshed on every bind.
		if (convertView == null) {
			LayoutInflater tInflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = tInflater.inflate(
					R.layout.event_sessions_category_item, null);
			convertView.setBackgroundResource(eventHelper
					.getSessionsCatBG(event.getEventString()));
		}

		TextView sessionTime = (TextView) convertView
				.findViewById(R.id.session_group_header);
		sessionTime.setTextColor(activity.getResources().getColor(
				eventHelper
						.getSessionCatHeaderTextColor(event.getEventString())));

		// The key is read as GMT so the display zone can shift it: 14:00:00 GMT for an event whose
		// offset names a zone two hours ahead of GMT displays as 16:00.
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss");
		formatter.setTimeZone(TimeZone.getTimeZone("GMT"));

		Date fStartTime = null;

		try {
			fStartTime = formatter.parse(groups.get(groupPosition));

			// This is a shared static formatter, so its zone is set again on every bind;
			// PWSessionListAdapter sets the same instance to its own event's zone.
			SimpleDateFormat displayFormatter = PWEventHelper.sessionListDateTimeLong;
			displayFormatter.setTimeZone(TimeZone.getTimeZone(eventHelper
					.getEventTimeOffset(event.getEventString())));

			sessionTime.setText(displayFormatter.format(fStartTime));

			// the tag keeps the raw GMT timestamp of the group
			sessionTime.setTag(formatter.format(fStartTime));
			sessionTime.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					activity.getResources().getDimension(
							R.dimen.group_text_size));

		} catch (ParseException ex) {
			// A malformed key is only printed, and the header's text is left as it was.
			ex.printStackTrace();
		}

		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		// Holder is created with each inflated row and stored as its tag, so recycled rows skip
		// the view lookups and styling.
		ViewHolder holder = null;
		if (convertView == null) {
			LayoutInflater tInflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = tInflater.inflate(
					R.layout.event_sessions_list_item, null);

			holder = initViewHolder(convertView);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ArrayList<PWSession> sessions = getGroup(groupPosition);

		// An out-of-range position returns the view unbound and only logs an error.
		if (sessions != null && sessions.size() > 0
				&& childPosition < sessions.size()) {

			final PWSession child = sessions.get(childPosition);

			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy-MM-dd'T'HH:mm:ss");
			formatter.setTimeZone(TimeZone.getTimeZone("GMT"));

			SimpleDateFormat formatterDate = PWEventHelper.sessionListDate;
			formatterDate.setTimeZone(TimeZone.getTimeZone(eventHelper
					.getEventTimeOffset(event.getEventString())));

			SimpleDateFormat formatterTime = PWEventHelper.sessionListTime;
			formatterTime.setTimeZone(TimeZone.getTimeZone(eventHelper
					.getEventTimeOffset(event.getEventString())));

			Date fStartTime = null;
			Date fEndTime = null;
			// A failed parse is logged; the null date then skips setting that time view, leaving
			// its text unchanged.
			try {
				fStartTime = formatter.parse(child.getStartTime());
				fEndTime = formatter.parse(child.getEndTime());
			} catch (ParseException e) {
				Log.e(TAG, "Parse Exception: " + e.getMessage());
			}

			convertView.setFocusableInTouchMode(true);

			if (fStartTime != null) {
				holder.sessionStartTime.setText(formatterTime
						.format(fStartTime));
			}

			if (fEndTime != null) {
				holder.sessionEndTime
						.setText(formatterTime.format(fEndTime));
			}

			// The room block is shown only for a non-empty room; GONE also removes its space from
			// the layout.
			if (child.getRoom() != null && !child.getRoom().isEmpty()) {
				holder.sessionRoom.setText(child.getRoom());
				holder.sessionRoom.setTextColor(activity.getResources()
						.getColor(
								eventHelper.getRoomTextColor(event.getEventString())));
				holder.sessionRoomText
						.setTextColor(activity.getResources()
								.getColor(
										eventHelper
												.getStandardTextColor(event.getEventString())));
				holder.sessionRoomview.setVisibility(View.VISIBLE);
			} else {
				holder.sessionRoomview.setVisibility(View.GONE);
			}

			holder.sessionTitle.setText(child.getName());
			holder.sessionTitle.setTextColor(activity.getResources().getColor(
					eventHelper.getStandardTextColor(event.getEventString())));

			holder.sessionTrack.setText(child.getTrack());
			holder.sessionTrack.setTextColor(activity.getResources().getColor(
					eventHelper.getStandardTextColor(event.getEventString())));

			List<PWSession> results = null;

			// Favourite key: the name escaped by PWDatabaseHelper plus the exact start-time
			// string; the lookup, delete and insert below all use this same key so they agree.
			final String escapedName = PWDatabaseHelper.sqlEscapeString(child
					.getName());
			try {
				QueryBuilder<PWSession, Integer> query = dao.queryBuilder();
				query.where().eq("name", escapedName).and()
						.eq("startTime", child.getStartTime());

				results = query.query();
			} catch (SQLException e) {
				Log.e(TAG, "Exception: ", e);
			}

			// A query failure leaves results null, so the star then shows as not favourited.
			if (results != null && !results.isEmpty()) {
				holder.favoriteStar.setImageResource(eventHelper
						.getFavoriteStarIcon(event.getEventString()));
				holder.favorited = true;
				convertView.invalidate();
			} else {
				holder.favoriteStar
						.setImageResource(eventHelper
								.getNotFavoriteStarIcon(event.getEventString()));
				holder.favorited = false;
				convertView.invalidate();
			}
			// The holder is copied to a final local so the listener can update its flag and icon;
			// the listener is replaced on each bind, so a recycled row acts on its current
			// session.
			final ViewHolder finalHolder = holder;

			holder.favoriteStar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					try {

						// The toggle follows the holder's flag rather than a fresh query; the
						// delete removes every row matching the key.
						if (finalHolder.favorited) {

							DeleteBuilder<PWSession, Integer> delete = dao
									.deleteBuilder();
							delete.where().eq("name", escapedName).and()
									.eq("startTime", child.getStartTime());
							delete.delete();

							finalHolder
									.favoriteStar
									.setImageResource(eventHelper
											.getNotFavoriteStarIcon(event
													.getEventString()));
							finalHolder.favorited = false;
						} else {
							// The session is tagged with the event id before storing, and the
							// re-query means a matching row is never inserted twice.
							child.setEventId(eventHelper.getEventId(event
									.getEventString()));

							QueryBuilder<PWSession, Integer> query = dao
									.queryBuilder();
							query.where().eq("name", escapedName).and()
									.eq("startTime", child.getStartTime());

							List<PWSession> results = query.query();
							if (results.isEmpty()) {
								dao.create(child);
							}

							finalHolder
									.favoriteStar
									.setImageResource(eventHelper
											.getFavoriteStarIcon(event
													.getEventString()));
							finalHolder.favorited = true;
						}
						// On SQLException the flag and icon keep their previous state.
						v.invalidate();
					} catch (SQLException e) {
						Log.e(TAG, "SQLException: ", e);
					}
				}
			});

			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Opens the detail screen with the session and event as extras, using the
					// push_right slide animations.
					Intent detailIntent = new Intent(activity,
							PWSessionDetailActivity.class);
					detailIntent.putExtra("session", child);
					detailIntent.putExtra("event", event);
					activity.startActivity(detailIntent);
					activity.overridePendingTransition(R.anim.push_right_out,
							R.anim.push_right_in);
				}
			});

		} else {
			Log.e(TAG, "no child view");
		}
		return convertView;
	}

	/**
	 * Looks up one row's views and applies the per-event fonts, backgrounds and time colours;
	 * since it runs only on inflation, this styling stays fixed for a recycled row's life.
	 */
	private ViewHolder initViewHolder(final View convertView) {
		ViewHolder holder = new ViewHolder();

		holder.sessionTitle = (TextView) convertView
				.findViewById(R.id.session_title);
		holder.sessionTrack = (TextView) convertView
				.findViewById(R.id.session_track);
		holder.sessionRoomText = (TextView) convertView
				.findViewById(R.id.session_room);
		holder.sessionRoom = (TextView) convertView
				.findViewById(R.id.session_room_number);
		holder.sessionStartTime = (TextView) convertView
				.findViewById(R.id.session_start_time);
		holder.sessionEndTime = (TextView) convertView
				.findViewById(R.id.session_end_time);
		holder.sessionRoomview = convertView
				.findViewById(R.id.session_room_info);
		holder.favoriteStar = (ImageButton) convertView
				.findViewById(R.id.session_favorite_star);
		holder.favorited = false;

		Typeface tfbold = Typeface.createFromAsset(activity.getAssets(),
				"fonts/Roboto-Bold.ttf");
		Typeface.createFromAsset(activity.getAssets(),
				"fonts/Roboto-Regular.ttf");

		holder.sessionTitle.setTypeface(tfbold);
		holder.sessionEndTime.setTypeface(tfbold);
		holder.sessionStartTime.setTypeface(tfbold);
		holder.sessionStartTime.setBackgroundResource(eventHelper
				.getStartTimeDrawable(event.getEventString()));
		holder.sessionStartTime
				.setTextColor(activity.getResources().getColor(
						eventHelper
								.getSessionsStartTimeColor(event
										.getEventString())));
		holder.sessionEndTime.setBackgroundResource(eventHelper
				.getEndTimeDrawable(event.getEventString()));
		holder.sessionEndTime.setTextColor(activity.getResources().getColor(
				eventHelper.getSessionsEndTimeColor(event.getEventString())));

		return holder;

	}


	/**
	 * Cached views for one row, plus favorited, the star state that the click listener reads and
	 * flips.
	 */
	static class ViewHolder {
		TextView sessionTitle;
		TextView sessionTrack;
		TextView sessionRoom;
		TextView sessionRoomText;
		TextView sessionStartTime;
		TextView sessionEndTime;
		View sessionRoomview;
		ImageButton favoriteStar;
		boolean favorited;
	}

}
