/*
 * Builds the pages of a ViewPager that shows a speaker's details, with one page per entry in the
 * parallel layouts and titles lists; the constructor registers only the session list page. The
 * constructor also starts GetSessions, an AsyncTask that reads the speaker's sessions from the
 * event's SQLite database off the UI thread. The query may finish before or after the list page is
 * inflated, so setupSessionList runs from whichever of instantiateItem or onPostExecute comes
 * second, once sessionListView and sessionList are both set. Clicking a session row opens
 * PWSessionDetailActivity with that session and the event.
 */
package com.fendavan.adapters;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.fendavan.activities.PWSessionDetailActivity;
import com.fendavan.data.PWEvent;
import com.fendavan.data.PWSpeaker;
import com.fendavan.data.PWSpeakerSession;
import com.fendavan.rew.R;
import com.fendavan.utils.PWEventHelper;
import com.fendavan.utils.PWFileUtility;

import java.util.ArrayList;

/******************************************************************************************************
* Adapter used to make the layouts for the speaker detail viewpager
*/
public class PWSpeakerDetailPagerAdapter extends PagerAdapter {

    private static final String TAG = "PWSpeakerDetPagerAdap";
    /**
     * Parallel to titles: index i of each describes page i, so both lists must grow together or
     * getPageTitle goes out of range.
     */
    private ArrayList<Integer> layouts = new ArrayList<Integer>(2);
    private ArrayList<String> titles = new ArrayList<String>(2);
    private Activity 		context;
    private PWEvent  		event;
    private PWSpeaker 		speaker;
    /**
     * Stays null until instantiateItem inflates the list page; onPostExecute checks it before
     * attaching the sessions.
     */
    private ListView		sessionListView = null;
    /**
     * Stays null until GetSessions delivers its result on the UI thread.
     */
    private ArrayList<PWSpeakerSession> sessionList = null;
    private PWEventHelper 	eventHelper;
    int standardColor;
    int highlightColor;

    /******************************************************************************************************
     * Constructor
     */
    public PWSpeakerDetailPagerAdapter(Activity context, PWEvent event, PWSpeaker speaker, PWEventHelper pweventhelper) {
        super();
        this.context = context;
        this.event = event;
        this.speaker = speaker;
        this.eventHelper = pweventhelper;
        // The helper returns colour resource ids for this event, and they are resolved once here
        // into colour values for the page views.
        standardColor  = this.context.getResources().getColor(this.eventHelper.getStandardTextColor(this.event.getEventString()));
        highlightColor = this.context.getResources().getColor(this.eventHelper.getHighlightTextColor(this.event.getEventString()));

        // Set up the layouts we need to show
        layouts.add(R.layout.event_pager_listview);
        // Added at the same index as its layout, which getPageTitle relies on.
        titles.add(context.getResources().getString(R.string.speaker_sessions_page_title));

        // Start a task to get the speaker's sessions
        new GetSessions(speaker).execute();
    }

    @Override
    public int getCount() {
        // The page count follows layouts, so a new page needs a layout entry and a title entry.
        return layouts.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated view itself as the page key, so identity comparison
        // is enough.
        return (view == object);
    }
 
    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // Create the view
        View view = View.inflate(this.context, layouts.get(position), null);

        // Do stuff based on the current view loaded
        TextView tv;
        // The layout resource id decides how the page is filled.
        switch (layouts.get(position)) {
        	case R.layout.event_pager_listview:
        		this.sessionListView = (ListView)view.findViewById(R.id.event_pager_listview);
        		this.sessionListView.setDivider(this.context.getResources().getDrawable(this.eventHelper.getItemListDivider(this.event.getEventString())));
        		// If GetSessions has already finished, the list is attached now; otherwise
        		// onPostExecute attaches it when the sessions arrive.
        		if (this.sessionList != null) {
        			setupSessionList();
        		}
        		break;
            // Runs only for a page whose layout is event_pager_textview, which the constructor
            // does not register.
            case R.layout.event_pager_textview:
            	// Bio
				tv = (TextView)view.findViewById(R.id.event_pager_textview);
				tv.setText(PWFileUtility.stripHtml(speaker.getBio()));
				tv.setTextColor(this.standardColor);
	            view.setBackgroundResource(this.eventHelper.getSessionsBodyBG(this.event.getEventString()));	            
	            break;
            default:
            	break;
        }
 
        // Add the view to the pager
        ((ViewPager) container).addView(view, position);
 
