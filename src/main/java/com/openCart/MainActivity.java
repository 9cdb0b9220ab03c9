/*
 * Builds the store's home screen as a fragment. On view creation it fills seven sections: slider,
 * manufacturers, hot deals, popular categories, category offers, a config banner and special
 * banners. Each getX method either renders from a response string cached in a static field or
 * queues a Volley GET. That request's success callback stores the string and calls the matching
 * init method, which parses it and binds adapters to views found in the inflated layout. Nested
 * lists are stretched to their full content height, and a Timer advances the slider every five
 * seconds until onDestroyView cancels it. Taps replace the current fragment through
 * NavigationDrawer.setFragment.
 */
package com.openCart;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.openCart.JSONParser.ErrorParser;
import com.openCart.JSONParser.HomePageParser;
import com.openCart.JSONParser.Offer;
import com.openCart.JSONParser.manufacturersGetter;
import com.openCart.adapter.FeaturedProductAdapter;
import com.openCart.model.BannerConfig;
import com.openCart.model.Banner_images;
import com.openCart.model.CategoryOffer;
import com.openCart.model.ExclusivesBanner;
import com.openCart.model.HotDeal;
import com.openCart.model.PopularCategory;
import com.openCart.model.SpecialBannerlist;
import com.openCart.model.manufacturers;
import com.openCart.volley.AppController;
import com.openCart.volley.Const;
import com.viewpagerindicator.UnderlinePageIndicator;

import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A support Fragment despite its name. The hosting NavigationDrawer is passed in through the
 * constructor rather than taken from getActivity().
 */
public class MainActivity extends Fragment implements OnClickListener {
	/**
	 * Host screen, used for the title, layout inflaters, Glide and for navigating to other
	 * fragments.
	 */
	public NavigationDrawer context;
	private View v;
	private ViewPager mPager;
	/**
	 * Number of slides, set in InitSlider. The auto-advance runnable uses it to wrap from the last
	 * page back to the first.
	 */
	private int NUM_PAGES = 0;
	/**
	 * Kept in sync by onPageSelected, so a manual swipe and the timer both advance from the page
	 * actually shown.
	 */
	private int currentPage = 0;
	/**
	 * Static, so these raw responses outlive one instance. For each of them, null or "" means the
	 * section must be fetched again, while any other value is rendered without a request.
	 */
	private static String strHotDeal, strConfigBanner, strSpecialBanner, strSlider, strPopularCategory, strCategoryOffer;
	private String TAG = MainActivity.class.getSimpleName();
	private HomePageParser parser = new HomePageParser();
	 /**
	  * Status value a section's response must carry for that section to be shown.
	  */
	 private static final String strEnable = "enabled";
	 private String catData;
	 private HListView hlvManufacturer;
	 private Timer swipeTimer;
	 /**
	  * Unlike the other caches, only null triggers a fetch here, so an empty cached string is
	  * parsed as-is.
	  */
	 private static String strManufacturer ;

	public MainActivity(NavigationDrawer context, boolean isChanged) {
		// Only the hot-deal cache depends on isChanged, and it is kept when that is false. The other
		// responses are always cleared, so the next view creation fetches them again.
		if (isChanged)
			strHotDeal = null;
		strConfigBanner = null;
		strSpecialBanner = null;
		strSlider = null;
		strPopularCategory = null;
		strCategoryOffer = null;
		strManufacturer=null;
		Log.d(TAG, "MainActivity");
		this.context = context;
		context.setTitle(context.getResources().getString(R.string.app_name));

	}

	

	// Inflate the view for the fragment based on layout XML
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Set again here, not only in the constructor, so the title is restored each time this
		// view is rebuilt.
		context.setTitle(context.getResources().getString(R.string.app_name));
		// Stored in a field because every init method, including ones run later from network
		// callbacks, looks up its views through v.
		v = inflater.inflate(R.layout.intro, container, false);
		hlvManufacturer = (HListView)v.findViewById(R.id.hlv_manufacturer);
		mPager = (ViewPager) v.findViewById(R.id.pager);
		 // Each call either binds synchronously from the cache or queues a request. Responses can
		 // arrive in any order, since each section touches only its own views.
		 getSlider();
		 getManufacturer();
		getHotDeals();
		GetPopularCategory();
		GetCategoryOffer();
		getConfigBanner();
		getSpecialBanner();

