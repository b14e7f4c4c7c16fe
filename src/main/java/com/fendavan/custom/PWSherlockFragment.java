/*
 * In onActivityCreated, after the superclass call, this hands setUpDesign the application context,
 * so subclasses can rely on both their views and their activity existing.
 */
package com.fendavan.custom;

import android.content.Context;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragment;

/**
 * An ActionBarSherlock fragment whose design is set up once its views and its activity exist.
 */
public abstract class PWSherlockFragment extends SherlockFragment {

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setUpDesign(getActivity().getApplicationContext());
	}

	public abstract void setUpDesign(Context context);
}
