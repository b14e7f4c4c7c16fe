/*
 * Shows the sessions stored for the event in the host activity's intent as an expandable list,
 * grouped under each distinct start time. onAttach reads the event and takes the event and
 * database helpers, and onCreateView gets the session DAO and starts LoadSessions. Its background
 * step runs one query for the start times, then one query per start time for that time's sessions,
 * filling two lists whose indexes line up. Its UI step hands both lists to the expandable-list
 * adapter. The start-time cursor stays open until onDetach, which also releases the helper.
 */
package com.fendavan.fragments;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.j256.ormlite.android.AndroidDatabaseResults;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.fendavan.PWApplication;
import com.fendavan.adapters.PWFavoritedSessionsAdapter;
import com.fendavan.custom.PWFragment;
import com.fendavan.data.PWEvent;
import com.fendavan.data.PWSession;
import com.fendavan.rew.R;
import com.fendavan.utils.PWDatabaseHelper;
import com.fendavan.utils.PWEventHelper;

import java.sql.SQLException;
import java.util.ArrayList;

public class PWFavoriteSessionListFragment extends PWFragment {

  private static final String TAG = "PWFavoriteSessionListFragment";

  protected PWFavoritedSessionsAdapter mAdapter;
  protected SQLiteDatabase database;
  protected ListView sessionsListView;
  private PWEvent event;
  private Cursor groupCursor;
  private Cursor childCursor;
  private PWDatabaseHelper helper;
  private Dao<PWSession, Integer> sessionDao;
  protected View root;
  /**
   * The query strings are joined around the event id and start time, each in double quotes. For
   * event 7 and start time T, a session query reads ... WHERE eventId = "7" AND startTime = "T"
   * ORDER BY name;.
   */
  private final String sessionGroupQuery = "SELECT DISTINCT startTime FROM PWSessions WHERE eventId =\"";
  private final String sessionGroupQuery2 = "\" ORDER BY startTime;";
  private final String SessionQuery1 = "SELECT sessionid, name, description, startTime, endTime, track, type, isCancelled, room, 0 FROM PWSessions WHERE eventId = \"";
  private final String SessionQuery2 = "\" AND startTime = ";
  private final String SessionQuery3 = " ORDER BY name;";
  private PWEventHelper eventHelper;
  private PWApplication pwApp;
  
  /** Fragments require an empty constructor. */
  public PWFavoriteSessionListFragment() {

  }
  
  @Override
  public void setUpDesign(Context c) {

  }

  @Override
  public void onAttach(Activity a) {
    super.onAttach(a);
    // Get the Intent the Activity was given
    event = a.getIntent().getParcelableExtra("event");
    // Get an instance of our Event Helper
    eventHelper = PWEventHelper.getPwEventHelper(getActivity().getApplicationContext());
    // Get an instance of our Database Helper
    helper = OpenHelperManager.getHelper(a.getApplicationContext(), PWDatabaseHelper.class);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Get the instance of our application class
    pwApp = ((PWApplication) getActivity().getApplication());
  }

  @Override
  public void onDetach() {
    super.onDetach();
    if (groupCursor != null) {
      groupCursor.close();
    }
    // Only groupCursor needs closing here, because each child cursor is closed inside the loading
    // loop once its rows are read.
    OpenHelperManager.releaseHelper();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {

    // Inflate the layout for this Fragment
    root = inflater.inflate(R.layout.event_favorite_sessions_tab_fragment, container,
        false);

    // Use our helper class to get the instance of the session table
    try {
      // If fetching the DAO fails, the error is printed and the task is not started, so the view
      // is returned with an empty list.
      sessionDao = helper.getPWSessionDataDao();

      // Load the sessions in the background
      new LoadSessions().execute(new String[] {});

    } catch (SQLException e) {
      e.printStackTrace();
    }


    // Return the view
    return root;
  }

  private class LoadSessions extends AsyncTask<String, Integer, Integer> {

    ArrayList<String> groups;
    ArrayList<ArrayList<PWSession>> children;

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      // The lists are created on the UI thread before doInBackground fills them and onPostExecute
      // reads them.
      groups = new ArrayList<String>();
      children = new ArrayList<ArrayList<PWSession>>();
    }

    @Override
    protected Integer doInBackground(String... params) {
      if(getActivity() != null) {
        try {
          AndroidDatabaseResults results;

          StringBuilder genericQuery = new StringBuilder(sessionGroupQuery)
          .append(eventHelper.getEventId(event.getEventString()))
          .append(sessionGroupQuery2);

          results = (AndroidDatabaseResults) sessionDao.queryRaw(genericQuery.toString())
          .closeableIterator().getRawResults();
          groupCursor = results.getRawCursor();

          // On an empty result moveToFirst leaves the cursor after the last row, so the loop adds
          // no groups and no child queries run.
          groupCursor.moveToFirst();

          while (!groupCursor.isAfterLast()) {
            groups.add(groupCursor.getString(0));
            groupCursor.moveToNext();
          }

          // i keeps children aligned with groups, so children.get(i) holds the sessions of
          // groups.get(i). With two distinct start times, groups has two entries and children has
          // two lists, each sorted by name.
          int i = 0;
          for (String group : groups) {
            children.add(i, new ArrayList<PWSession>());

            genericQuery = new StringBuilder(SessionQuery1).append(eventHelper.getEventId(event.getEventString()))
            .append(SessionQuery2).append("\"").append(group).append("\"")
            .append(SessionQuery3);
            results = (AndroidDatabaseResults) sessionDao.queryRaw(genericQuery.toString())
            .closeableIterator().getRawResults();
            childCursor = results.getRawCursor();

            childCursor.moveToFirst();

            while (!childCursor.isAfterLast()) {
              PWSession session = new PWSession(childCursor);
              children.get(i).add(session);
              childCursor.moveToNext();
            }
            // Closed as soon as its rows are copied, because the sessions now live in the children
            // lists.
            childCursor.close();
            i++;
          }
        } catch (SQLException e) {
          // After a failure the lists keep whatever was gathered, and onPostExecute still builds
          // the adapter from them.
          Log.e(TAG, "Error creating group list for favorite session expandable list view " + e.getMessage());
        }
      }
      return null;
    }

    @Override
    protected void onPostExecute(Integer result) {
      super.onPostExecute(result);
      // groups and children are set in onPreExecute, so these checks mainly catch a detached
      // fragment or a missing event.
      if (getActivity() != null && groups != null && children != null && event != null) {
        mAdapter = new PWFavoritedSessionsAdapter(groups, children, getActivity(), event);
        ExpandableListView exListView = (ExpandableListView) root.findViewById(R.id.favorite_sessions_exlist);
        exListView.setBackgroundResource(eventHelper.getSessionsBodyBG(event.getEventString()));
        // The event helper chooses the divider drawable for each event, as it does the background
        // above.
        exListView.setChildDivider(getActivity().getResources().getDrawable(eventHelper.getItemListDivider(event.getEventString())));
        exListView.setAdapter(mAdapter);
        exListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
          @Override
          public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
              long id) {
            // Returning false leaves the click to ExpandableListView's default handling, which
            // expands or collapses the group.
            return false;
          }
        });
      }
    }
  }

}
