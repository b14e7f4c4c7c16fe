/*
 * Shows tweets as rows with the user name in the event's highlight colour, the message in its
 * standard colour, and an avatar that Picasso loads at a size chosen from the screen_size string.
 * The constructor gives ArrayAdapter the same list it keeps in tweets, so getCount, getView and
 * the overriding addAll all work on that one list. addAll replaces the contents instead of
 * appending, and every row reports itself disabled. Row views are reused through a ViewHolder kept
 * in each view's tag.
 */
package com.fendavan.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendavan.PWApplication;
import com.fendavan.data.PWEvent;
import com.fendavan.data.PWTweet;
import com.fendavan.rew.R;
import com.fendavan.utils.PWEventHelper;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;

public class PWTwitterListAdapter extends ArrayAdapter<PWTweet>{

    /**
     * Shared with the base adapter; it is changed directly here, so the base adapter is not
     * notified unless notifyDataSetChanged is called.
     */
    private ArrayList<PWTweet> 		tweets;
    private String 					searchUrl = "http://search.twitter.com/search.json?q=@FDIC2013&rpp=25&page=1";
    private Context 				mContext;
    private PWEvent 				event;
    protected PWApplication 		eventApplication;
    PWEventHelper 					eventHelper;
    private SharedPreferences 		prefs;

    /************************************************************************************
     * Constructor
     */
	public PWTwitterListAdapter(Context context, int textViewResourceId, PWEvent event, ArrayList<PWTweet> objects ) {
		super(context, textViewResourceId, objects);
		this.tweets = objects;
		this.mContext = context;
		this.event = event;
        this.eventHelper = PWEventHelper.getPwEventHelper(context);
	}

	/************************************************************************************
	 * Replace the tweets with the given collection
	 */
	@Override
	public void addAll(Collection<? extends PWTweet> collection) {
		// Clearing first makes this a replacement: with 25 tweets shown, passing 10 leaves exactly
		// those 10.
		this.tweets.clear();
		this.tweets.addAll(collection);
        // Needed because the list was changed directly rather than through ArrayAdapter's own add
        // methods.
        notifyDataSetChanged();
	}

	/************************************************************************************
	 * Download a bitmap, or return null on failure
	 */
	public Bitmap getBitmap(String bitmapUrl) {

	     // Any exception, including a malformed URL or a failed connection, leads to a null
	     // return.
	     try {
	         URL url = new URL(bitmapUrl);
	         return BitmapFactory.decodeStream(url.openConnection().getInputStream());
	     } catch(Exception ex) {
	    	 return null;
	     }
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		
		View v = convertView;
		
        PWTweet tweet = tweets.get(position);

	    // This fresh holder is used only when a view is inflated; a recycled view swaps it for the
	    // holder stored in its tag.
	    ViewHolder holder = new ViewHolder();

		// The text colours are set only at inflation, and recycled rows keep them.
		if (v == null) {
            LayoutInflater vi = (LayoutInflater)this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.event_twitter_list_item, null);
	        holder.userName = (TextView) v.findViewById(R.id.username);
	        holder.userName.setTextColor(this.mContext.getResources().getColor(this.eventHelper.getHighlightTextColor(this.event.getEventString())));
	        holder.message = (TextView) v.findViewById(R.id.message);
	        holder.message.setTextColor(this.mContext.getResources().getColor(this.eventHelper.getStandardTextColor(this.event.getEventString())));            
	        holder.image = (ImageView) v.findViewById(R.id.avatar);
	        // Set only at inflation, so on a recycled row this keeps the name of the first tweet
	        // the view was built for.
	        holder.name = tweet.getUserName();
	        v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		
        holder.userName.setText(tweet.getUserName());
        holder.message.setText(tweet.getMessage());
        
        // The image view is tagged with the current avatar URL, so a view rebound to another tweet
        // carries a different tag.
        holder.image.setTag(tweet.getImageUrl());
        
        // The info groups the URL, the target view and that same URL as a comparison tag; only its
        // URL and view are used below.
        PWImageInfo info = new PWImageInfo(tweet.getImageUrl(),holder.image, tweet.getImageUrl());
        
        // Avatar size depends on the screen density
        int pictureSize = 50;
        String ssize = this.mContext.getString(R.string.screen_size);
        if (ssize.equals("hdpi")) pictureSize = 75;
        else if (ssize.equals("xhdpi")) pictureSize = 100;
        else if (ssize.equals("xxhdpi")) pictureSize = 150;
        else if (ssize.equals("xxxhdpi")) pictureSize = 200;

        // Picasso loads the URL, scales it to a pictureSize square and sets it on the row's image
        // view.
        Picasso.with(mContext).load(info.url).resize(pictureSize, pictureSize).into(info.getIv());

		return v;
		
	}
	

	/*******************************************************************************************************************
	 * Downloads an avatar and sets it on the image view if the view still shows the same tweet
	 */
	private class GetAvatar extends AsyncTask<PWImageInfo, Integer, Bitmap> {
		/**
		 * Set in doInBackground and read in onPostExecute, which AsyncTask runs after the
		 * background work finishes.
		 */
		private String url;
		private ImageView imageView;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			// A null bitmap from a skipped or failed download is still set, which clears the image
			// view.
			if (imageView != null) {
				imageView.setImageBitmap(result);
			}
		}

		@Override
		protected Bitmap doInBackground(PWImageInfo... params) {
			try {
				Bitmap photo = null;
				url  = params[0].getUrl();
				imageView = params[0].getIv();
				URL BitmapUrl = new URL(url);

				// Compares references: the download runs only while the view's tag is the same
				// object recorded in the info, and getView gives a rebound view the next tweet's
				// URL string.
				if (imageView.getTag() == params[0].getTag()) {
					photo = BitmapFactory.decodeStream(BitmapUrl.openConnection().getInputStream());
				} else {
					photo = null;
				}
				return photo;
			} catch (IOException ex) {
				Log.e("GetAvatar", "There is an error getting avatards");
				return null;
			}
		}
	}
	
	/*******************************************************************************************************************
	 * Holds image information for the getView method
	 */
	class PWImageInfo {
		String url;
		ImageView iv;
		/**
		 * The object compared with the image view's tag before downloading.
		 */
		Object tag;
	
		private PWImageInfo(String url, ImageView iv, Object tag) {
			this.url = url;
			this.iv  = iv;
			this.tag = tag;
		}
		
		public String getUrl() { return this.url; }
		public ImageView getIv() { return this.iv; }
		public Object getTag() { return this.tag; }
		
	}

    /**
     * Stored as each row view's tag so a recycled row can be refilled without calling findViewById
     * again.
     */
    static class ViewHolder {
        TextView userName;
        TextView message;
        ImageView image;
        String name;
    }
    
    /********************************************************************************************************
     * Override the isEnabled to disable selectable rows
     */
    @Override
    public boolean isEnabled(int position) {
    	// Every position reports disabled, so the list view treats no row as selectable or
    	// clickable.
    	return false;
    }

	@Override
	public int getCount() {
		// The count comes from the shared list, so a replacement through addAll changes it right
		// away.
		return this.tweets.size();
	}    
}
