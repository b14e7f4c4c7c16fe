/*
 * Shows one exhibitor's details and styles them for the current event. The exhibitor and event
 * come from the hosting activity's intent in onCreate. onCreateView inflates the layout and
 * renders them through updateContent. The list fragment can also call updateContent directly to
 * show another exhibitor in the same view. The data flows into text fields, a joined booth list
 * and a logo that Picasso loads from the event's image base path plus the exhibitor's logo path,
 * then shrinks to fit 150 pixels. setUpDesign reads the same view fields, so it only works after
 * onCreateView has inflated root.
 */
package com.fendavan.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendavan.PWApplication;
import com.fendavan.activities.PWExhibitorsActivity;
import com.fendavan.activities.PWExhibitorsDetailActivity;
import com.fendavan.custom.PWFragment;
import com.fendavan.data.PWEvent;
import com.fendavan.data.PWExhibitor;
import com.fendavan.rew.R;
import com.fendavan.utils.PWEventHelper;
import com.fendavan.utils.PWExhibitorUtilities;
import com.fendavan.utils.PWFileUtility;
import com.fendavan.utils.PWUiUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.List;

public class PWExhibitorDetailFragment extends PWFragment {
	private View root;
	/**
	 * Currently shown exhibitor; null makes updateContent show the empty view instead of the
	 * detail section.
	 */
	private PWExhibitor exhibitor;
	private PWEvent event;
	private PWApplication pwApp;
	private ImageView exhibitorLogo;
	private TextView exhibitorCompanyName;
	private TextView exhibitorPhone;
	private TextView exhibitorWebsite;
	private TextView exhibitorFax;
	private TextView exhibitorAddress;
	private TextView exhibitorCityStateZip;
	private TextView exhibitorCountry;
	private TextView exhibitorCompanyDescription;
	private TextView exhibitorContactHeader;
	private TextView exhibitorBooth;
	private LinearLayout exhibitorBoothBox;
	private Intent exhibitorIntent;
	private String logoBasePath;
	/**
	 * Booth names from exUtils for the current exhibitor, kept so the label can switch to plural
	 * when there are several.
	 */
	private List<String>boothList;
	private PWEventHelper eventHelper;
	private TextView exhibitorBoothText;
	private TextView descriptionHeader;
	
	private TextView phoneText;
	private TextView faxText;
	private TextView websiteText;
	private TextView addressText;
	
    /**
     * Built in onCreate from the intent's event; it produces the booth list, so it reflects that
     * event even if updateContent is later given another one.
     */
    private PWExhibitorUtilities exUtils;
	private static final String TAG = "PWExhibitorDetailFrag";
	
