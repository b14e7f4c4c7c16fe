/*
 * Lists the products stored in the event's SQLite database and lets the user filter them by name.
 * The event comes from the activity's intent in onAttach. The list must already hold a
 * CursorAdapter, and a PWProductCursorAdapter for row taps; this fragment only swaps cursors on
 * it. Tapping a row builds a PWProduct from the cursor row and stores it, with the row's
 * exhibitor, on the hosting PWProductsActivity. It then starts the detail activity, or on
 * landscape honeycomb tablets pushes the selection into the side detail fragment. The search menu
 * item reveals a search box and a cancel button; each search or cancel runs a query, swaps the new
 * cursor in and closes the database, and onDestroy closes it if it is still open.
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

import com.actionbarsherlock.view.MenuItem;
import com.fendavan.PWApplication;
import com.fendavan.activities.PWProductsActivity;
import com.fendavan.activities.PWProductsDetailActivity;
import com.fendavan.adapters.PWProductCursorAdapter;
import com.fendavan.custom.PWSherlockFragment;
import com.fendavan.data.PWEvent;
import com.fendavan.data.PWExhibitor;
import com.fendavan.data.PWProduct;
import com.fendavan.rew.R;
import com.fendavan.utils.PWEventHelper;
import com.fendavan.utils.PWUiUtils;

import java.io.File;

public class PWProductsListFragment extends PWSherlockFragment {


    private TextView headerText;
    private TextView productCompany;


    private static final String TAG = "PWProductsListFragment";

    /**
     * One handle shared by the cancel listener, the search listener and onDestroy. Each of them
     * reopens it when it is null or closed, because every query closes it afterwards.
     */
    protected SQLiteDatabase database;

    protected View root;
    protected ListView productsListView;

    private PWEvent event;
    /**
     * The unfiltered listing restored on cancel. Aliasing productid as _id gives CursorAdapter the
     * row id column it needs, and the rows are sorted by name.
     */
    protected final String productsQuery = "SELECT productid as _id, name, " +
            "description, description_online, image_path, companyid " +
            "FROM product ORDER BY name;";

    private PWApplication pwApp;

    private PWEventHelper eventHelper;

	/*
	 * Overrides
	 */

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Intent intent = activity.getIntent();
        // Read in onAttach so the event is set before onCreate, the menu handling and setUpDesign.
        // If the intent has no "event" extra, the later getDbPath and getEventString calls throw.
        event = intent.getParcelableExtra("event");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pwApp = (PWApplication) getActivity().getApplication();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.event_products_list_fragment, container, false);

        headerText = (TextView) root.findViewById(R.id.products_list_header_text);

        productsListView = (ListView) root.findViewById(R.id.products_listview);


        productsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position,
                                    long id) {

                // The tapped position is used to move the adapter's own cursor, so PWProduct reads
                // that row's columns. This moves the same cursor the adapter is drawing from.
                PWProductCursorAdapter prodCurAdapter = (PWProductCursorAdapter) productsListView.getAdapter();
                Cursor cursor = prodCurAdapter.getCursor();
                cursor.moveToPosition(position);

                PWProduct prod = new PWProduct(cursor);
                // The exhibitor is taken from the tag on the row's company name view. If the tag
                // is null, the tap still records the product on the activity, but nothing is
                // opened or updated.
                PWExhibitor exhibitor = (PWExhibitor) view.findViewById(R.id.product_company_name).getTag();
                PWProductsActivity rootActivity = (PWProductsActivity) getActivity();
                rootActivity.setCurrentProduct(prod);
                rootActivity.setCurrentExhibitor(exhibitor);

                ImageButton starButton = (ImageButton) view.findViewById(R.id.product_favorite_star);

                if (null != exhibitor) {


                    //checks to see if we are in landscape honeycomb tablet mode and setsContent if not.
                    if (!PWUiUtils.isLandscapeHoneyCombTablet(getActivity().getApplicationContext())) {
                        Intent intent = new Intent(getActivity(), PWProductsDetailActivity.class);
                        intent.putExtra("product", prod);
                        intent.putExtra("exhibitor", exhibitor);
                        intent.putExtra("event", event);
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
                    }
                    //else updateContent the detail fragment
                    else {

                        PWProductDetailFragment detailFragment = (PWProductDetailFragment) getActivity().getSupportFragmentManager()
                                .findFragmentById(R.id.productdetail_fragment);
                        // In the two-pane layout the detail fragment is found by id. If it is
                        // absent, the tap only sets the activity's current product and exhibitor.
                        if (null != detailFragment) {
                            detailFragment.updateContent(prod, exhibitor);
                        }
                    }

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
        if (database != null && database.isOpen()) {
            database.close();
        }
    }

    /*
    * On Options Selected
    * This Sets up the Search Functionality
    */

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.search_tab: //If Search Option Selected, Change search to Visible
                // The search box only appears when the event's database file exists. Otherwise the
                // search item does nothing here and still falls through to the superclass.
                File db = new File(event.getDbPath());
                if (db.exists()) {
                    if (database == null || !database.isOpen()) {
                        // Opened read-only with NO_LOCALIZED_COLLATORS, so no locale collator is
                        // set up. The database stays open until a search or cancel closes it, or
                        // until onDestroy.
                        database = SQLiteDatabase.openDatabase(event.getDbPath(),
                                null, SQLiteDatabase.OPEN_READONLY
                                        | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
                    }
                    final EditText searchBox = (EditText) root.findViewById(R.id.product_search_edit_text);
                    final ImageButton cancelSearchButton = (ImageButton) root.findViewById(R.id.product_search_cancel_button);

                    final TextView emptyView = (TextView) root.findViewById(R.id.emptyview);

                    searchBox.setVisibility(View.VISIBLE);
                    cancelSearchButton.setVisibility(View.VISIBLE);

                    // Each time search is selected, both listeners are set again and replace the
                    // previous ones on the same views.
                    cancelSearchButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // Hides the keyboard and drops any in-progress composition before the
                            // box is emptied and hidden.
                            InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            mgr.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
                            searchBox.clearComposingText();

                            searchBox.setText("");
                            searchBox.setVisibility(View.GONE);
                            cancelSearchButton.setVisibility(View.GONE);

                            // Reopened here because the last search closed the database after its
                            // query.
                            if (database == null || !database.isOpen()) {
                                database = SQLiteDatabase.openDatabase(event.getDbPath(),
                                        null, SQLiteDatabase.OPEN_READONLY
                                                | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
                            }

                            Cursor dataCursor = database.rawQuery(productsQuery, null);

                            CursorAdapter curAdapter = (CursorAdapter) productsListView.getAdapter();
                            // swapCursor returns the previous cursor without closing it, so it is
                            // closed here. This assumes the adapter already held a cursor, since a
                            // null old cursor would throw.
                            Cursor oldCursor = curAdapter.swapCursor(dataCursor);
                            oldCursor.close();
                            database.close();
                        }
                    });

                    searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {

                            if (database == null || !database.isOpen()) {
                                database = SQLiteDatabase.openDatabase(event.getDbPath(),
                                        null, SQLiteDatabase.OPEN_READONLY
                                                | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
                            }

                            // Substring match on name: typing "ink" binds "%ink%", which matches
                            // any name containing ink. The text goes in as a bound argument rather
                            // than into the SQL string, but any % or _ the user types still act as
                            // wildcards. Unlike the full listing, this query has no ORDER BY.
                            String searchQuery = "SELECT productid as _id, name, " +
                                    "description, description_online, image_path, companyid " +
                                    "FROM product  WHERE name LIKE ?;";

                            Cursor dataCursor = database.rawQuery(searchQuery,
                                    new String[]{"%" + searchBox.getText() + "%"});

                            // Only the no-results case sets the empty view's text. A non-empty
                            // result leaves whatever text the view already held.
                            if (dataCursor.getCount() == 0) {
                                emptyView.setText(R.string.empty_list_text);
                            }
                            // Swaps the filtered cursor in the same way cancel does, closing the
                            // old cursor and then the database.
                            CursorAdapter curAdapter = (CursorAdapter) productsListView.getAdapter();
                            Cursor oldCursor = curAdapter.swapCursor(dataCursor);
                            oldCursor.close();
                            database.close();
                            // Returning false marks the editor action as not consumed, so the
                            // system's default handling of the action still runs.
                            return false;
                        }
                    });
                }
                break;
        }

        // Every item, search included, is also passed to the superclass, and its result is what
        // this method returns.
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void setUpDesign(Context context) {
        // The helper is fetched here, so setUpDesign needs the fragment attached to an activity
        // and the event already set. Only the header text colour is applied, using the standard
        // text colour.
        eventHelper = PWEventHelper.getPwEventHelper(getActivity().getApplicationContext());

        //get dynamically-set text colors from event interface
        int standardTextColor = getResources().getColor(eventHelper.getStandardTextColor(event.getEventString()));
        int headerTextColor = getResources().getColor(eventHelper.getHeaderTextColor(event.getEventString()));


        //change colors for all text fields
        headerText.setTextColor(standardTextColor);
    }

}
