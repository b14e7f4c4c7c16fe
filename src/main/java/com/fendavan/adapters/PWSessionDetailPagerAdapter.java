/*
 * Builds the pages of a ViewPager that shows one session's details: a description page, a speakers
 * page and a presentations (papers) page. The constructor resolves the event's colors, cleans the
 * description and adds its page at once if any text remains, then starts two AsyncTasks that read
 * speakers and child sessions from the event's SQLite database. Each task's onPostExecute runs on
 * the UI thread, stores its list and, for a non-empty result, appends a page and calls
 * notifyDataSetChanged. The pager therefore starts with zero or one page and grows to at most
 * three, with the speaker and paper pages in the order their results arrive.
 */
package com.fendavan.adapters;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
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
import com.fendavan.activities.PWSpeakerDetailActivity;
import com.fendavan.data.PWEvent;
import com.fendavan.data.PWSession;
import com.fendavan.data.PWSpeaker;
import com.fendavan.rew.R;
import com.fendavan.utils.PWEventHelper;
import com.fendavan.utils.PWFileUtility;

import java.util.ArrayList;

public class PWSessionDetailPagerAdapter extends PagerAdapter {

    /**
     * Page kinds; layouts holds them in pager order, so a position maps to a kind rather than to a
     * fixed slot.
     */
    private enum PAGE {DESCRIPTION, SPEAKERS, PRESENTATIONS};

    private static final String TAG = "PWSessionDetPagerAdapt";

    private Activity context;
    private PWEvent event;
    private PWSession session;

    private PWEventHelper eventHelper;
    int standardColor;
    int highlightColor;
    ColorDrawable divider;

    /**
     * layouts and titles are parallel lists: index i of each describes pager position i, so every
     * add to one is paired with an add to the other to keep getPageTitle in step with getCount.
     */
    private ArrayList<PAGE> layouts = new ArrayList<PAGE>(3);
    private ArrayList<String> titles = new ArrayList<String>(2);

    /**
     * Set only when instantiateItem builds the matching page and null before that; the fetch tasks
     * check these to choose between filling an existing list and adding a new page.
     */
    private ListView speakersListView = null;
    private ListView papersListView = null;

    // speaker and paper lists
    private ArrayList<PWSpeaker> speakerList = null;
    /**
     * Null until the matching task delivers its result; instantiateItem fills a list only once
     * this is set.
     */
    private ArrayList<PWSession> paperList = null;

    public PWSessionDetailPagerAdapter(Activity context, PWEvent event, PWSession session,
                                       PWEventHelper helper) {
        this.context = context;
        this.event = event;
        this.session = session;
        eventHelper = helper;

        // resolve the colors for this event
        standardColor = context.getResources().getColor(
                eventHelper.getStandardTextColor(event.getEventString()));
        highlightColor = context.getResources().getColor(
                eventHelper.getHighlightTextColor(event.getEventString()));
        divider = new ColorDrawable(
                context.getResources().getColor(
                        eventHelper.getItemListDivider(event.getEventString())));

        // deal with description
        if (session.getDescription() != null) {
            // The emptiness check below runs on the stripped text, so a description that strips
            // down to an empty string gets no page.
            session.setDescription(PWFileUtility.stripHtml(session.getDescription()));
        }
        if (session.getDescription() != null && !session.getDescription().isEmpty()) {
            // Added before either task starts, so when present the description is always position
            // 0.
            layouts.add(PAGE.DESCRIPTION);
            titles.add(context.getResources().getString(R.string.session_description_page_title));
        }

        // do the database fetches for speakers and papers
        (new GetSpeakers(session)).execute();
        (new GetPapers(session)).execute();
    }

