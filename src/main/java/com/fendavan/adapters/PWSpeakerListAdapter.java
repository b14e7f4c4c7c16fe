/*
 * Renders each speaker as a list row with role, full name, title and company, all in the event's
 * standard text colour. The constructor hands the same list to ArrayAdapter and keeps it in
 * speakers, so getView reads the list that the base class's addAll extends. Rows are inflated from
 * one layout and reused when the list passes back a recycled view.
 */
package com.fendavan.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fendavan.data.PWEvent;
import com.fendavan.data.PWSpeaker;
import com.fendavan.rew.R;
import com.fendavan.utils.PWEventHelper;

import java.util.ArrayList;
import java.util.Collection;

public class PWSpeakerListAdapter extends ArrayAdapter<PWSpeaker> {

	private Activity			context;
	/**
	 * The same list object the base adapter holds, so changes made through ArrayAdapter show up
	 * here.
	 */
	private ArrayList<PWSpeaker> speakers = null;
	private PWEventHelper 		eventHelper;
	private PWEvent 			event;
    int standardTextColor;
    int headerTextColor;
	
	
	public PWSpeakerListAdapter(Activity context,
			ArrayList<PWSpeaker> objects, PWEvent event) {
		// The resource id is 0 because getView inflates event_speaker_list_item itself rather than
		// letting the base class build rows.
		super(context, 0, objects);
		this.context  = context;
		this.speakers = objects;
		this.eventHelper = PWEventHelper.getPwEventHelper(context.getApplicationContext());
		this.event    = event;
        // Colour resource ids for this event are resolved once in the constructor instead of on
        // every row.
        this.standardTextColor = this.context.getResources().getColor(this.eventHelper.getStandardTextColor(this.event.getEventString()));
        this.headerTextColor = this.context.getResources().getColor(this.eventHelper.getHeaderTextColor(this.event.getEventString()));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// A recycled row is refilled, and a new one is inflated only when the list has none to
		// reuse.
		if (view == null) {
			LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = vi.inflate(R.layout.event_speaker_list_item, null);
		}
		PWSpeaker speaker = speakers.get(position);
        TextView pwSpeakerRole, pwSpeakerName, pwSpeakerTitle, pwSpeakerCompany;
        // The bold font is loaded from assets on each getView call.
        Typeface roboBold = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Bold.ttf");
        pwSpeakerRole = (TextView) view.findViewById(R.id.sess_detail_speaker_role);
        pwSpeakerName = (TextView) view.findViewById(R.id.sess_detail_speaker_name);
        pwSpeakerTitle = (TextView) view.findViewById(R.id.sess_detail_speaker_title);
        pwSpeakerCompany = (TextView) view.findViewById(R.id.sess_detail_speaker_company);
        pwSpeakerRole.setText(speaker.getType());		
        pwSpeakerRole.setTextColor(standardTextColor);
        pwSpeakerName.setTypeface(roboBold);
        // The empty-string prefix makes this string concatenation, so first "Ann" and last "Lee"
        // give "Ann Lee", and a null part appears as "null".
        pwSpeakerName.setText("" + speaker.getFirst() + " " + speaker.getLast());
        pwSpeakerName.setTextColor(standardTextColor);
        // stripHtml runs before the concatenation, so a null title reaches it as null.
        pwSpeakerTitle.setText("" + stripHtml(speaker.getTitle()));
        pwSpeakerTitle.setTextColor(standardTextColor);
        pwSpeakerCompany.setText("" + stripHtml(speaker.getCompany()));		
        pwSpeakerCompany.setTextColor(standardTextColor);

		return view;
	}


    /**
     * Decodes only &amp; and &nbsp;, and &amp; goes first. For example, "&amp;nbsp;" becomes
     * "&nbsp;" and then a space. Other entities and tags stay as they are, and a null argument
     * throws.
     */
    public String stripHtml(String html)
    {
    	String strippedHtml = html;
    	strippedHtml = strippedHtml.replace("&amp;", "&");
    	strippedHtml = strippedHtml.replace("&nbsp;", " ");
    	
    	return strippedHtml;
    }	
	
	
	@Override
	public void addAll(Collection<? extends PWSpeaker> collection) {
		// The base adapter holds the same list as speakers, so this adds to both
		super.addAll(collection);
	}
}
