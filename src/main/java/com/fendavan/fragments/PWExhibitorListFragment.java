/*
 * Lists an event's exhibitors from that event's SQLite database and opens the one the user taps. A
 * tap turns the cursor row into a PWExhibitor and stores it on the host activity. In the landscape
 * tablet layout the detail fragment beside the list is updated in place; otherwise a detail
 * activity starts with the "exhibitor" and "event" extras that the detail fragment reads. The
 * search menu item opens the database read-only and shows a search box. Each search or cancel
 * swaps a new cursor into the list adapter and closes the database again.
 */
package com.fendavan.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.widget.CursorAdapter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.fendavan.PWApplication;
import com.fendavan.activities.PWExhibitorsActivity;
import com.fendavan.activities.PWExhibitorsDetailActivity;
import com.fendavan.adapters.PWExhibitorCursorAdapter;
import com.fendavan.custom.PWSherlockFragment;
import com.fendavan.data.PWEvent;
import com.fendavan.data.PWExhibitor;
import com.fendavan.rew.R;
import com.fendavan.utils.PWEventHelper;
import com.fendavan.utils.PWUiUtils;

import java.io.File;
import java.util.ArrayList;

public class PWExhibitorListFragment extends PWSherlockFragment {

	private final String TAG = "PWExhibitorListFragment";
	/**
	 * The dbid column is aliased to _id because CursorAdapter needs a column with that name. Rows
	 * are sorted by name.
	 */
	protected final String allExhibitorsQuery = 
			"SELECT dbid as _id, name, booth, address, city, state, zipcode, website, emailaddress, phonenumber, faxnumber, country, description, logo_path FROM company ORDER BY name;";
	
