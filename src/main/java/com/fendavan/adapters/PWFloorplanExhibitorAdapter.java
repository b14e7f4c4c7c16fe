/*
 * Supplies a ViewPager with one page per exhibitor at a booth, all showing the same booth string.
 * instantiateItem inflates a page and fills it with the name and the booth. It adds the page to
 * the container and returns the page view itself as the page's key. destroyItem removes that view,
 * and isViewFromObject compares by identity, which is what makes using the view as its own key
 * work.
 */
package com.fendavan.adapters;

import java.util.ArrayList;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fendavan.activities.PWExhibitorsDetailActivity;
import com.fendavan.data.PWEvent;
import com.fendavan.data.PWExhibitor;
import com.fendavan.rew.R;

/**
 * The pages of the floor-plan popup: one per exhibitor at the tapped booth. Tapping a page opens
 * that exhibitor's detail.
 */
public class PWFloorplanExhibitorAdapter extends PagerAdapter {

	private final Activity activity;
	private final PWEvent event;
	private final ArrayList<PWExhibitor> exhibitors;
	private final String booth;

	public PWFloorplanExhibitorAdapter(Activity activity, PWEvent event,
			ArrayList<PWExhibitor> exhibitors, String booth) {
		this.activity = activity;
		this.event = event;
		this.exhibitors = exhibitors;
		this.booth = booth;
	}

	@Override
	public int getCount() {
		return exhibitors.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		final PWExhibitor exhibitor = exhibitors.get(position);
		// The inflate call passes false for attaching, because the page is added to the container
		// explicitly further down.
		View page = activity.getLayoutInflater().inflate(
				R.layout.event_floorplan_exhibitor_page, container, false);
		((TextView) page.findViewById(R.id.floorplan_exhibitor_name)).setText(exhibitor
				.getName());
		((TextView) page.findViewById(R.id.floorplan_exhibitor_booth)).setText(activity
				.getString(R.string.floorplan_booth, booth));
		// The exhibitor is captured per page, so tapping any part of the page opens the exhibitor
		// at that position.
		page.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(activity, PWExhibitorsDetailActivity.class);
				intent.putExtra("exhibitor", exhibitor);
				intent.putExtra("event", event);
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
			}
		});
		// PagerAdapter does not attach pages itself, so without this call the page would never
		// appear. Returning the same view lets destroyItem remove exactly this object.
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