        // Return the view
        return view;
    }

    /******************************************************************************************************
     * Remove the view
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }
 
    /******************************************************************************************************
     * Return the title for the tab
     */
    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    /******************************************************************************************************
     * Attach the session list and open the session detail when a row is clicked
     */
    private void setupSessionList() {
    	// A new adapter is built on each call, wrapping the current sessionList.
    	final PWSessionListAdapter adapter = new PWSessionListAdapter(this.context, this.sessionList, this.event);
    	this.sessionListView.setAdapter(adapter);

    	this.sessionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> a, View v, int position, long id) {
				// The clicked position indexes the adapter's list, which is sessionList.
				PWSpeakerSession session = adapter.getItem(position);
				Intent intent = new Intent(context, PWSessionDetailActivity.class);
				// Both objects travel as intent extras, so the detail activity gets them from the
				// intent and not from this adapter.
				intent.putExtra("session", session);
				intent.putExtra("event", event);
				context.startActivity(intent);
				context.overridePendingTransition(R.anim.push_right_out,R.anim.push_right_in);		        		
			}
		});    	
    }
    
    /**************************************************************************************
     * Retrieve the sessions within a background thread
     */
    private class GetSessions extends AsyncTask<Integer, Integer, ArrayList<PWSpeakerSession>> {
		
    	/**
    	 * Holds the speaker given when the task was created; each phase compares its id with the
    	 * adapter's speaker before using the result.
    	 */
    	PWSpeaker					fragmentSpeaker;
    	SQLiteDatabase 				database;
    	
		protected GetSessions(PWSpeaker speaker) {
	    	this.fragmentSpeaker = speaker;
		}

		/**************************************************************************************
		 * The system calls this to perform work in the UI thread and delivers
		 * the result from doInBackground()
		 */		
		@Override
		protected void onPostExecute(ArrayList<PWSpeakerSession> array) {
			// Setup the adapter when the sessions are retrieved
			if (speaker != null && (speaker.getSpeakerId() == this.fragmentSpeaker.getSpeakerId())) {
				// On a query failure doInBackground returns the rows read before the exception,
				// possibly none, so an empty list still gets attached.
				sessionList = array;
				if (sessionListView != null) {
					setupSessionList();
				}
			} else {
				Log.d("GetSessions", "---- onPostExecute - context lost");
			}		
		}

		/**************************************************************************************
		 * Load the array of sessions within the background thread
		 */		
		@Override
		protected ArrayList<PWSpeakerSession> doInBackground(Integer... params) {
			// Load the sessions in the background
			ArrayList<PWSpeakerSession> mSessionList = null;
			// mSessionList stays null if this check fails, and that is what onPostExecute
			// receives.
			if (speaker != null && (speaker.getSpeakerId() == this.fragmentSpeaker.getSpeakerId())) {
				mSessionList = new ArrayList<PWSpeakerSession>();
				Cursor cursor = null;
				try {
					// Open the database
					this.database = SQLiteDatabase.openDatabase(event.getDbPath(), null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);

					// Joins sessions to the link table, keeps rows for one speaker id bound as a
					// parameter, and sorts by start time; PWSpeakerSession is built from each row,
					// so the columns here feed its constructor.
					String sql  = "SELECT s.id, s.name, s.description, s.start_time, s.end_time, s.tracks, s.type, s.cancelled, s.room, s.parent_session_id, l.speaker_type";
					       sql += " FROM session s  join session_speaker_link l on s.id = l.session_id where l.speaker_id = ? order by s.start_time";
					cursor = this.database.rawQuery(sql, new String[]{Integer.toString(this.fragmentSpeaker.getSpeakerId())});
					// For an empty result moveToFirst fails and isAfterLast is already true, so
					// the loop adds nothing and the list stays empty.
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						PWSpeakerSession ses = new PWSpeakerSession(cursor);
						mSessionList.add(ses);
						cursor.moveToNext();
					}
				} catch (Exception e) {
					// The exception is logged and not rethrown, so the caller still gets the
					// partly filled list.
					Log.e(TAG, "Exception: " + e.getMessage());
				} finally {
					// The cursor is closed before the database, whether the query succeeded or
					// threw.
					if (cursor != null) {
						cursor.close();
					}
					if (this.database != null) {
						this.database.close();
					}
				}
			} else {
				Log.d("GetSpeakers", "---- doInBackground - context lost");
			}
			return mSessionList;
		}		
	}
}