	private View root;
	protected ListView exhibitorListView;
	private PWEvent event;
	/**
	 * Shared by the search and cancel handlers; each reopens it if needed and closes it after
	 * swapping cursors.
	 */
	private SQLiteDatabase database;
	private ArrayList<PWExhibitor> exhibitors; 
	private String eventDBPath;
	private PWEventHelper eventHelper;
	private PWApplication pwApp;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Read in onAttach so the event is available before onCreate and before any click or menu
		// handler runs.
		event = activity.getIntent().getParcelableExtra("event");
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pwApp = (PWApplication)getActivity().getApplication();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.event_exhibitor_list_fragment, container, false);
		
	
		exhibitorListView = (ListView)root.findViewById(R.id.exhibitor_listview);
		
		exhibitorListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				//get cursor
				Cursor c;
				// Assumes the list's adapter is a PWExhibitorCursorAdapter. The cursor is moved to
				// the tapped row before PWExhibitor reads from it.
				PWExhibitorCursorAdapter cursorAdapter = (PWExhibitorCursorAdapter) exhibitorListView.getAdapter();
				c = cursorAdapter.getCursor();
				c.moveToPosition(position);
				PWExhibitor exhibitor = new PWExhibitor(c);
				// The host must be a PWExhibitorsActivity, which the detail fragment's onStart
				// later asks for the current exhibitor.
				PWExhibitorsActivity exhibitorsActivity = ((PWExhibitorsActivity)getActivity());
				exhibitorsActivity.setCurrentExhibitor(exhibitor);
				if (PWUiUtils.isLandscapeHoneyCombTablet(getActivity().getApplicationContext()))
				{
					// Both fragments share one activity in this layout, so the detail pane is
					// updated directly instead of starting an activity.
					PWExhibitorDetailFragment exhibitorDetailFragment = (PWExhibitorDetailFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.exhibitordetail_fragment);
					exhibitorsActivity.setUpNavList();
					exhibitorDetailFragment.updateContent(exhibitor,event);
				}else{
					Intent intent = new Intent(getActivity(), PWExhibitorsDetailActivity.class);
					// These keys must match the extras the detail fragment reads in onCreate.
					intent.putExtra("exhibitor", exhibitor);
					intent.putExtra("event", event);
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
				}	
			}
		});
		return root;
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Search opens the database and leaves it open until a search or cancel closes it.
		if (database != null && database.isOpen())
			database.close();
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu,
			MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()){
			case R.id.search_tab:
				File dbFile = new File(event.getDbPath());
				final EditText searchBox;
				final ImageButton cancelSearchButton;
				final TextView emptyView;
				
				// Nothing happens when the event's database file is missing: no box is shown and
				// no listeners are attached.
				if (dbFile.exists())
				{
					if (database == null || !database.isOpen())
						database = SQLiteDatabase.openDatabase(event.getDbPath(), null, SQLiteDatabase.OPEN_READONLY|SQLiteDatabase.NO_LOCALIZED_COLLATORS);
					
					searchBox = (EditText)root.findViewById(R.id.EditText01);
					cancelSearchButton = (ImageButton)root.findViewById(R.id.cancelButton);
					emptyView = (TextView)root.findViewById(R.id.emptyview);
					
					searchBox.setVisibility(View.VISIBLE);
					cancelSearchButton.setVisibility(View.VISIBLE);
					
					cancelSearchButton.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View view) {
							InputMethodManager mgr = (InputMethodManager)getActivity().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
							mgr.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
							searchBox.clearComposingText();
							searchBox.setText("");
							searchBox.setVisibility(View.GONE);
							cancelSearchButton.setVisibility(View.GONE);
							
							if (database == null || !database.isOpen())
								database = SQLiteDatabase.openDatabase(event.getDbPath(), null, SQLiteDatabase.OPEN_READONLY|SQLiteDatabase.NO_LOCALIZED_COLLATORS);
							
							// Restores the full, name-sorted list. The replaced cursor is closed
							// because swapCursor returns it to the caller instead of closing it.
							Cursor cursor = database.rawQuery(allExhibitorsQuery, null);
							CursorAdapter adapter = (CursorAdapter)exhibitorListView.getAdapter();
							Cursor oldCursor = adapter.swapCursor(cursor);
							oldCursor.close();
							database.close();
						}
					});
					
					searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {

						@Override
						public boolean onEditorAction(TextView textView, int actionId,
								KeyEvent keyEvent) {
							if (database == null || !database.isOpen())
								database = SQLiteDatabase.openDatabase(event.getDbPath(), null, SQLiteDatabase.OPEN_READONLY|SQLiteDatabase.NO_LOCALIZED_COLLATORS);
							
							// search text is bound as a parameter rather than concatenated into the SQL
							String	exhibitorSearchQuery = "SELECT dbid as _id, name, booth, address, city, state, zipcode, website, emailaddress, phonenumber, faxnumber, country, description, logo_path FROM company WHERE name LIKE ?;";
							// The text is wrapped in wildcards, so "tech" becomes "%tech%" and
							// matches names containing it anywhere. Results are not sorted.
							Cursor cursor = database.rawQuery(exhibitorSearchQuery, new String[]{"%" + searchBox.getText() + "%"});
							
							// With no matches, the empty view's text is set to the empty-list
							// message.
							if (cursor.getCount() == 0)
							{
								emptyView.setText(R.string.empty_exhibitor_list_text);
							}
							
							CursorAdapter adapter = (CursorAdapter)exhibitorListView.getAdapter();
							Cursor oldCursor = adapter.swapCursor(cursor);
							oldCursor.close();
							database.close();
							// Returning false leaves the editor action to the default handling as
							// well.
							return false;
						}
						
					});
				}				
				break;
			default:
				break;
		}							
		// Each item, including the search tab, still passes to the superclass.
		return super.onOptionsItemSelected(item);
	}



	@Override
	public void setUpDesign(Context context) {

	}
	
	
	public PWEvent getEvent() {
		return event;
	}
	
	public void setEvent(PWEvent event) {
		this.event = event;
	}
}
