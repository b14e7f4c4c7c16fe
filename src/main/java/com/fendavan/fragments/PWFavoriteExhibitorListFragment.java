/*
 * Shows a list of the exhibitors stored for the event carried in the host activity's intent,
 * sorted by name, and opens a detail screen for the one tapped. onCreateView reads the event,
 * takes a database helper and starts loadExhibitors. That task's background step runs a raw query
 * and keeps the resulting Android cursor in a field, and its UI step binds that cursor to the list
 * through a cursor adapter. The cursor and the helper stay held until onDetach closes and releases
 * them.
 */
package com.fendavan.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.j256.ormlite.android.AndroidDatabaseResults;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.Dao;
import com.fendavan.PWApplication;
import com.fendavan.activities.PWExhibitorsDetailActivity;
import com.fendavan.adapters.PWFavoritedExhibitorCursorAdapter;
import com.fendavan.custom.PWSherlockFragment;
import com.fendavan.data.PWEvent;
import com.fendavan.data.PWExhibitor;
import com.fendavan.rew.R;
import com.fendavan.utils.PWDatabaseHelper;
import com.fendavan.utils.PWEventHelper;

import java.sql.SQLException;

public class PWFavoriteExhibitorListFragment extends PWSherlockFragment {
  private static final String TAG = "PWFavExListFrag";

  PWEvent event;
  private Dao<PWExhibitor, Integer> exhibitorDao;
  /**
   * The query is built as exhibitorQuery1 + event id + exhibitorQuery2, so the id lands inside
   * double quotes; for an id of 42 the text ends WHERE eventId = "42" ORDER BY name;. dbid is
   * renamed _id because Android cursor adapters need a column of that name.
   */
  protected final String exhibitorQuery1 =
      "SELECT dbid as _id, name, booth, address, city, state, zipcode, website, emailaddress, phonenumber, faxnumber, country, description, logoPath FROM PWExhibitors WHERE eventId = \"";
  protected final String exhibitorQuery2 =
      "\" ORDER BY name;";
  protected ListView exhibitorListView;
  private PWDatabaseHelper helper;
  PWApplication pwApp;
  private Cursor cursor;
  protected PWEventHelper eventHelper;
  private View root;


  /** Fragments require an empty constructor. */
  public PWFavoriteExhibitorListFragment() {}

  @Override
  public void setUpDesign(Context c) {

  }

  @Override
  public void onAttach(Activity a) {
    super.onAttach(a);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    pwApp = (PWApplication) getActivity().getApplication();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    // Inflate the layout for this Fragment
    root = inflater.inflate(R.layout.event_favorite_exhibitor_tab_fragment, container, false);
    Activity thisActivity = getActivity();
    // The event must be a parcelable extra named "event"; without it event stays null and
    // onPostExecute binds nothing.
    event = thisActivity.getIntent().getParcelableExtra("event");

    // Get an instance of our Database Helper
    helper = OpenHelperManager.getHelper(thisActivity.getApplicationContext(), PWDatabaseHelper.class);
    // The helper is fetched before the task starts because doInBackground uses it to get the DAO.
    new loadExhibitors().execute();

    // Return the view
    return root;
  }

  @Override
  public void onDetach() {
    super.onDetach();
    // The cursor stays open until detach because the list adapter reads rows from it.
    if (cursor != null) {
      cursor.close();
    }
    // Balances the getHelper call in onCreateView; OpenHelperManager counts these calls, so each
    // get needs one release.
    OpenHelperManager.releaseHelper();
  }


  private class loadExhibitors extends AsyncTask<String, Integer, Integer> {

    @Override
    protected Integer doInBackground(String... params) {
      // Skips the query when the fragment has already lost its activity, since the event helper is
      // obtained through it.
      if (getActivity() != null) {
        try {
          CloseableIterator<String[]> iterator;
          AndroidDatabaseResults          results;

          exhibitorDao = helper.getPWExhibitorDataDao();
          eventHelper = PWEventHelper.getPwEventHelper(getActivity().getApplicationContext());

          StringBuilder sbExhibitorQuery =
              new StringBuilder(exhibitorQuery1)
              .append(eventHelper.getEventId(event.getEventString()))
              .append(exhibitorQuery2);

          iterator = exhibitorDao.queryRaw(sbExhibitorQuery.toString()).closeableIterator();
          // The Android results wrapper exposes the underlying SQLite cursor, which the adapter
          // then reads directly; the fragment closes it in onDetach.
          results = (AndroidDatabaseResults) iterator.getRawResults();
          cursor = results.getRawCursor();

        } catch (SQLException e) {
          // On failure cursor stays null, so onPostExecute leaves the list unbound.
          e.printStackTrace();
        }
      }
      return null;
    }

    @Override
    protected void onPostExecute(Integer result) {
      // Each check covers a case where loading did not finish usefully: the fragment detached
      // meanwhile, the intent had no event, or the query failed and left cursor or eventHelper
      // null.
      if (getActivity() != null && root != null && event != null && cursor != null && eventHelper != null) {
        super.onPostExecute(result);


        exhibitorListView = (ListView) root.findViewById(R.id.favorite_exhibitor_list);
        exhibitorListView.setBackgroundResource(eventHelper.getExhibitorsBodyBG(event.getEventString()));
        // Set the Adapter of the ListView
        exhibitorListView.setAdapter(new PWFavoritedExhibitorCursorAdapter(getActivity().getApplicationContext(), event, cursor, 0));
        // The user pressed on an Exhibitor in ListView
        exhibitorListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
          @Override
          public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
            PWFavoritedExhibitorCursorAdapter adapter = (PWFavoritedExhibitorCursorAdapter) exhibitorListView.getAdapter();
            Cursor c = adapter.getCursor();
            // List positions match cursor rows because the adapter is built on this cursor; a
            // failed move is logged instead of opening a screen.
            if (c.moveToPosition(position)) {
              // The row becomes a PWExhibitor that is passed with the event to the detail
              // activity.
              PWExhibitor exhibitor = new PWExhibitor(c);
              // Open the Exhibitor Details Activity
              Intent openDetails = new Intent(getActivity(), PWExhibitorsDetailActivity.class);
              openDetails.putExtra("exhibitor", exhibitor);
              openDetails.putExtra("event", event);
              startActivity(openDetails);
              getActivity().overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);

            } else {
              Log.e(TAG, "---- Exhibitor not found for position " + position + " row " + id);
            }
          }
        });
      }
    }
  }
}
