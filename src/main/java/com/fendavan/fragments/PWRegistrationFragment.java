/*
 * Builds the registration screen from the event in the activity's intent. It paints the
 * event-specific body and header backgrounds and the header text colour. It then fills an
 * expandable list through PWRegistrationExpandableListAdapter, built from two empty lists, the
 * activity and the event, and expands every group so all entries show at once.
 */
package com.fendavan.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.fendavan.adapters.PWRegistrationExpandableListAdapter;
import com.fendavan.data.PWEvent;
import com.fendavan.rew.R;
import com.fendavan.utils.PWEventHelper;

import java.util.ArrayList;

public class PWRegistrationFragment extends SherlockFragment {


    private PWEvent event;
    private View root;

    private PWEventHelper eventHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        Intent intent = getActivity().getIntent();
        // Read on every onCreateView, so a recreated view reads the extra again. A missing "event"
        // extra makes the first getEventString call throw.
        event = intent.getParcelableExtra("event");

        eventHelper = PWEventHelper.getPwEventHelper(getActivity().getApplicationContext());

        root = inflater.inflate(R.layout.event_registration_fragment, container, false);
        ExpandableListView regListView = (ExpandableListView) root.findViewById(R.id.registration_expandable_listview);

        View registrationLayout = root.findViewById(R.id.registration_bg_layout);
        View registrationHeaderLayout = root.findViewById(R.id.gen_info_list_header);
        registrationLayout.setBackgroundResource(eventHelper.getRegistrationBodyBG(this.event.getEventString()));
        registrationHeaderLayout.setBackgroundResource(eventHelper.getRegistrationHeaderBG(this.event.getEventString()));

        TextView registrationTitle = (TextView) root.findViewById(R.id.registration_header_text);
        registrationTitle.setTextColor(this.getActivity().getApplicationContext().getResources().getColor(eventHelper.getHeaderTextColor(event.getEventString())));

        PWRegistrationExpandableListAdapter adapter = new PWRegistrationExpandableListAdapter(new ArrayList<String>(), new ArrayList<String>(), getActivity(), event);

        regListView.setAdapter(adapter);


        // The group count is read once, right after the adapter is set.
        int count = adapter.getGroupCount();
        // i runs from 1 to count and expands group i - 1, which covers indices 0 to count - 1:
        // with 3 groups it expands 0, 1 and 2, and with 0 groups it does nothing.
        for (int i = 1; i <= count; i++)
            regListView.expandGroup(i - 1);

        return root;

    }

}
