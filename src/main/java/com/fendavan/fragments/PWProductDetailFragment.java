/*
 * Shows one product with its description, its exhibitor's name and its image, plus a button that
 * opens that exhibitor's screen with its products listed. onCreate reads the product, exhibitor
 * and event from the hosting activity's intent extras. onCreateView inflates the layout and caches
 * the child views and the event's image base path. onActivityCreated fills the views except on
 * landscape honeycomb tablets, where the product list pushes content in later through
 * updateContent. setUpDesign applies event-specific backgrounds and text colours and reads root
 * and the cached views, so it can only run after onCreateView.
 */
package com.fendavan.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendavan.activities.PWExhibitorsActivity;
import com.fendavan.activities.PWExhibitorsDetailActivity;
import com.fendavan.custom.PWFragment;
import com.fendavan.data.PWEvent;
import com.fendavan.data.PWExhibitor;
import com.fendavan.data.PWProduct;
import com.fendavan.rew.R;
import com.fendavan.utils.PWEventHelper;
import com.fendavan.utils.PWFileUtility;
import com.fendavan.utils.PWUiUtils;
import com.squareup.picasso.Picasso;

public class PWProductDetailFragment extends PWFragment {

	private static String TAG = "PWProductDetailFrag";

	/**
	 * The product, exhibitor and event come from intent extras in onCreate, and updateContent can
	 * replace the product and exhibitor. The exhibitor and event are passed on to the exhibitor
	 * screen when the button is tapped.
	 */
	private PWEvent event;
	private PWExhibitor exhibitor;
	private PWProduct product;
	/**
	 * Copied from the event in onCreateView and prefixed onto each product's image path to build
	 * the string Picasso loads.
	 */
	private String logoBasePath;
	private PWEventHelper eventHelper;

	protected View root;

