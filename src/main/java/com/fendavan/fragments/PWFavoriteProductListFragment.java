/*
 * Shows the products stored for the event in the host activity's intent, sorted by name, and opens
 * a product detail screen when one is tapped. onAttach reads the event and takes a database
 * helper, and onCreateView inflates the layout and starts LoadProducts. That task's background
 * step runs a raw query and keeps the cursor in a field, while its UI step binds that cursor
 * through a cursor adapter. onDetach closes that cursor and releases the helper taken in onAttach.
 */
package com.fendavan.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.fendavan.activities.PWProductsDetailActivity;
import com.fendavan.adapters.PWFavoritedProductCursorAdapter;
import com.fendavan.custom.PWSherlockFragment;
import com.fendavan.data.PWEvent;
import com.fendavan.data.PWExhibitor;
import com.fendavan.data.PWProduct;
import com.fendavan.rew.R;
import com.fendavan.utils.PWDatabaseHelper;
import com.fendavan.utils.PWEventHelper;

import java.sql.SQLException;

public class PWFavoriteProductListFragment extends PWSherlockFragment {

	private static final String TAG = "PWFavoriteProductListFragment";

	protected View root;
	protected ListView productsListView;
	private PWEvent event;
	private PWDatabaseHelper helper;
	protected SQLiteDatabase database;
	private PWApplication pwApp;
	private Cursor cursor;
	private PWEventHelper eventHelper;
	private Dao<PWProduct, Integer> productDao;
  /**
   * The event id is spliced between the two parts inside double quotes, so id 42 gives WHERE
   * eventId ="42" ORDER BY name;. productId becomes _id, the column name a cursor adapter needs.
   */
  protected final String productsQuery1 = "SELECT productId as _id, name, description, descriptionOnline, imagePath, companyId FROM PWProducts WHERE eventId =\"";
  protected final String productsQuery2 = "\" ORDER BY name;";
	
	public PWFavoriteProductListFragment() {
	}
	
	@Override
	public void setUpDesign(Context c) {

	}
	
	@Override
	public void onAttach(Activity a) {
		super.onAttach(a);
		// Get the Intent that was passed to the Activity from which we came
		event = a.getIntent().getParcelableExtra("event");
		// Get an instance of our Database Helper
    helper =
        OpenHelperManager.getHelper(a.getApplicationContext(), PWDatabaseHelper.class);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    // Get an instance of our application class
    pwApp = ((PWApplication) getActivity().getApplication());
	}

	@Override
	public void onDetach() {
	  super.onDetach();
	  // The cursor stays open until detach because the adapter reads from it.
	  if (cursor != null) {
	    cursor.close();
	  }
	  // Matches the getHelper call in onAttach; the manager counts uses, so each get needs one
	  // release.
	  OpenHelperManager.releaseHelper();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    // Inflate the layout for this Fragment
		root = inflater.inflate(R.layout.event_favorites_products_tab_fragment, container, false);
    new LoadProducts().execute();

    // Return the view
		return root;
	}

  private class LoadProducts extends AsyncTask<String, Integer, Integer> {
  
    @Override
    protected Integer doInBackground(String... params) {
      if (getActivity() != null) {
        try {
          CloseableIterator<String[]> iterator;
          AndroidDatabaseResults        results;

          StringBuilder sb;

          productDao = helper.getPWProductDataDao();
          // eventHelper is assigned before the query, so a non-null cursor in onPostExecute also
          // means eventHelper is set, which is why that check leaves it out.
          eventHelper = PWEventHelper.getPwEventHelper(getActivity().getApplicationContext());

          sb = new StringBuilder(productsQuery1)
          .append(eventHelper.getEventId(event.getEventString()))
          .append(productsQuery2);

          iterator = productDao.queryRaw(sb.toString()).closeableIterator();
          results = (AndroidDatabaseResults) iterator.getRawResults();
          cursor = results.getRawCursor();

        } catch (SQLException e1) {
          // On failure cursor stays null and onPostExecute skips binding the list.
          e1.printStackTrace();
        }
      }
      return null;
    }
  
    @Override
    protected void onPostExecute(Integer result) {
      super.onPostExecute(result);
      // Guards against the fragment having been detached during loading, a missing event extra, or
      // a failed query.
      if (getActivity() != null && root != null && event != null && cursor != null) {
      
        // Set the view of the ListView
        productsListView = (ListView) root.findViewById(R.id.favorite_products_list);
        productsListView.setBackgroundResource(eventHelper.getProductsBodyBG(event.getEventString()));
        productsListView.setAdapter(new PWFavoritedProductCursorAdapter(getActivity().getApplicationContext(), event, cursor, 0));

        productsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
          @Override
          public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
            PWFavoritedProductCursorAdapter adapter = (PWFavoritedProductCursorAdapter) productsListView.getAdapter();
            Cursor c = adapter.getCursor();
            // The adapter is built on this cursor, so the clicked position is also the cursor row
            // read into the product.
            c.moveToPosition(position);
            PWProduct product = new PWProduct(c);

            // The exhibitor comes from the tag on the row's company-name view rather than from the
            // query, which selects only companyId; whatever the adapter stored there is cast to
            // PWExhibitor.
            PWExhibitor exhibitor = (PWExhibitor) view
            .findViewById(R.id.product_company_name).getTag();

            // Open the Product Detail Activity
            Intent openDetails = new Intent(getActivity(), PWProductsDetailActivity.class);
            // Product, exhibitor and event travel to the detail activity as extras under
            // "product", "exhibitor" and "event".
            openDetails.putExtra("product", product);
            openDetails.putExtra("exhibitor", exhibitor);
            openDetails.putExtra("event", event);
            startActivity(openDetails);
            getActivity().overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
          }
        });
      }
    }
  }
}