    @Override
    public int getCount() {
        // Example: a non-empty description, two speakers and no papers gives 2 once the speaker
        // fetch finishes.
        return layouts.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so identity comparison is
        // enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = null;
        switch (layouts.get(position)) {
            case DESCRIPTION:
                view = View.inflate(context, R.layout.event_pager_textview, null);
                TextView sessionDetailDescription = (TextView) view.findViewById(
                        R.id.event_pager_textview);
                sessionDetailDescription.setText(session.getDescription());
                sessionDetailDescription.setTextColor(standardColor);
                view.setBackgroundResource(eventHelper.getSessionsBodyBG(event.getEventString()));
                break;

            case SPEAKERS:
                view = View.inflate(context, R.layout.event_pager_listview, null);
                view.setBackgroundResource(eventHelper.getSessionsBodyBG(event.getEventString()));
                speakersListView = (ListView) view.findViewById(R.id.event_pager_listview);
                speakersListView.setDivider(divider);
                speakersListView.setDividerHeight(1);
                // Builds the speaker list adapter right away when the fetched speakers are already
                // held.
                if (speakerList != null) {
                    setupSpeakersList();
                }
                break;

            case PRESENTATIONS:
                view = View.inflate(context, R.layout.event_pager_listview, null);
                view.setBackgroundResource(eventHelper.getSessionsBodyBG(event.getEventString()));
                papersListView = (ListView) view.findViewById(R.id.event_pager_listview);
                papersListView.setDivider(divider);
                papersListView.setDividerHeight(1);
                if (paperList != null) {
                    setupPapersList();
                }
                break;

            default:
                Log.e(TAG, "---- instantiateItem with invalid position " + position);
        }
        ((ViewPager) container).addView(view, position);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // A removed page can be rebuilt later by instantiateItem, which assigns a fresh list view
        // to the field.
        container.removeView((View) object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    /**
     * Binds the fetched speakers to the list; a tap opens the speaker detail screen, passing the
     * tapped speaker and the event as extras.
     */
    private void setupSpeakersList() {
        final PWSpeakerListAdapter adapter = new PWSpeakerListAdapter(context, speakerList, event);
        speakersListView.setAdapter(adapter);
        speakersListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PWSpeaker speaker = (PWSpeaker) adapter.getItem(position);
                Intent intent = new Intent(context, PWSpeakerDetailActivity.class);
                intent.putExtra("speaker", speaker);
                intent.putExtra("event", event);
                context.startActivity(intent);
                context.overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
            }
        });
    }

    /**
     * Binds the papers to the list with the standard text color; a tap opens the same session
     * detail screen for the tapped paper, so papers can be browsed like sessions.
     */
    private void setupPapersList() {
        final PWPapersListAdapter adapter =
                new PWPapersListAdapter(context, paperList, standardColor);
        papersListView.setAdapter(adapter);
        papersListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PWSession paper = (PWSession) adapter.getItem(position);
                Intent intent = new Intent(context, PWSessionDetailActivity.class);
                intent.putExtra("session", paper);
                intent.putExtra("event", event);
                context.startActivity(intent);
                context.overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
            }
        });
    }

    /*
     **** ASYNCTASK TO DO DATABASE FETCHES FOR SPEAKERS AND PAPERS FOR THIS SESSION ****
     */

    private class GetPapers extends AsyncTask<Integer, Integer, ArrayList<PWSession>> {

        /**
         * Kept as a field so the finally block can close whatever was opened.
         */
        SQLiteDatabase database;
        PWSession fragmentSession;

        protected GetPapers(PWSession session) {
            fragmentSession = session;
        }

        /*
        Once the papers have been fetched, they go into the view pager's papers list.

        If the papers list view is not null, then setup the papers list adapter.

        If it _is_ null, the papers page is added to the pager and the pager adapter is
        notified that the data changed, which should trigger itemizing the papers.
         */
        @Override
        protected void onPostExecute(ArrayList<PWSession> papers) {
            // Results are dropped when the adapter's session is null or its id no longer matches
            // the session this task was created for.
            if ((session == null) || (session.getSessionId() != fragmentSession.getSessionId())) {
                Log.d("GetPapers", "---- onPostExecute - context lost");
                return;
            }

            // set papers list
            paperList = papers;

            // A null or empty result adds no page, so a session without papers shows no
            // presentations tab.
            if (paperList != null && !paperList.isEmpty()) {
                if (papersListView != null) {
                    setupPapersList();
                } else {
                    // Appended at the end, so the new page's position is the previous page count;
                    // notifyDataSetChanged makes the pager read getCount again and build it.
                    layouts.add(PAGE.PRESENTATIONS);
                    titles.add(context.getResources().getString(R.string.session_papers_page_title));
                    notifyDataSetChanged();
                }
            }
        }


        @Override
        protected ArrayList<PWSession> doInBackground(Integer... integers) {
            // The same session check runs before any database work; returning null leads
            // onPostExecute to add nothing.
            if ((session == null) || (session.getSessionId() != fragmentSession.getSessionId())) {
                Log.d("GetPapers", "---- doInBackground - context lost");
                return null;
            }

            ArrayList<PWSession> papers = new ArrayList<PWSession>();
            Cursor sessionCursor = null;
            try {
                // Each run opens the event's own database read-only and closes it in finally, so
                // the two tasks never share a connection.
                database = SQLiteDatabase.openDatabase(event.getDbPath(), null,
                        SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);

                /*
                 Papers are identified by having the identifier of this session in their
                 "parent_session_id" column.
                 */
                String sessionQuery = "SELECT s.id, s.name, s.description, s.start_time, s.end_time,"
                        + " s.tracks, s.type, s.cancelled, s.room, s.parent_session_id"
                        + "  FROM session s"
                        + "  WHERE s.parent_session_id = ?"
                        + " order by s.name";

                // The session id is bound as a string argument rather than spliced into the SQL.
                sessionCursor = database.rawQuery(sessionQuery,
                        new String[]{Integer.toString(fragmentSession.getSessionId())});

                // On an empty result moveToFirst leaves the cursor after the last row, so the loop
                // body never runs and an empty list is returned.
                sessionCursor.moveToFirst();
                while (!sessionCursor.isAfterLast()) {
                    // Each row is turned into a PWSession from the cursor's current position, in
                    // the column order selected above.
                    PWSession paper = new PWSession(sessionCursor);
                    papers.add(paper);

                    sessionCursor.moveToNext();
                }
            }
            catch (Exception e) {
                // After a failure the list read so far is still returned, so rows fetched before
                // the error are shown.
                Log.e(TAG, "Exception: " + e.getMessage());
            }
            finally {
                // The cursor is closed before the database it reads from.
                if (sessionCursor != null) {
                    sessionCursor.close();
                }
                if (database != null) {
                    database.close();
                }
            }
            return papers;
        }
    }

    private class GetSpeakers extends AsyncTask<Integer, Integer, ArrayList<PWSpeaker>> {

        SQLiteDatabase database;
        PWSession fragmentSession;

        protected GetSpeakers(PWSession session) {
            this.fragmentSession = session;
        }

        /*
        Once the speakers have been fetched, they go into the view pager's speakers list.

        If the speakers list view is not null, then setup the speakers list adapter.

        If it _is_ null, the speakers page is added to the pager and the pager adapter is
        notified that the data changed, which should trigger itemizing the speakers.
         */
        @Override
        protected void onPostExecute(ArrayList<PWSpeaker> speakers) {
            // if the session has changed, throw these results away
            if ((session == null) || (session.getSessionId() != fragmentSession.getSessionId())) {
                // The stale result is ignored and speakerList keeps its previous value.
                return;
            }

            speakerList = speakers;

            // Only a non-empty result adds the speakers page; the new page goes after whatever
            // pages already exist.
            if (speakers != null && !speakers.isEmpty()) {
                if (speakersListView != null) {
                    setupSpeakersList();
                } else {
                    layouts.add(PAGE.SPEAKERS);
                    titles.add(context.getResources().getString(R.string.session_speakers_page_title));
                    notifyDataSetChanged();
                }
            }
        }

        @Override
        protected ArrayList<PWSpeaker> doInBackground(Integer... integers) {
            // Same session check as in GetPapers; null means no page is added.
            if ((session == null) || (session.getSessionId() != fragmentSession.getSessionId())) {
                return null;
            }

            ArrayList<PWSpeaker> speakers = new ArrayList<PWSpeaker>();
            Cursor speakerCursor = null;
            try {
                database = SQLiteDatabase.openDatabase(event.getDbPath(), null,
                        SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);

                // Speakers are linked to the session through session_speaker_link and sorted by
                // type, then last name, which sets the order of the list.
                String speakerQuery = "SELECT p.id, p.company, p.first, p.last, p.title, p.bio,"
                        + " p.address1, p.address2, p.city, p.state, p.zip, p.country, p.email, p.type"
                        + " FROM speaker p join session_speaker_link l on p.id = l.speaker_id"
                        + " where l.session_id = ?"
                        + " order by p.type, p.last";

                speakerCursor = database.rawQuery(speakerQuery,
                        new String[] { Integer.toString(fragmentSession.getSessionId()) });

                // As with papers, an empty cursor skips the loop and yields an empty list.
                speakerCursor.moveToFirst();
                while (!speakerCursor.isAfterLast()) {
                    PWSpeaker speaker = new PWSpeaker(speakerCursor);
                    speakers.add(speaker);

                    speakerCursor.moveToNext();
                }
            }
            catch (Exception e) {
                // A partially built speaker list is still returned after an error.
                Log.e(TAG, "Exception: " + e.getMessage());
            }
            finally {
                if (speakerCursor != null) {
                    speakerCursor.close();
                }
                if (database != null) {
                    database.close();
                }
            }
            return speakers;
        }
    }
}