	private TextView productName;
	private TextView productDescription;
	private TextView productExhibitorName;
	private Button productExhibitorMoreProducts;
	private TextView productDescriptionHeader;
	private ImageView productImage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The extras come from the activity's intent, not from fragment arguments, so the activity
		// must be started with "product", "exhibitor" and "event". A missing "event" leaves event
		// null, and onCreateView then throws when it reads the image base path.
		Intent intent = getActivity().getIntent();
		product = intent.getParcelableExtra("product");
		exhibitor = intent.getParcelableExtra("exhibitor");
		eventHelper = PWEventHelper.getPwEventHelper(getActivity().getApplicationContext());
		event = intent.getParcelableExtra("event");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.event_product_detail_fragment, container, false);

		// Read once here. updateContent reuses it for every later product, so it depends on
		// onCreateView having run first.
		logoBasePath = event.getImageBasePath();

		productName = (TextView) root.findViewById(R.id.prod_detail_name);
		productDescription = (TextView) root.findViewById(R.id.prod_detail_description);
		productExhibitorName = (TextView) root.findViewById(R.id.prod_exhibitor_company_name);
		productExhibitorMoreProducts = (Button) root.findViewById(R.id.prod_exhibitor_more_products);
		productDescriptionHeader = (TextView) root.findViewById(R.id.prod_detail_description_text);
		productImage = (ImageView) root.findViewById(R.id.prod_detail_image);

		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		//checks to see if we are in landscape honeycomb tablet mode and setsContent if not.
		if (!PWUiUtils.isLandscapeHoneyCombTablet(getActivity().getApplicationContext())) {
			// On landscape honeycomb tablets this block is skipped, and the views stay empty until
			// the products list calls updateContent with a selection.
			productName.setText(product.getName());
			productDescription.setText(PWFileUtility.stripHtml(product.getDescriptionOnline()));
			productExhibitorName.setText(exhibitor.getName());
			productExhibitorMoreProducts.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					Intent exIntent = new Intent(getActivity(), PWExhibitorsDetailActivity.class);
					exIntent.putExtra("event", event);
					exIntent.putExtra("exhibitor", exhibitor);
					exIntent.putExtra("showProducts", true);
					startActivity(exIntent);
					// Called right after startActivity so the push-down animation applies to this
					// transition.
					getActivity().overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
				}
			});
			// Plain concatenation with no separator added: a base of "img/" and an image path of
			// "p1.jpg" give "img/p1.jpg", so one of the two parts must carry the slash.
			String imagePath = logoBasePath + product.getImagePath();

			Picasso.with(getActivity())
					.load(imagePath)
					.into(productImage);

		}
	}

	/**
	 * The products list calls this in the two-pane tablet layout to show another product without
	 * recreating the fragment. It uses root and logoBasePath, so it must not run before
	 * onCreateView. Unlike onActivityCreated, its button chooses the target screen by device
	 * layout at tap time.
	 */
	public void updateContent(PWProduct nprod, PWExhibitor nexhib) {
		product = nprod;
		exhibitor = nexhib;
		//look up the views again from root before updating them
		productName = (TextView) root.findViewById(R.id.prod_detail_name);
		productDescription = (TextView) root.findViewById(R.id.prod_detail_description);
		productExhibitorName = (TextView) root.findViewById(R.id.prod_exhibitor_company_name);
		productExhibitorMoreProducts = (Button) root.findViewById(R.id.prod_exhibitor_more_products);
		productDescriptionHeader = (TextView) root.findViewById(R.id.prod_detail_description_text);
		productImage = (ImageView) root.findViewById(R.id.prod_detail_image);

		productName.setText(product.getName());
		productDescription.setText(PWFileUtility.stripHtml(product.getDescriptionOnline()));
		productExhibitorName.setText(exhibitor.getName());

		productExhibitorMoreProducts.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				//landscape honeycomb tablets open the exhibitors screen, others the exhibitor detail
				Intent exIntent;
				if (PWUiUtils.isLandscapeHoneyCombTablet(getActivity().getApplicationContext())) {
					exIntent = new Intent(getActivity(), PWExhibitorsActivity.class);
				} else {
					exIntent = new Intent(getActivity(), PWExhibitorsDetailActivity.class);
				}
				exIntent.putExtra("event", event);
				exIntent.putExtra("exhibitor", exhibitor);
				exIntent.putExtra("showProducts", true);
				startActivity(exIntent);
			}
		});


		String imagePath = logoBasePath + product.getImagePath();

		Picasso.with(getActivity())
				.load(imagePath)
				.into(productImage);

	}

	private void loadViews() {

	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Each helper call maps the event string to a resource id, and getResources() resolves the
	 * colour ids into colour values. The method relies on eventHelper from onCreate and on event,
	 * root and the cached views, so it must run after onCreateView.
	 */
	@Override
	public void setUpDesign(Context context) {

		View headerBG = root.findViewById(R.id.prod_det_header_layout);
		View bodyBG = root.findViewById(R.id.prod_detail_bg);
		headerBG.setBackgroundResource(eventHelper.getProductDetailHeaderBG(this.event.getEventString()));
		bodyBG.setBackgroundResource(eventHelper.getProductDetailBodyBG(this.event.getEventString()));

		//get dynamically-set text colors from event interface
		int headerTextColor = getResources().getColor(eventHelper.getHeaderTextColor(this.event.getEventString()));
		int standardTextColor = getResources().getColor(eventHelper.getStandardTextColor(this.event.getEventString()));
		int highlightTextColor = getResources().getColor(eventHelper.getHighlightTextColor(this.event.getEventString()));

		//change colors for all text fields
		productName.setTextColor(highlightTextColor);
		productDescription.setTextColor(standardTextColor);
		productExhibitorName.setTextColor(headerTextColor);
		productExhibitorMoreProducts.setTextColor(headerTextColor);

		// Applied after the text colour was set, using the style resource from the given context.
		productExhibitorMoreProducts.setTextAppearance(context, R.style.boldItalicText);

		productDescriptionHeader.setTextColor(highlightTextColor);
	}
}
