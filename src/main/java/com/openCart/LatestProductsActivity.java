/*
 * Shows a product list fetched from the shop API, in a fragment hosted by NavigationDrawer. The
 * constructor's TAG_ID picks the source: manufacturer products (1), specials (2), a search on the
 * title (TAG_SEARCH), or latest products for any other value. onCreateView builds the layout and
 * fires one GET request; on success it wraps the parsed items in ShopItemsAdapter. The adapter
 * draws one item per row or two per row, depending on the static Config.VIEW_TYPE, which the
 * header toggle flips before asking the adapter to redraw. A scroll listener hides the floating
 * header while scrolling down and shows it again while scrolling up.
 */
package com.openCart;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.openCart.JSONParser.ItemsInitiator;
import com.openCart.config.Config;
import com.openCart.model.Item;
import com.openCart.volley.AppController;
import com.openCart.volley.Const;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LatestProductsActivity extends Fragment  {

	private android.view.View v;
	private ListView lvShopItems;
	private ShopItemsAdapter shopItemsAdapter;
	private LinearLayout LLViewType;
	private LinearLayout LLHeaderOption;
	private ImageView IVViewType;
	private ProgressDialog pDialog;
	private String TAG = LatestProductsActivity.class.getSimpleName();
	/**
	 * The host activity supplies the dialog, the inflater service, the font assets, the item
	 * parser context and the intents that open a product.
	 */
	public NavigationDrawer context;
	/**
	 * Used only when TAG_ID is 1, where it is appended to the manufacturer URL.
	 */
	private int manufacturerID = 0;
	private int TAG_ID = 0;
	/** TAG_ID of a search: the title is the query. */
	public static final int TAG_SEARCH = 3;
	private String title;

	/**
	 * The title is put on the host activity at construction, before any view exists; for a
	 * TAG_SEARCH fragment the same string is also the search query.
	 */
	public LatestProductsActivity(NavigationDrawer context, int TAG_ID,int manufacturerID, String title) {
		this.context = context;
		this.TAG_ID = TAG_ID;
		this.manufacturerID = manufacturerID;
		this.title = title;
		context.setTitle(title);
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.shop, container, false);

		// The header margins are in pixels. The 20 top margin plus the header's 70 height gives
		// 90, the same top padding that getView puts on the first row.
		int item_padding_left = 30, item_padding_top = 20, item_padding_right = 34, item_padding_bottom = 0;

		pDialog = new ProgressDialog(context);
		pDialog.setMessage(getResources().getString(R.string.loading));
		pDialog.setCancelable(false);

		lvShopItems = (ListView) v.findViewById(R.id.lvShopItems);
		lvShopItems.setEmptyView(v.findViewById(R.id.empty));
		LLViewType = (LinearLayout) v.findViewById(R.id.ll_view_type);
		LLHeaderOption = (LinearLayout) v.findViewById(R.id.ll_header_option);
		IVViewType = (ImageView) v.findViewById(R.id.iv_view_type);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				70);
		layoutParams.setMargins(item_padding_left, item_padding_top,
				item_padding_right, item_padding_bottom);
		LLHeaderOption.setLayoutParams(layoutParams);

		// The icon shows the mode a tap will switch to: grid mode shows the list icon and list
		// mode shows the grid icon.
		if (Config.VIEW_TYPE == Config.GRIDVIEW) {
			IVViewType.setImageResource(R.drawable.listview);
		} else if (Config.VIEW_TYPE == Config.LISTVIEW) {
			IVViewType.setImageResource(R.drawable.gridview);
		}

		String Url;
		// For example, TAG_ID 2 loads specials, TAG_SEARCH URI-encodes the title onto the search
		// URL, and 0 or any other unmatched value falls through to latest products.
		if (TAG_ID == 1)
			Url = "https://shop.example/opencart/app/api/v1/product/manufacturer/"+ manufacturerID;
		else if (TAG_ID == 2)
			Url = "https://shop.example/opencart/app/api/v1/product/special";
		else if (TAG_ID == TAG_SEARCH)
			Url = Const.URL_SEARCH_PRODUCT + Uri.encode(title);
		else
			Url = "https://shop.example/opencart/app/api/v1/module/latest";

		Log.d(TAG, TAG_ID+"");

		// The dialog goes up as the request is queued, and both the success and error callbacks
		// hide it.
		showProgressDialog();
		StringRequest jsonObjItemReq;

		jsonObjItemReq = new StringRequest(Request.Method.GET,Url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				hideProgressDialog();
				Log.d(TAG, "Respopnse :: " + response);
				ArrayList<Item> items;
				// Only manufacturer responses are parsed by getItems with the "manufacturer" key;
				// specials, search and latest responses all go through getSearchItems.
				if (TAG_ID == 1)
					items = new ItemsInitiator(context).getItems(response,"manufacturer");
				else
					items = new ItemsInitiator(context).getSearchItems(response);
				// Each successful response builds a new adapter, which also loads the two
				// typefaces in its constructor.
				shopItemsAdapter = new ShopItemsAdapter(items);
				lvShopItems.setAdapter(shopItemsAdapter);

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// On error no adapter is set. The list then shows the empty view registered above,
				// and shopItemsAdapter stays null, which the view-type toggle checks for.
				Log.d(TAG, "1Error: " + error.getMessage());
				hideProgressDialog();
			}
		}) {
			@Override
			public Map<String, String> getHeaders()
					throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put(Const.Param1_KEY, Const.Param1_VALUE);
				headers.put(Const.Param2_KEY, Const.Param2_VALUE);
				return headers;
			}

			@Override
			protected Map<String, String> getParams() {
				// Volley reads getParams only when it builds a request body, so for this GET
				// request the empty map has no effect.
				Map<String, String> params = new HashMap<String, String>();
				return params;

			}
		};

		AppController.getInstance().addToRequestQueue(jsonObjItemReq,"latest product");

		LLViewType.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Config.VIEW_TYPE is static, so the chosen mode outlives this fragment and is
				// used by the next list that opens.
				if (Config.VIEW_TYPE == Config.GRIDVIEW) {
					Config.VIEW_TYPE = Config.LISTVIEW;
					IVViewType.setImageResource(R.drawable.gridview);
				} else {
					Config.VIEW_TYPE = Config.GRIDVIEW;
					IVViewType.setImageResource(R.drawable.listview);
				}

				// The adapter exists only once the product list has loaded
				if (shopItemsAdapter != null)
					shopItemsAdapter.notifyDataSetChanged();

			}
		});

		lvShopItems.setOnScrollListener(new AbsListView.OnScrollListener() {
			// Starts at 0, and each scroll callback stores the current first visible position, so
			// the next callback can tell which way the list moved.
			private int mLastFirstVisibleItem;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				final int currentFirstVisibleItem = lvShopItems
						.getFirstVisiblePosition();
				// For example, a first visible position going from 3 to 4 hides the header, going
				// from 4 to 3 shows it, and no change leaves it as it is.
				if (currentFirstVisibleItem > mLastFirstVisibleItem) {
					LLHeaderOption.setVisibility(View.GONE);
				} else if (currentFirstVisibleItem < mLastFirstVisibleItem) {
					LLHeaderOption.setVisibility(View.VISIBLE);
				}
				mLastFirstVisibleItem = currentFirstVisibleItem;
			}
		});

		return v;
	}

	private void showProgressDialog() {
		// The guard keeps show from being called on a dialog that is already up.
		if (!pDialog.isShowing())
			pDialog.show();
	}

	private void hideProgressDialog() {
		if (pDialog.isShowing()) {
			pDialog.dismiss();
		}
	}

	/**
	 * Maps the parsed items onto list rows. In grid mode row p holds items 2p and 2p+1, and in
	 * list mode row p holds item p. Every call re-reads Config.VIEW_TYPE, so notifyDataSetChanged
	 * after a toggle re-pairs the same list.
	 */
	public class ShopItemsAdapter extends BaseAdapter {

		ArrayList<Item> items;
		Typeface font;
		Typeface font_light;

		public ShopItemsAdapter(ArrayList<Item> items) {
			this.items = items;
			font = Typeface.createFromAsset(context.getAssets(),
					"fonts/HelveticaNeueLTPro-Roman.otf");
			font_light = Typeface.createFromAsset(context.getAssets(),
					"fonts/HelveticaNeueLTPro-Lt.otf");

		}

		@Override
		public boolean isEmpty() {
			return super.isEmpty();
		}

		@Override
		public int getCount() {
			// Grid mode shows two items per row
			if (Config.VIEW_TYPE == Config.GRIDVIEW) {
				// For example, 5 items give 3 grid rows with the last one half filled, and 4 items
				// give 2 full rows.
				if (items.size() % 2 == 1)
					return (items.size() / 2) + 1;
				else
					return items.size() / 2;
			} else if (Config.VIEW_TYPE == Config.LISTVIEW) {
				return items.size();
			}

			// Zero rows is returned when VIEW_TYPE matches neither mode, and getView would then
			// return null.
			return 0;
		}

		@Override
		public Object getItem(int position) {

			// Every position returns null here and id 0 below; taps are handled by click listeners
			// set on each cell, not through these methods.
			return null;
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// convertView is never reused, so every call inflates a new row layout.
			View v = null;
			if (Config.VIEW_TYPE == Config.GRIDVIEW) {
				v = getGridView(position, convertView, parent);
				// Only the first row gets the 90-pixel top padding, which equals the header's
				// height plus top margin, so it starts below the header that overlays the list.
				if (position == 0)
					v.setPadding(0, 90, 0, 10);
			} else if (Config.VIEW_TYPE == Config.LISTVIEW) {
				v = getListView(position, convertView, parent);
				if (position == 0)
					v.setPadding(0, 90, 0, 10);
			}

			return v;
		}

		private View getGridView(final int position, View convertView,
				ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(context.LAYOUT_INFLATER_SERVICE);

			View v = inflater.inflate(R.layout.shop_single_item_gridview, null,
					false);

			// The left column binds item 2p, and the right column binds item 2p+1 only if that
			// index exists.
			final LinearLayout llSingleItemCol1 = (LinearLayout) v
					.findViewById(R.id.llsingle_item_col1);
			final ImageView ivImage1 = (ImageView) v
					.findViewById(R.id.ivshop_single_image1);
			final TextView tvName1 = (TextView) v
					.findViewById(R.id.tvshop_single_name1);
			final TextView tvPrice1 = (TextView) v
					.findViewById(R.id.tvshop_single_price1);
			final TextView tvStock1 = (TextView) v
					.findViewById(R.id.tvshop_single_stock1);
			final RatingBar rbRate1 = (RatingBar) v
					.findViewById(R.id.rbshop_single_rate1);

			final LinearLayout llSingleItemCol2 = (LinearLayout) v
					.findViewById(R.id.llsingle_item_col2);
			final ImageView ivImage2 = (ImageView) v
					.findViewById(R.id.ivshop_single_image2);
			final TextView tvName2 = (TextView) v
					.findViewById(R.id.tvshop_single_name2);
			final TextView tvPrice2 = (TextView) v
					.findViewById(R.id.tvshop_single_price2);
			final TextView tvStock2 = (TextView) v
					.findViewById(R.id.tvshop_single_stock2);
			final RatingBar rbRate2 = (RatingBar) v
					.findViewById(R.id.rbshop_single_rate2);
			
			tvName1.setTypeface(font);
			tvName2.setTypeface(font);
			tvPrice1.setTypeface(font);
			tvPrice2.setTypeface(font);

			llSingleItemCol1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							SingleProductDrawerActivity.class);
					// position is final and captured, so the tap opens the left item of the row
					// that built this view, using its product_id and name as extras.
					intent.putExtra("item_id", items.get(position * 2).product_id);
					intent.putExtra("item_name", items.get(position * 2).name);
					startActivity(intent);
				}
			});
			String image_name1 = items.get(position * 2).thumb_image;
			ImageLoader imageLoader = AppController.getInstance()
					.getImageLoader();
			// The null bitmap check skips the callback ImageLoader makes before the image is
			// available, and the later callback then fills the view.
			imageLoader.get(image_name1, new ImageLoader.ImageListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					Log.e(TAG, "Image Load Error: " + error.getMessage());
				}

				@Override
				public void onResponse(ImageLoader.ImageContainer response,
						boolean arg1) {
					if (response.getBitmap() != null) {
						ivImage1.setImageBitmap(response.getBitmap());
					}
				}
			});
			String name = items.get(position * 2).name;;
				tvName1.setText(name);
			String description = items.get(position * 2).description;
		
				tvStock1.setText(items.get(position * 2).special);
			
				tvPrice1.setText(items.get(position * 2).price);
			
					rbRate1.setRating(items.get(position * 2).rating);
			
			// With 5 items, the last row p = 2 has 2p+1 = 5, equal to the size, so the right
			// column gets no text, image or click listener.
			if (position * 2 + 1 != items.size()) {
				name = items.get(position * 2 + 1).name;
				tvName2.setText(name);
				 description = items.get(position * 2 + 1).description;
			
					tvStock2.setText(items.get(position * 2 + 1).special);
				
					tvPrice2.setText(items.get(position * 2 + 1).price);
				
						rbRate2.setRating(items.get(position * 2 + 1).rating);
				
				String image_name2 = items.get(position * 2 + 1).thumb_image;
				ImageLoader imageLoader2 = AppController.getInstance()
						.getImageLoader();
				imageLoader2.get(image_name2, new ImageLoader.ImageListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e(TAG, "Image Load Error: " + error.getMessage());
					}

					@Override
					public void onResponse(ImageLoader.ImageContainer response,
							boolean arg1) {
						if (response.getBitmap() != null) {
							ivImage2.setImageBitmap(response.getBitmap());
						}
					}
				});
				llSingleItemCol2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,
								SingleProductDrawerActivity.class);
						intent.putExtra("item_id", items.get(position * 2 + 1).product_id);
						intent.putExtra("item_name", items.get(position * 2 + 1).name);

						startActivity(intent);
					}
				});
			}
			// For that same row, p equals 5 / 2 = 2 and the size is odd, so the unbound right cell
			// is made invisible while still taking its half of the row.
			if (position == (items.size() / 2) && items.size() % 2 == 1) {
				llSingleItemCol2.setVisibility(View.INVISIBLE);
			}
			return v;
		}

		/**
		 * One item per row: row p binds item p, and the layout has just one column of the grid's
		 * view ids.
		 */
		private View getListView(final int position, View convertView,
				ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(context.LAYOUT_INFLATER_SERVICE);

			View v = inflater
					.inflate(R.layout.shop_single_item_listview, null, false);

			final LinearLayout llSingleItemCol1 = (LinearLayout) v
					.findViewById(R.id.llsingle_item_col1);
			final ImageView ivImage1 = (ImageView) v
					.findViewById(R.id.ivshop_single_image1);
			final TextView tvName1 = (TextView) v
					.findViewById(R.id.tvshop_single_name1);
			final TextView tvPrice1 = (TextView) v
					.findViewById(R.id.tvshop_single_price1);
			final TextView tvStock1 = (TextView) v
					.findViewById(R.id.tvshop_single_stock1);
			final RatingBar rbRate1 = (RatingBar) v
					.findViewById(R.id.rbshop_single_rate1);

			tvName1.setTypeface(font);
			tvPrice1.setTypeface(font);

			llSingleItemCol1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							SingleProductDrawerActivity.class);
					// The captured final position picks the item opened for this row.
					intent.putExtra("item_id", items.get(position).product_id);
					intent.putExtra("item_name", items.get(position).name);
					startActivity(intent);
				}
			});
			String image_name1 = items.get(position).thumb_image;

			ImageLoader imageLoader = AppController.getInstance()
					.getImageLoader();
			imageLoader.get(image_name1, new ImageLoader.ImageListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					Log.e(TAG, "Image Load Error: " + error.getMessage());
				}

				@Override
				public void onResponse(ImageLoader.ImageContainer response,
						boolean arg1) {
					// The null bitmap check lets the first callback through without clearing the
					// view, as in the grid method.
					if (response.getBitmap() != null) {
						ivImage1.setImageBitmap(response.getBitmap());
					}
				}
			});
			String name = items.get(position).name;
				tvName1.setText(name);
			String description = items.get(position).description;
		
				tvStock1.setText(items.get(position).special);
			
				tvPrice1.setText(items.get(position).price);
				rbRate1.setRating(items.get(position).rating);
				
			return v;
		}
	}
	

}