		return v;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
	}

	/**
	 * A failed request is only logged, so the special-banner section keeps whatever visibility the
	 * layout gives it.
	 */
	private void getSpecialBanner() {
		boolean isNull = true;
		if (strSpecialBanner != null) {
			if (strSpecialBanner.equals("")) {
				isNull = true;
			} else {
				isNull = false;
				initSpecialBanner();
			}
		}

		if (isNull) {
			StringRequest jsonObjCatReq = new StringRequest(Request.Method.GET,
					"https://api.example/demo/opencart/app/api/v1/module/homescreen?get=bannerlist", new Listener<String>() {
						@Override
						public void onResponse(String response) {
							// Cached before binding, so a later instance whose constructor keeps
							// this value could skip the request.
							strSpecialBanner = response;
							initSpecialBanner();

						}

					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							Log.d(TAG, "Error: " + error.getMessage());

						}
					}) {

				// Every request in this class sends the same two header pairs taken from Const.
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					HashMap<String, String> headers = new HashMap<String, String>();
					headers.put(Const.Param1_KEY, Const.Param1_VALUE);
					headers.put(Const.Param2_KEY, Const.Param2_VALUE);
					return headers;
				}

				// Returns an empty map. Volley only uses getParams for request bodies, so it adds
				// nothing to this GET.
				@Override
				protected Map<String, String> getParams() {
					Map<String, String> params = new HashMap<String, String>();
					return params;
				}

			};
			// The tag "Category" is shared by the config-banner, category-offer and
			// popular-category requests too.
			AppController.getInstance().addToRequestQueue(jsonObjCatReq,
					"Category");
		}
	}

	/**
	 * Parses the cached special-banner response. The container is shown only when its status
	 * equals strEnable, and it is hidden otherwise.
	 */
	private void initSpecialBanner() {
		SpecialBannerlist specialBanners = parser.getSpecialBannerlist(strSpecialBanner);
		if (specialBanners.status.equals(strEnable)) {
			v.findViewById(R.id.llSpecialBanner).setVisibility(View.VISIBLE);
			ListView lvBanner = (ListView) v.findViewById(R.id.lvSpecial);
			TextView tv = (TextView) v.findViewById(R.id.special_label);
			tv.setText(specialBanners.label);
			// With a null list the section stays visible with its label but no rows.
			if (specialBanners.exclusives != null ) {
				lvBanner.setAdapter(new SpecialBannerAdapter(specialBanners.exclusives));
				// Must run after setAdapter, because the height is computed by measuring rows
				// obtained from the adapter.
				getListViewSize(lvBanner);
			}

		} else {
			v.findViewById(R.id.llSpecialBanner).setVisibility(View.GONE);
		}
		
	}

	private void getConfigBanner() {
		boolean isNull = true;
		if (strConfigBanner != null) {
			if (strConfigBanner.equals("")) {
				isNull = true;
			} else {
				isNull = false;
				InitConfigBanner();
			}
		}

		if (isNull) {
			StringRequest jsonObjCatReq = new StringRequest(Request.Method.GET,
					"https://api.example/demo/opencart/app/api/v1/module/homescreen?get=banner", new Listener<String>() {
						@Override
						public void onResponse(String response) {
							strConfigBanner = response;
							InitConfigBanner();

						}

					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							Log.d(TAG, "Error: " + error.getMessage());

						}
					}) {

				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					HashMap<String, String> headers = new HashMap<String, String>();
					headers.put(Const.Param1_KEY, Const.Param1_VALUE);
					headers.put(Const.Param2_KEY, Const.Param2_VALUE);
					return headers;
				}

				@Override
				protected Map<String, String> getParams() {
					Map<String, String> params = new HashMap<String, String>();
					return params;
				}

			};
			AppController.getInstance().addToRequestQueue(jsonObjCatReq,
					"Category");
		}
	}

	/**
	 * Only the first banner in the parsed list is used. The size test comes before get(0), so an
	 * empty list just hides the image.
	 */
	private void InitConfigBanner() {
		final ArrayList<BannerConfig> bannerConfig = parser.getBannerConfig(strConfigBanner);
		if (bannerConfig.size() != 0 && bannerConfig.get(0).status.equals(strEnable)) {
			v.findViewById(R.id.imgOffer).setVisibility(View.VISIBLE);
			if (bannerConfig.size() != 0) {
				final ImageView imgBannerConfig = (ImageView) v.findViewById(R.id.imgOffer);
				Glide
				.with(this)
				.load(bannerConfig.get(0).image)
				.placeholder(R.drawable.logo_first_cat)
				.into(imgBannerConfig);
				imgBannerConfig.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Opens the shop for the first banner's category_id, with null as the
						// third argument and the app name as the last.
						context
						.setFragment(new ShopActivity(
								context, bannerConfig.get(0).category_id, null, getResources()
								.getString(R.string.app_name))) ;

					}
				});
			}

		} else {
			v.findViewById(R.id.imgOffer).setVisibility(View.GONE);
		}
		
	}

	/**
	 * Same cache-or-fetch pattern as getSpecialBanner, for the category-offer section.
	 */
	private void GetCategoryOffer() {
		boolean isNull = true;
		if (strCategoryOffer != null) {
			if (strCategoryOffer.equals("")) {
				isNull = true;
			} else {
				isNull = false;
				InitCategoryOffer();
			}
		}

		if (isNull) {
			StringRequest jsonObjCatReq = new StringRequest(Request.Method.GET,
					"https://api.example/demo/opencart/app/api/v1/module/homescreen?get=catoffer", new Listener<String>() {
						@Override
						public void onResponse(String response) {
							strCategoryOffer = response;
							InitCategoryOffer();

						}

					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							Log.d(TAG, "Error: " + error.getMessage());

						}
					}) {

				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					HashMap<String, String> headers = new HashMap<String, String>();
					headers.put(Const.Param1_KEY, Const.Param1_VALUE);
					headers.put(Const.Param2_KEY, Const.Param2_VALUE);
					return headers;
				}

				@Override
				protected Map<String, String> getParams() {
					Map<String, String> params = new HashMap<String, String>();
					return params;
				}

			};
			AppController.getInstance().addToRequestQueue(jsonObjCatReq,
					"Category");
		}
	}

	/**
	 * Shows the offer container and its label only when status equals strEnable, then binds one
	 * row per offer.
	 */
	private void InitCategoryOffer() {
		CategoryOffer OfferItems = parser.getCatgoryoffer(strCategoryOffer);
		if (OfferItems.status.equals(strEnable)) {
			v.findViewById(R.id.llCategoryOffer).setVisibility(View.VISIBLE);
			ListView lvOffer = (ListView) v.findViewById(R.id.listOffer);
			TextView tv = (TextView) v.findViewById(R.id.label_offer);
			tv.setText(OfferItems.label);
			if (OfferItems.categoryoffers != null ) {
				lvOffer.setAdapter(new OfferAdapter(OfferItems.categoryoffers));
				getListViewSize(lvOffer);
			}

		} else {
			v.findViewById(R.id.llCategoryOffer).setVisibility(View.GONE);
		}
		
	}

	/**
	 * Same cache-or-fetch pattern, for popular categories. Failures are only logged.
	 */
	private void GetPopularCategory() {
		boolean isNull = true;
		if (strPopularCategory != null) {
			if (strPopularCategory.equals("")) {
				isNull = true;
			} else {
				isNull = false;
				initPopularCategory();
			}
		}

		if (isNull) {
			StringRequest jsonObjCatReq = new StringRequest(Request.Method.GET,
					"https://api.example/demo/opencart/app/api/v1/module/homescreen?get=popularcategories", new Listener<String>() {
						@Override
						public void onResponse(String response) {
							strPopularCategory = response;
							initPopularCategory();

						}

					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							Log.d(TAG, "Error: " + error.getMessage());

						}
					}) {

				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					HashMap<String, String> headers = new HashMap<String, String>();
					headers.put(Const.Param1_KEY, Const.Param1_VALUE);
					headers.put(Const.Param2_KEY, Const.Param2_VALUE);
					return headers;
				}

				@Override
				protected Map<String, String> getParams() {
					Map<String, String> params = new HashMap<String, String>();
					return params;
				}

			};
			AppController.getInstance().addToRequestQueue(jsonObjCatReq,
					"Category");
		}
	}

	/**
	 * Has no status check. The list and grid variants are filled independently, each only when its
	 * array is non-null, and each uses the adapter mode and resizer that fits it.
	 */
	private void initPopularCategory() {
		PopularCategory popularCategories = parser.getPopularCategories(strPopularCategory);
		ListView lvPopulatCategory = (ListView) v
				.findViewById(R.id.popoulat_category_list);
		GridView gvpopulatCategory = (GridView) v
				.findViewById(R.id.popoulat_category_grid);
		if (popularCategories.popular_categories_list != null) {
			lvPopulatCategory.setAdapter(new PopularCategoryAdapter(popularCategories.popular_categories_list,
					false));
			getListViewSize(lvPopulatCategory);
		}
		if (popularCategories.popular_categories_grid != null) {
			gvpopulatCategory.setAdapter(new PopularCategoryAdapter(popularCategories.popular_categories_grid,
					true));
			getGridViewSize(gvpopulatCategory);
		}
		
	}

	/**
	 * strHotDeal is the only cache the constructor keeps when isChanged is false, so in that case
	 * the hot deals can render without a request.
	 */
	private void getHotDeals() {
		boolean isNull = true;
		if (strHotDeal != null) {
			if (strHotDeal.equals("")) {
				isNull = true;
			} else {
				isNull = false;
				InitHotDeal();
			}
		}

		if (isNull) {
			StringRequest jsonObjCatReq = new StringRequest(Request.Method.GET,
					"https://api.example/demo/opencart/app/api/v1/module/homescreen?get=hotdeals", new Listener<String>() {
						@Override
						public void onResponse(String response) {
							strHotDeal = response;
							InitHotDeal();

						}

					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							Log.d(TAG, "Error: " + error.getMessage());

						}
					}) {

				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					HashMap<String, String> headers = new HashMap<String, String>();
					headers.put(Const.Param1_KEY, Const.Param1_VALUE);
					headers.put(Const.Param2_KEY, Const.Param2_VALUE);
					return headers;
				}

				@Override
				protected Map<String, String> getParams() {
					Map<String, String> params = new HashMap<String, String>();
					return params;
				}

			};
			// This is the only request in the class tagged "hotdeals".
			AppController.getInstance().addToRequestQueue(jsonObjCatReq,
					"hotdeals");
		}
	}

	/**
	 * The label is fixed text rather than a value from the response. The horizontal list is not
	 * resized, unlike the vertical lists.
	 */
	private void InitHotDeal() {
		HotDeal HDeal = parser.getHotDeal(strHotDeal);
		
		if (HDeal.status.equals(strEnable)) {
			v.findViewById(R.id.llHotDeal).setVisibility(View.VISIBLE);
			TextView tv = (TextView) v.findViewById(R.id.hot_deals_label);
			tv.setText("Hot Deals");
			HListView hlvRecent = (HListView) v.findViewById(R.id.list_hot_deals);
			if (HDeal.products != null ) {
				hlvRecent.setAdapter(new FeaturedProductAdapter(context,HDeal.products));
			}

		} else {
			v.findViewById(R.id.llHotDeal).setVisibility(View.GONE);
		}
	}

	/**
	 * Gives a ListView the summed height of all its rows so it no longer scrolls by itself inside
	 * the page. Each row is measured with a 0 spec, which is UNSPECIFIED mode, and one divider is
	 * added per gap. For example, three rows of 120 px with a 2 px divider give 360 + 2*2 = 364.
	 */
	private static void getListViewSize(ListView myListView) {
		ListAdapter myListAdapter = myListView.getAdapter();
		if (myListAdapter != null) {

			// get listview height
			int totalHeight = 0;
			int adapterCount = myListAdapter.getCount();
			for (int size = 0; size < adapterCount; size++) {

				// Passing null as the recycled view makes the adapter inflate a fresh row for each
				// measurement.
				View listItem = myListAdapter.getView(size, null, myListView);
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();

			}

			// Change Height of ListView
			ViewGroup.LayoutParams params = myListView.getLayoutParams();
			params.height = totalHeight
					+ (myListView.getDividerHeight() * (adapterCount - 1));
			myListView.setLayoutParams(params);
		}
	}

	/**
	 * Assumes two items per row. Only even-indexed items, the first of each row, add their height,
	 * and 10 px is added per gap between rows. For example, five items of 200 px count indices 0,
	 * 2 and 4, so m=3 and the height is 600 + 2*10 = 620.
	 */
	public void getGridViewSize(GridView myListView) {
		ListAdapter myListAdapter = myListView.getAdapter();
		if (myListAdapter != null) {
			Log.i("getGridViewSize", "size : " + myListAdapter.getCount());
			// get grid height, two items per row
			int totalHeight = 0;
			int m = 0;

			for (int size = 0; size < myListAdapter.getCount(); size++) {
				View listItem = myListAdapter.getView(size, null, myListView);
				listItem.measure(0, 0);
				if (size % 2 == 0) {
					m++;

					totalHeight += listItem.getMeasuredHeight();
					Log.i("getGridViewSize", "Total Height : " + totalHeight);

				}

			}

			// Change Height of GridView
			ViewGroup.LayoutParams params = myListView.getLayoutParams();
			params.height = totalHeight
					+ ((m - 1) * 10);
			myListView.setLayoutParams(params);
			Log.i("height of GRiditem:", String.valueOf(totalHeight));
		}
	}

	/**
	 * Unlike most sections, a failure here is reported through ErrorParser instead of only being
	 * logged.
	 */
	private void getSlider() {
		boolean isNull = true;
		if (strSlider != null) {
			if (strSlider.equals("")) {
				isNull = true;
			} else {
				isNull = false;
				InitSlider();
			}
		}
		if (isNull) {
			StringRequest jsonObjCatReq = new StringRequest(Request.Method.GET,
					"https://api.example/demo/opencart/app/api/v1/module/homescreen?get=slider", new Listener<String>() {
						@Override
						public void onResponse(String response) {
							strSlider = response;
							InitSlider();

						}

					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							new ErrorParser(context).ShowError(error);

						}
					}) {

				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					HashMap<String, String> headers = new HashMap<String, String>();
					headers.put(Const.Param1_KEY, Const.Param1_VALUE);
					headers.put(Const.Param2_KEY, Const.Param2_VALUE);
					return headers;
				}

				@Override
				protected Map<String, String> getParams() {
					Map<String, String> params = new HashMap<String, String>();
					return params;
				}

			};
			// The tag "catrItems" is also used by the manufacturer request.
			AppController.getInstance().addToRequestQueue(jsonObjCatReq,
					"catrItems");
		}
	}

	/**
	 * Binds one pager page per parsed banner and links the underline indicator to the pager. It
	 * then starts auto-advance, so currentPage and NUM_PAGES must already be set up.
	 */
	private void InitSlider() {

		final ArrayList<Banner_images> SlideShow_Images = parser.getBannerImages(strSlider);
		GiloAdapter mAdapter = new GiloAdapter(context, SlideShow_Images);
		NUM_PAGES = SlideShow_Images.size();
		mPager.setAdapter(mAdapter);
		// The offscreen limit equals the slide count, so all slide pages stay alive instead of
		// being rebuilt while swiping.
		mPager.setOffscreenPageLimit(SlideShow_Images.size());

		UnderlinePageIndicator mIndicator = (UnderlinePageIndicator) v
				.findViewById(R.id.indicator);
		mIndicator.setViewPager(mPager);

		startTimerForSlides();
		// Registered after the timer starts. Without it, currentPage would not follow manual
		// swipes.
		mPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				currentPage = position;

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int id) {

			}
		});
	}

	/**
	 * Cache-or-fetch for the manufacturer list, using a product endpoint rather than the
	 * homescreen module.
	 */
	private void getManufacturer() {
		if (strManufacturer != null ) {
			initManufacturer();
		} else {
			StringRequest jsonObjCatReq = new StringRequest(Request.Method.GET,
					"https://api.example/demo/opencart/app/api/v1/product/manufacturer", new Listener<String>() {
						@Override
						public void onResponse(String response) {
							strManufacturer = response;
							initManufacturer();
							
						}

					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							new ErrorParser(context).ShowError(error);
								
						}
					}) {

				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					HashMap<String, String> headers = new HashMap<String, String>();
					headers.put(Const.Param1_KEY, Const.Param1_VALUE);
					headers.put(Const.Param2_KEY, Const.Param2_VALUE);
					return headers;
				}

				@Override
				protected Map<String, String> getParams() {
					Map<String, String> params = new HashMap<String, String>();
					return params;
				}

			};
			AppController.getInstance().addToRequestQueue(jsonObjCatReq,
					"catrItems");
		}
	}

	/**
	 * Parses with manufacturersGetter rather than HomePageParser and binds the result to the
	 * horizontal manufacturer list.
	 */
	private void initManufacturer() {
		manufacturersGetter loader = new manufacturersGetter();
		ArrayList<manufacturers> manufacturer = loader
				.getManufacturers(strManufacturer);
		ManufacturerAdapter adapter = new ManufacturerAdapter(manufacturer);

		hlvManufacturer.setAdapter(adapter);
		
	}
	/**
	 * Shows one thumbnail per manufacturer. A tap opens that manufacturer's latest products.
	 */
	public class ManufacturerAdapter extends BaseAdapter {
		ArrayList<manufacturers> item = new ArrayList<manufacturers>();
		/**
		 * Starts at 0, so the first thumbnail gets the selector background until another one is
		 * tapped.
		 */
		private int selectedItem;

		public ManufacturerAdapter(ArrayList<manufacturers> imgs) {
			item = imgs;
		}

		@Override
		public int getCount() {
			return item.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int position, View arg1, ViewGroup arg2) {
			// A fresh view is inflated on every call, and the recycled view arg1 is not reused.
			LayoutInflater inf = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inf.inflate(R.layout.single_thumbnail_color_item, null,
					false);

			ImageView image = (ImageView) v
					.findViewById(R.id.ivSingleThumbNail_image);
			String image_name = item.get(position).thumb_image;
			// A null thumbnail shows the launcher icon, while a non-null one loads through Glide
			// with a placeholder.
			if (image_name != null) {

				Glide
				.with(context)
				.load(image_name)
				.placeholder(R.drawable.logo1)
				.into(image);

					} else {
						image.setImageResource(R.drawable.ic_launcher);
			}
			if (position == selectedItem) {
				image.setBackgroundResource(R.drawable.list_selector_thumbnail);
			}
			image.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Recorded just before the fragment is replaced.
					selectedItem = position;
					// Passes 1, then the manufacturer's id and its name as the title.
					Fragment frgment = new LatestProductsActivity(context, 1,
							item.get(position).manufacturer_id, item.get(position).name);
					context.setFragment(frgment);
				}
			});
				return v;
		}
	}

	/**
	 * Cancelling the timer stops it from posting page changes to a pager whose view has been
	 * destroyed.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (swipeTimer != null)
			swipeTimer.cancel();
	}

	/**
	 * The Handler is created on the calling thread, which is the main thread here. The TimerTask
	 * runs on the Timer's own thread and only posts Update, so the ViewPager is changed on the
	 * main thread. The first tick comes after 5000 ms, then one every 5000 ms.
	 */
	public void startTimerForSlides() {

		final Handler handler = new Handler();
		final Runnable Update = new Runnable() {
			public void run() {
				// Wraps to the first page. With 4 slides, being on page 3 moves to 0, and any
				// other page moves to currentPage + 1.
				if (currentPage == NUM_PAGES - 1) {
					mPager.setCurrentItem(0, true);
				} else {
					mPager.setCurrentItem(currentPage + 1, true);
				}
			}
		};

		// This will create a new Thread, stopped with the view in onDestroyView
		swipeTimer = new Timer();
		swipeTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				handler.post(Update);
			}
		}, 5000, 5000);
	}

	
	/**
	 * Pager adapter for the slider. Each page is a full-width slide view, and that view is also
	 * the key object instantiateItem returns, which is why isViewFromObject compares the two
	 * directly.
	 */
	private class GiloAdapter extends PagerAdapter {
		Context context;
		ArrayList<Banner_images> banners;

		public GiloAdapter(Context context, ArrayList<Banner_images> banners) {
			this.context = context;
			this.banners = banners;
		}

		@Override
		public int getCount() {
			return banners.size();
		}

		@Override
		public float getPageWidth(int position) {

			return 1f;
		}

		@Override
		public boolean isViewFromObject(View v, Object o) {

			// Compares the page view with the key returned by instantiateItem, and they are the
			// same object.
			return v.equals(o);
		}

		@Override
		public CharSequence getPageTitle(int position) {

			return "";
		}

		@Override
		public Object instantiateItem(View container, final int position) {

			LayoutInflater inf = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inf.inflate(R.layout.intro_single_slide, null, false);

			ImageView image = (ImageView) v.findViewById(R.id.ivImageSlide);
			String image_name = banners.get(position).image;

			if (image_name != null) {
				Glide.with(context)
				.load(image_name).placeholder(R.drawable.logo1)
				.into(image);

				
				image.setOnClickListener(new OnClickListener() {
					public void onClick(View view) {
						
					}
				});
			}

			((ViewPager) container).addView(v, 0);
			return v;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void startUpdate(View arg0) {

		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}
	}
	/**
	 * One row per category offer. A tap opens ShopActivity for that offer's cat_id, with its name
	 * as the title.
	 */
	private class OfferAdapter extends BaseAdapter {
		ArrayList<Offer> items ;

		public OfferAdapter(ArrayList<Offer> items2) {
			items = items2;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int position, View arg1, ViewGroup arg2) {
			LayoutInflater inf = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			View v = inf.inflate(R.layout.single_offer_layout, null,
					false);
			TextView tvOffer = (TextView) v.findViewById(R.id.tv_offer);
			tvOffer.setText(items.get(position).title);
			String strImg = items.get(position).thumb;
			ImageView imgOffer = (ImageView) v.findViewById(R.id.img_offer);
			// An empty thumb string skips the Glide load, so the layout's own image stays.
			if (!strImg.equals("")) {
				Glide.with(context)
				.load(strImg)
				.placeholder(R.drawable.logo1)
				.into(imgOffer);
				
			}
			v.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					context
					.setFragment(new ShopActivity(
							context, items.get(position).cat_id, null, items.get(position).name));

				}
			});
			return v;
		}
	}

	
	/**
	 * Serves both the popular-category list and grid. isGrid chooses the row layout and the Glide
	 * placeholder.
	 */
	private class PopularCategoryAdapter extends BaseAdapter {

		private boolean isGrid;
		private ArrayList<Offer> items ;

		public PopularCategoryAdapter(
				ArrayList<Offer> popular_categories_list2, boolean isGrid) {
			this.isGrid = isGrid;
			items = popular_categories_list2;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int position, View arg1, ViewGroup arg2) {
			LayoutInflater inf = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = null;
			if (isGrid) {
				v = inf.inflate(R.layout.single_popularcategory_layout_grid,
						null, false);

			} else {
				v = inf.inflate(R.layout.single_popularcategory_layout_list,
						null, false);
			}
			TextView tvOffer = (TextView) v.findViewById(R.id.tv_offer);
			tvOffer.setText(items.get(position).name);
			String strImg1 = items.get(position).image;
			ImageView imgOffer = (ImageView) v.findViewById(R.id.img_offer);

			// FIT_XY is applied only when an image is loaded. Rows with an empty image string keep
			// the layout's scale type.
			if (!strImg1.equals("")) {
				if (isGrid) {
					Glide.with(context)
					.load(strImg1)
					.placeholder(R.drawable.logo1)
					.into(imgOffer);

					
				} else {
					Glide.with(context)
					.load(strImg1)
					.placeholder(R.drawable.logo_first_cat)
					.into(imgOffer);

					
				}
				imgOffer.setScaleType(ScaleType.FIT_XY);
			}

			v.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					context
					.setFragment(new ShopActivity(
							context, items.get(position).cat_id, null, items.get(position).name));

				}
			});
			return v;
		}
	}
	/**
	 * One image row per special banner. A tap opens ShopActivity for the banner's category_id,
	 * with null passed as the title.
	 */
	private class SpecialBannerAdapter extends BaseAdapter {
		ArrayList<ExclusivesBanner> banners;
		public SpecialBannerAdapter(ArrayList<ExclusivesBanner> specialBanner) {
			banners = specialBanner;
		}
		@Override
		public int getCount() {
			return banners.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int position, View arg1, ViewGroup arg2) {
			LayoutInflater inf = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inf.inflate(R.layout.single_special_banner,null, false);
			String strImg1 = banners.get(position).image;
			ImageView imgOffer = (ImageView) v.findViewById(R.id.imgSpecialBanner);

			if (!strImg1.equals("")) {
				Glide.with(context)
				.load(strImg1)
				.placeholder(R.drawable.logo_first_cat)
				.into(imgOffer);

				
			}
			

			v.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					context
					.setFragment(new ShopActivity(
							context, banners.get(position).category_id, null, null));

				}
			});
			return v;
		}

	}

}
