/*
 * Lets ArrayAdapter create and recycle event_papers_list_item rows, then replaces each row's text
 * with the paper's name and applies a color that was already resolved by the caller.
 */
package com.fendavan.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fendavan.data.PWSession;
import com.fendavan.rew.R;

import java.util.ArrayList;

/**
 * The presentations (papers) page of a session detail: one row per paper, showing its name in the
 * given text color.
 */
public class PWPapersListAdapter extends ArrayAdapter<PWSession> {

	private int standardColor;

	public PWPapersListAdapter(Activity context, ArrayList<PWSession> papers, int standardColor) {
		super(context, R.layout.event_papers_list_item, papers);
		this.standardColor = standardColor;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// ArrayAdapter built without a text-view id treats the whole row as the TextView, so this
		// cast requires the layout's root to be a TextView. The default toString text set by super
		// is then overwritten with getName.
		TextView row = (TextView) super.getView(position, convertView, parent);
		row.setText(getItem(position).getName());
		row.setTextColor(standardColor);
		return row;
	}
}
