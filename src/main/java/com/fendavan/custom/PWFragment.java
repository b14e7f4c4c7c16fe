/*
 * In onActivityCreated, after the superclass call, this passes the application context to
 * setUpDesign, so subclasses can rely on their views and their activity both existing.
 */
package com.fendavan.custom;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * A support fragment whose design is set up once its views and its activity exist.
 */
public abstract class PWFragment extends Fragment {

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setUpDesign(getActivity().getApplicationContext());
	}

	public abstract void setUpDesign(Context context);
}
