/*
 * Shows one session's title, room, date, time range and track in event-specific colours, plus a
 * ViewPager whose pages come from PWSessionDetailPagerAdapter. All of this happens in
 * onCreateView, using the "event" and "session" extras from the activity's intent. Start and end
 * times are parsed as GMT "yyyy-MM-dd'T'HH:mm:ss" strings and formatted with the date and time
 * formatters shared from PWEventHelper, set to the event's time zone. A parse failure is logged,
 * and the views after the failing step are left unfilled; setUpDesign does nothing.
 */
package com.fendavan.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fendavan.PWApplication;
import com.fendavan.adapters.PWSessionDetailPagerAdapter;
import com.fendavan.custom.PWFragment;
import com.fendavan.data.PWEvent;
import com.fendavan.data.PWSession;
import com.fendavan.rew.R;
import com.fendavan.utils.PWEventHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class PWSessionDetailFragment extends PWFragment {

	private static final String TAG = "PWSessionDetailFragment";
	protected View root;
	private PWApplication pwApp;

	private PWSession session;
	private PWEventHelper eventHelper;
	protected PWEvent event;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		pwApp = (PWApplication) getActivity().getApplication();

		root = inflater.inflate(R.layout.event_session_detail_fragment, container, false);

		event = getActivity().getIntent().getParcelableExtra("event");

		eventHelper = PWEventHelper.getPwEventHelper(getActivity().getApplicationContext());


		try {

			//get dynamically-set text colors from event interface
			int standardTextColor = getResources().getColor(eventHelper.getStandardTextColor(event.getEventString()));
			int highlightTextColor = getResources().getColor(eventHelper.getHighlightTextColor(event.getEventString()));

			Intent intent = getActivity().getIntent();
			PWSession sess = (PWSession) intent.getExtras().get("session");
			// The session field is replaced only when it is unset or when its id differs from the
			// session in the intent.
			if (this.session != null) {
				if (sess.getSessionId() != this.session.getSessionId()) {
					session = sess;
				}
			} else
				session = sess;


			RelativeLayout dateTimeLayout = (RelativeLayout) root.findViewById(R.id.date_time_layout);
			dateTimeLayout.setBackgroundResource(eventHelper.getSessionDetailDateTimeBG(this.event.getEventString()));

			TextView sessionDetailTitle = (TextView) root.findViewById(R.id.session_title);
			TextView sessionDetailRoomNumber = (TextView) root.findViewById(R.id.session_room_number);
			TextView sessionDetailRoomText = (TextView) root.findViewById(R.id.session_room);
			TextView sessionDetailDate = (TextView) root.findViewById(R.id.sess_detail_date);
			TextView sessionDetailSessionTime = (TextView) root.findViewById(R.id.sess_detail_time_range);
			TextView sessionDetailTrack = (TextView) root.findViewById(R.id.session_track);

			//get fonts
			Typeface roboBold = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Bold.ttf");
			Typeface roboRegular = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");

			sessionDetailTitle.setTypeface(roboBold);
			sessionDetailTitle.setTextColor(standardTextColor);

			SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			// df and sdf are static formatters shared through PWEventHelper. Setting their time
			// zone here changes them for every other place that uses them.
			SimpleDateFormat df = PWEventHelper.sessionDetailDate;
			df.setTimeZone(TimeZone.getTimeZone(eventHelper.getEventTimeOffset(this.event.getEventString())));
			// Stored times are read as GMT and shown in the event's zone. For example, with an
			// event offset id of GMT-05:00, a stored time of T15:00:00 is shown as 10:00 in the
			// pattern of sessionDetailTime.
			dt.setTimeZone(TimeZone.getTimeZone("GMT"));
			Date date = dt.parse(session.getStartTime());

			//shared date formatters from PWEventHelper
			SimpleDateFormat sdf = PWEventHelper.sessionDetailTime;
			sdf.setTimeZone(TimeZone.getTimeZone(eventHelper.getEventTimeOffset(this.event.getEventString())));

			Date sessStartTime = dt.parse(session.getStartTime());
			Date sessEndTime = dt.parse(session.getEndTime());

			// The range is built as "start - end", each part formatted by the shared time
			// formatter.
			String time = sdf.format(sessStartTime) + " - " + sdf.format(sessEndTime);

			ViewGroup roomInfo = (ViewGroup) root.findViewById(R.id.session_room_info);

			sessionDetailTitle.setText(session.getName());

			//checks for null and empty values of location and hides the location field if there is none

			if (null != session.getRoom() && !session.getRoom().isEmpty()) {
				sessionDetailRoomNumber.setText(session.getRoom());
				roomInfo.setVisibility(View.VISIBLE);
			} else {
				// Hides the whole room group, label included, when the room is null or empty.
				roomInfo.setVisibility(View.GONE);
			}
			sessionDetailRoomNumber.setTextColor(highlightTextColor);
			sessionDetailDate.setText(df.format(date));
			sessionDetailSessionTime.setText(time);

			//checks for null and empty values of track and hides the track field if there is none

			String track = session.getTrack();
			if (null != track && !track.isEmpty()) {
				sessionDetailTrack.setText(track);
			} else {
				// Unlike the room, only the track text view is hidden; there is no surrounding
				// group for it.
				sessionDetailTrack.setVisibility(View.GONE);
			}


			sessionDetailDate.setTextColor(standardTextColor);
			sessionDetailSessionTime.setTextColor(standardTextColor);
			sessionDetailRoomText.setTextColor(standardTextColor);
			sessionDetailTrack.setTextColor(standardTextColor);


			PWSessionDetailPagerAdapter sessionDetailPagerAdapter = new PWSessionDetailPagerAdapter(getActivity(), event, sess, eventHelper);

			ViewPager sessDetailPager = (ViewPager) root.findViewById(R.id.sess_detail_pager);
			sessDetailPager.setAdapter(sessionDetailPagerAdapter);
			String eventString = event.getEventString();
			PagerTabStrip pagerTitle = (PagerTabStrip) root.findViewById(R.id.sess_detail_tab_strip);
			// The tab strip's text, background and indicator colours each come from the event
			// string through separate helper lookups.
			pagerTitle.setTextColor(getResources().getColor(eventHelper.getSessionPagerTitleTextColor(eventString)));

			pagerTitle.setBackgroundColor(getResources().getColor(eventHelper.getSessionPagerTitleBG(eventString)));
			pagerTitle.setTabIndicatorColor(getResources().getColor(eventHelper.getDefaultCatBG(eventString)));

		} catch (ParseException e) {
			// Only ParseException is caught. The method still returns the inflated view, holding
			// whatever was set before the failing parse.
			Log.e(TAG, "Date Parsing Problem in Session Detail");
		}
		return root;
	}

	@Override
	public void setUpDesign(Context context) {



	}
}