	/**
	 * Scales the logo so its longer side becomes 150 pixels and keeps the aspect ratio; nothing is
	 * cut off despite the name.
	 */
	private Transformation cropLogoTransformation = new Transformation() {

	    @Override public Bitmap transform(Bitmap source) {
	        final int croppedImageSize = 150;
	        int outputWidth;
	        int outputHeight;
	        // Portrait or square images fix the height. For example, 300 wide by 600 high gives
	        // ratio 0.5, so the output is 75 by 150. Landscape 400 by 200 takes the else branch
	        // and becomes 150 by 75. The int casts truncate, so 333 by 1000 gives 49 wide.
	        if (source.getHeight() >= source.getWidth())
	        {
	        	outputHeight= croppedImageSize;
	        	double widthRatio = (double)source.getWidth()/source.getHeight();
	        	outputWidth = (int)((double)outputHeight*widthRatio);
	        }else
	        {
	        	outputWidth = croppedImageSize;
	        	double heightRatio = (double)source.getHeight()/source.getWidth();
	        	outputHeight= (int)((double)outputWidth*heightRatio);
	        }

	        Bitmap result = Bitmap.createScaledBitmap(source, outputWidth, outputHeight, false);
	        // Picasso expects a transformation that returns a new bitmap to recycle the source.
	        // createScaledBitmap hands back the same object when the size is unchanged, and
	        // recycling it then would destroy the result.
	        if (result != source) {
	            source.recycle();
	        }
	        return result;
	    }

	    // Picasso caches transformed images by this key, so it has to change whenever the sizing
	    // rule changes, or stale sizes are served from cache.
	    @Override public String key() { return "cropPosterTransformation"+50; }
	};
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The "event" and "exhibitor" extras must be on the hosting activity's intent;
		// onCreateView calls event.getImageBasePath() without a null check.
		pwApp = (PWApplication) getActivity().getApplication();
		exhibitorIntent = getActivity().getIntent();
		event = exhibitorIntent.getParcelableExtra("event");
		eventHelper = PWEventHelper.getPwEventHelper(getActivity().getApplicationContext());
		exhibitor = exhibitorIntent.getParcelableExtra("exhibitor");
		exUtils = new PWExhibitorUtilities(event,getActivity().getApplicationContext());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.event_exhibitor_detail_fragment, container, false);
		logoBasePath = event.getImageBasePath();

		exhibitorContactHeader = (TextView)root.findViewById(R.id.ex_detail_contact_header);
		exhibitorCompanyName = (TextView)root.findViewById(R.id.ex_detail_name);
		exhibitorCompanyDescription = (TextView)root.findViewById(R.id.ex_detail_description);
		exhibitorBoothText = (TextView)root.findViewById(R.id.ex_detail_booth_text);
		exhibitorBooth = (TextView)root.findViewById(R.id.ex_detail_booth);
		exhibitorBoothBox = (LinearLayout)root.findViewById(R.id.ex_detail_booth_info);
		exhibitorWebsite = (TextView)root.findViewById(R.id.ex_detail_website);
		exhibitorFax = (TextView)root.findViewById(R.id.ex_detail_fax);
		exhibitorPhone = (TextView)root.findViewById(R.id.ex_detail_phone);
		exhibitorAddress = (TextView)root.findViewById(R.id.ex_detail_address);
		exhibitorCityStateZip = (TextView)root.findViewById(R.id.ex_detail_citystatezip);
		exhibitorCountry = (TextView)root.findViewById(R.id.ex_detail_country);
		exhibitorLogo = (ImageView)root.findViewById(R.id.ex_detail_logo);
		phoneText = (TextView)root.findViewById(R.id.ex_detail_phone_text);
		faxText = (TextView)root.findViewById(R.id.ex_detail_fax_text);
		websiteText = (TextView)root.findViewById(R.id.ex_detail_website_text);
		addressText = (TextView)root.findViewById(R.id.ex_detail_address_text);
		descriptionHeader = (TextView)root.findViewById(R.id.ex_detail_description_header);
		// Fills the freshly inflated views; updateContent looks them up again because it can also
		// be called from outside after the view exists.
		updateContent(exhibitor,event);
		
		return root;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (PWUiUtils.isLandscapeHoneyCombTablet(getActivity().getApplicationContext()))
		{
		}else{
			
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// In the landscape tablet layout the host activity tracks the selected exhibitor, so the
		// field is taken from it. This only changes the field and does not redraw; redrawing
		// happens through updateContent.
		if (PWUiUtils.isLandscapeHoneyCombTablet(getActivity().getApplicationContext()))
		{
			Activity exhibitorsActivity = getActivity();
			if (exhibitorsActivity instanceof PWExhibitorsActivity)
				exhibitor = ((PWExhibitorsActivity)exhibitorsActivity).getCurrentExhibitor();
			else
				exhibitor = ((PWExhibitorsDetailActivity)exhibitorsActivity).getCurrentExhibitor();
		}
	}
	
	/**
	 * Needs root to be inflated, since every lookup goes through it. It replaces both exhibitor
	 * and event, then either fills the detail section or shows the empty view.
	 */
	public void updateContent(PWExhibitor exhibitor, PWEvent event)
	{
		this.exhibitor = exhibitor;
		this.event = event;
		TextView emptyview = (TextView)root.findViewById(R.id.ex_detail_emptyview);
		View detailsection = root.findViewById(R.id.ex_detail_section);
		
		if (this.exhibitor != null)
		{
			// Views are found again on each call so an external caller gets current references
			// before anything is set.
			eventHelper = PWEventHelper.getPwEventHelper(getActivity().getApplicationContext());
			logoBasePath = event.getImageBasePath();
			exhibitorContactHeader = (TextView)root.findViewById(R.id.ex_detail_contact_header);
			exhibitorCompanyName = (TextView)root.findViewById(R.id.ex_detail_name);
			exhibitorCompanyDescription = (TextView)root.findViewById(R.id.ex_detail_description);
			exhibitorBoothText = (TextView)root.findViewById(R.id.ex_detail_booth_text);
			exhibitorBooth = (TextView)root.findViewById(R.id.ex_detail_booth);
			exhibitorWebsite = (TextView)root.findViewById(R.id.ex_detail_website);
			exhibitorFax = (TextView)root.findViewById(R.id.ex_detail_fax);
			exhibitorPhone = (TextView)root.findViewById(R.id.ex_detail_phone);
			exhibitorAddress = (TextView)root.findViewById(R.id.ex_detail_address);
			exhibitorCityStateZip = (TextView)root.findViewById(R.id.ex_detail_citystatezip);
			exhibitorCountry = (TextView)root.findViewById(R.id.ex_detail_country);
			exhibitorLogo = (ImageView)root.findViewById(R.id.ex_detail_logo);
			phoneText = (TextView)root.findViewById(R.id.ex_detail_phone_text);
			faxText = (TextView)root.findViewById(R.id.ex_detail_fax_text);
			websiteText = (TextView)root.findViewById(R.id.ex_detail_website_text);
			addressText = (TextView)root.findViewById(R.id.ex_detail_address_text);
			descriptionHeader = (TextView)root.findViewById(R.id.ex_detail_description_header);
			
			boothList = exUtils.getExhibitorBoothList(this.exhibitor);
			// Joins booths with ", ", e.g. ["A1", "B2"] gives "A1, B2". An empty list leaves the
			// booth text empty.
			StringBuilder buff = new StringBuilder();
			for (String booth : boothList)
			{
				if (buff.length() > 0)
					buff.append(", ");
				buff.append(booth);
			}
			
			Log.d(TAG, "--- booth text: " + buff.toString());
			
			exhibitorBooth.setText(buff.toString());

			
			// The plural form appends "S" to the resource string and uppercases it, e.g. "Booth"
			// becomes "BOOTHS". A list of zero or one booth uses the resource unchanged.
			if (boothList.size() > 1)
			{
				String label = getResources().getString(R.string.booth_text) + "S";
				label = label.toUpperCase();
				exhibitorBoothText.setText(label);
			} else {
				exhibitorBoothText.setText(R.string.booth_text);
			}
						

			exhibitorCompanyName.setText(this.exhibitor.getName());
			exhibitorCompanyDescription.setText(PWFileUtility.stripHtml(this.exhibitor.getDescription()));
			exhibitorWebsite.setText(this.exhibitor.getWebsite());
			exhibitorAddress.setText(this.exhibitor.getAddress());
			
			// Empty parts leave spaces that trim removes. For example, city "A" with empty state
			// and zip gives "A", which is shorter than 3 and is hidden.
			String cityStateZip = (this.exhibitor.getCity() + " " + this.exhibitor.getState() + " " + this.exhibitor.getZipcode()).trim();
			if (cityStateZip.length() > 2)
			{
				exhibitorCityStateZip.setText(cityStateZip);
				exhibitorCityStateZip.setVisibility(View.VISIBLE);
			}else{
				exhibitorCityStateZip.setVisibility(View.GONE);
			}
			
			String country = this.exhibitor.getCountry();
			// A country that is null or only whitespace hides the field.
			if (this.exhibitor.getCountry() != null && !country.trim().isEmpty())
			{
				exhibitorCountry.setText(this.exhibitor.getCountry());
				exhibitorCountry.setVisibility(View.VISIBLE);
			}else{
				exhibitorCountry.setVisibility(View.GONE);
			}
			
			
			exhibitorPhone.setText(this.exhibitor.getPhonenumber());
			exhibitorFax.setText(this.exhibitor.getFaxnumber());
			// Clears the previous exhibitor's logo so it does not stay visible while Picasso loads
			// the new one.
			exhibitorLogo.setImageDrawable(null);
			
			// Plain concatenation, so the base path must already end with whatever separator the
			// logo path needs.
			String companyLogoPath = logoBasePath + this.exhibitor.getLogoPath();
			
			Picasso.with(getActivity().getApplicationContext()).load(companyLogoPath).transform(cropLogoTransformation).into(exhibitorLogo);
			emptyview.setVisibility(View.GONE);
			detailsection.setVisibility(View.VISIBLE);
		}else{
			emptyview.setVisibility(View.VISIBLE);
			detailsection.setVisibility(View.GONE);
		}
	}

	@Override
	public void setUpDesign(Context context) {
		// Color resource ids are picked per event by its event string, then resolved to actual
		// colors.
		int standardColor = getResources().getColor(eventHelper.getStandardTextColor(event.getEventString()));
		int highLightColor = getResources().getColor(eventHelper.getHighlightTextColor(event.getEventString()));
		exhibitorCompanyName.setTextColor(standardColor);
		exhibitorPhone.setTextColor(standardColor);
		exhibitorFax.setTextColor(standardColor);
		exhibitorWebsite.setTextColor(standardColor);
		exhibitorAddress.setTextColor(standardColor);
		exhibitorCityStateZip.setTextColor(standardColor);
		exhibitorCountry.setTextColor(standardColor);
		exhibitorCompanyDescription.setTextColor(standardColor);
		
		phoneText.setTextColor(standardColor);
		exhibitorBoothText.setTextColor(standardColor);
		faxText.setTextColor(standardColor);
		websiteText.setTextColor(standardColor);
		addressText.setTextColor(standardColor);
		
		exhibitorContactHeader.setTextColor(highLightColor);
		exhibitorBooth.setTextColor(highLightColor);
		// The booth box gets an event-specific background resource, not a color value.
		exhibitorBoothBox.setBackgroundResource(eventHelper.getBoothBGColor(event.getEventString()));
		descriptionHeader.setTextColor(highLightColor);
		
		// Fonts are loaded from the app's assets on every call, bold for the field labels and
		// regular for the values.
		Typeface roboBold = Typeface.createFromAsset(getActivity().getApplicationContext().getAssets(), "fonts/Roboto-Bold.ttf");
		Typeface roboReg = Typeface.createFromAsset(getActivity().getApplicationContext().getAssets(), "fonts/Roboto-Regular.ttf");
		
		phoneText.setTypeface(roboBold);
		faxText.setTypeface(roboBold);
		websiteText.setTypeface(roboBold);
		addressText.setTypeface(roboBold);
		
		exhibitorPhone.setTypeface(roboReg);
		exhibitorFax.setTypeface(roboReg);
		exhibitorWebsite.setTypeface(roboReg);
		exhibitorAddress.setTypeface(roboReg);
		exhibitorCityStateZip.setTypeface(roboReg);
		exhibitorCountry.setTypeface(roboReg);
		descriptionHeader.setTypeface(roboReg);
	}
}
