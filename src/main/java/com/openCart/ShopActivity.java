/*
 * Shows one shop category as a fragment, either as a list of its subcategories or as a paged
 * product list fetched with Volley from the shop's REST endpoint. onCreateView builds the views
 * and picks the mode from the category ID. getItems then loads page one and installs a
 * ShopItemsAdapter, and an endless scroll listener calls loadMore to append later pages to the
 * same items list. The sort dialog and the filter activity only change the sortUrl and FiltrUrl
 * query fragments, after which getItems reloads from page one. The adapter draws one entry per row
 * in list mode or two in grid mode, following the shared static Config.VIEW_TYPE.
 */
package com.openCart;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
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
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.android.volley.toolbox.StringRequest;
import com.openCart.JSONParser.ItemsInitiator;
import com.openCart.config.Config;
import com.openCart.listener.EndlessScrollListener;
import com.openCart.model.Category;
import com.openCart.model.Filter;
import com.openCart.model.FilterGroup;
import com.openCart.model.Item;
import com.openCart.volley.AppController;
import com.openCart.volley.Const;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ShopActivity extends Fragment implements OnClickListener {
	private static String TAG = ShopActivity.class.getSimpleName();
	private LinearLayout LLViewType, LLSort, LLFilter;
	private ImageView IVViewType;
	/**
	 * Labels for the sort dialog. Their order must match the position cases in onClick, e.g. index
	 * 2, Rating (Highest), maps to order=DESC&sort=rating.
	 */
	private String[] Sort_type = { "Price (Low > High)",
			"Price (High > Low)", "Rating (Highest)", "Rating (Lowest)",
			"Recently Added (ASC)", "Recently Added (DESC)" };
	private ListView lvShopItems;
	private ShopItemsAdapter shopItemsAdapter;
	private NavigationDrawer context;
	private ArrayList<Item> items;
	private ArrayList<Category> categories;
	private ProgressDialog pDialog;
	/**
	 * A Current_CategoryID of "0" makes onCreateView show the passed subcategories instead of
	 * requesting products.
	 */
	private String Current_CategoryID, CatName;
	/**
	 * Set true only after a first-page load returned at least one product. It gates both paging in
	 * the scroll listener and applying a sort choice.
	 */
	private boolean IsCategoryHaveProduct = false;
	/**
	 * Tag passed with every item request, first page and later pages alike, when adding it to the
	 * AppController queue.
	 */
	private String tag_json_Itm_obj = "jobj_itm_req";
	private LinearLayout LLHeaderOption;
	/**
	 * Query fragments appended to every item request: sortUrl comes from the sort dialog and
	 * FiltrUrl from onActivityResult. StringFilterObject holds the filter text from the latest
	 * first-page response and is handed to the filter screen.
	 */
	private String FiltrUrl = "", sortUrl = "", StringFilterObject = "";
	/**
	 * Page size sent as the limit parameter on both first-page and later-page requests.
	 */
	private static final int limit = 10;

	public ShopActivity(NavigationDrawer context, String Current_CategoryID,
			ArrayList<Category> categories, String CatName) {
		this.context = context;
		this.categories = categories;
		this.Current_CategoryID = Current_CategoryID;
		this.CatName = CatName;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.shop, container, false);
		// Falls back to the app name as the title when no category name was given.
		if (CatName != null) {
			context.setTitle(CatName);
		} else {
			context.setTitle(context.getResources()
					.getString(R.string.app_name));
		}
		// Non-cancelable progress dialog, shown only around first-page loads in getItems; loadMore
		// does not use it.
		pDialog = new ProgressDialog(context);
		pDialog.setMessage(getResources().getString(R.string.loading));
		pDialog.setCancelable(false);

		lvShopItems = (ListView) v.findViewById(R.id.lvShopItems);
		// ListView shows this empty view whenever its adapter is null or reports no rows, which is
		// what getItems leaves after an empty reload.
		lvShopItems.setEmptyView(v.findViewById(R.id.empty));
		LLViewType = (LinearLayout) v.findViewById(R.id.ll_view_type);
		LLHeaderOption = (LinearLayout) v.findViewById(R.id.ll_header_option);
		LLSort = (LinearLayout) v.findViewById(R.id.ll_sort);
		LLFilter = (LinearLayout) v.findViewById(R.id.ll_filter);
		IVViewType = (ImageView) v.findViewById(R.id.iv_view_type);

		// The icon shows the mode a tap will switch to, so grid mode shows the list icon and the
		// reverse.
		if (Config.VIEW_TYPE == Config.GRIDVIEW) {
			IVViewType.setImageResource(R.drawable.listview);
		} else if (Config.VIEW_TYPE == Config.LISTVIEW) {
			IVViewType.setImageResource(R.drawable.gridview);
		}
		// An ID of "0" shows the subcategories with sort and filter hidden. Any other ID requests
		// products and passes the subcategories so an empty result can fall back to them. Any
		// exception here, such as one from a null ID, is only logged, and the listeners are still
		// attached and the view returned.
		try {
			if (Current_CategoryID.equals("0")) {
				IsCategoryHaveProduct = false;
				setCategoryIfProductNull(categories);
			} else {
				getItems(Current_CategoryID, categories);
			}
		} catch (Exception e) {
			Log.d(TAG, "Exception :: " + e.toString());
		}
		LLViewType.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Flips the static Config.VIEW_TYPE, which every adapter reads.
				// notifyDataSetChanged makes getCount and getView recompute, e.g. 7 products
				// become 4 grid rows or 7 list rows.
				if (Config.VIEW_TYPE == Config.GRIDVIEW) {
					Config.VIEW_TYPE = Config.LISTVIEW;
					IVViewType.setImageResource(R.drawable.gridview);
				} else {
					Config.VIEW_TYPE = Config.GRIDVIEW;
					IVViewType.setImageResource(R.drawable.listview);
				}
				if (shopItemsAdapter != null) {
					shopItemsAdapter.notifyDataSetChanged();
				}
			}
		});

		LLSort.setOnClickListener(this);
		LLFilter.setOnClickListener(this);

		return v;
	}

	/**
	 * Category mode hides sort and filter because they only apply to products, and it builds the
	 * adapter with its category constructor.
	 */
	private void setCategoryIfProductNull(ArrayList<Category> cat) {
		LLHeaderOption.setVisibility(View.VISIBLE);
		LLFilter.setVisibility(View.GONE);
		LLSort.setVisibility(View.GONE);
		shopItemsAdapter = new ShopItemsAdapter(cat);
		lvShopItems.setAdapter(shopItemsAdapter);
	}

	/**
	 * Loads page one for a category with the current sort and filter fragments; with neither set,
	 * the query is ?limit=10&page=1&&. Tempcat is what gets shown when the category has no
	 * products. The sort and filter reloads pass null, so an empty result there clears the list
	 * instead of showing subcategories.
	 */
	private void getItems(final String Category_id,
			final ArrayList<Category> Tempcat) {
		String params = "?limit=" + limit + "&page=1&" + sortUrl + "&"
				+ FiltrUrl;
		Log.d(TAG, "GetItem URL :: " + Category_id + " " + params);
		// Hidden again in both the success and the error listener, so every first-page request
		// ends with the dialog closed.
		pDialog.show();
		StringRequest jsonObjItemReq = new StringRequest(Request.Method.GET,
				"https://shop.example/demo/opencart/app/api/v1/product/category/" + Category_id + params,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						pDialog.hide();
						ItemsInitiator itemInit = new ItemsInitiator(context);
						// ItemsInitiator parses the response. Its filter text is kept so the
						// filter button knows whether filter data exists.
						items = itemInit.getItems(response, "category");
						StringFilterObject = itemInit.StringFilterObject;

						// An empty result also clears IsCategoryHaveProduct, which stops further
						// paging and sorting until a later load finds products.
						if (items.size() == 0) {
							if (Tempcat != null)
								setCategoryIfProductNull(Tempcat);
							else {
								lvShopItems.setAdapter(null);
							}
							IsCategoryHaveProduct = false;
						} else {
							IsCategoryHaveProduct = true;
							LLFilter.setVisibility(View.VISIBLE);
							LLSort.setVisibility(View.VISIBLE);
							// The adapter keeps a reference to this same items list, so loadMore's
							// addAll on items grows what the adapter shows.
							shopItemsAdapter = new ShopItemsAdapter(items, false);
							lvShopItems.setAdapter(shopItemsAdapter);
							// Every non-empty first-page load installs a fresh scroll listener.
							// The flag check stops page requests if a later reload of this list
							// found no products.
							lvShopItems
									.setOnScrollListener(new EndlessScrollListener(
											LLHeaderOption) {
										@Override
										public void onLoadMore(int page,
												int totalItemsCount) {
											Log.d(TAG, "Page :: " + page
													+ " totalItemsCount : "
													+ totalItemsCount);
											if (IsCategoryHaveProduct)
												loadMore(page);
										}
									});
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.d(TAG, "1Error: " + error.getMessage());
						pDialog.hide();
					}
				}) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put(Const.Param1_KEY, Const.Param1_VALUE);
				headers.put(Const.Param2_KEY, Const.Param2_VALUE);
				return headers;
			}

		};

		// The request goes on the shared queue of the AppController singleton under the common
		// item tag.
		AppController.getInstance().addToRequestQueue(jsonObjItemReq,
				tag_json_Itm_obj);
	}

	/**
	 * Fetches a later page for Current_CategoryID with the same sort and filter fragments and
	 * appends it to items. Unlike getItems, it shows no progress dialog and leaves
	 * StringFilterObject unchanged. An empty page appends nothing but still refreshes the adapter.
	 */
	private void loadMore(final int page) {
		String params = "?limit=" + limit + "&page=" + page + "&" + sortUrl
				+ "&" + FiltrUrl;
		StringRequest jsonObjItemReq = new StringRequest(Request.Method.GET,
				"https://shop.example/demo/opencart/app/api/v1/product/category/" + Current_CategoryID + params,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						ArrayList<Item> temp_items = new ItemsInitiator(
								context).getItems(response, "category");
						for (Item item : temp_items) {
							Log.d("more Load", "" + item.name);
						}
						items.addAll(temp_items);
						Log.d(TAG, "Size::" + items.size());
						// updateSize keeps the adapter's size field equal to the grown list, e.g.
						// 10 and then 20 after page two. Grid rows use that size to decide whether
						// the last row has a right column.
						shopItemsAdapter.updateSize(items.size());
						shopItemsAdapter.notifyDataSetChanged();
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// A failed page is only logged, and the entries already shown stay as they
						// are.
						Log.d(TAG, "1Error: " + error.getMessage());
					}
				}) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put(Const.Param1_KEY, Const.Param1_VALUE);
				headers.put(Const.Param2_KEY, Const.Param2_VALUE);
				return headers;
			}

		};

		AppController.getInstance().addToRequestQueue(jsonObjItemReq,
				tag_json_Itm_obj);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The sort choices are shown in a dialog that reuses the color popup layout and its list
		// view.
		case R.id.ll_sort: {
			// Sort
			final Dialog dialog = new Dialog(context,R.style.FullHeightDialog);
			dialog.setContentView(R.layout.view_product_color_popup);
			ListView lvColor = (ListView) dialog
					.findViewById(R.id.lvColorPopup_color);

			ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
					android.R.layout.simple_list_item_1, Sort_type);
			lvColor.setAdapter(adapter);

			lvColor.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int pos, long id) {
					// When the current list has no products, a choice only closes the dialog.
					// Otherwise the position maps to an order and sort pair that is stored in
					// sortUrl, and page one is reloaded with no subcategory fallback.
					if (IsCategoryHaveProduct) {
						String params = new String();
						switch (pos) {
						case 0:
							params = "order=ASC&sort=price";
							break;
						case 1:
							params = "order=DESC&sort=price";
							break;
						case 2:
							params = "order=DESC&sort=rating";
							break;
						case 3:
							params = "order=ASC&sort=rating";
							break;
						case 4:
							params = "order=ASC&sort=date_added";
							break;
						case 5:
							params = "order=DESC&sort=date_added";
							break;

						default:
							break;
						}
						sortUrl = params;
						getItems(Current_CategoryID, null);
					}
					dialog.dismiss();
				}
			});
			dialog.show();

		}
			break;
		case R.id.ll_filter: {
			
			Log.d(TAG, "StringFilterObject " + StringFilterObject);
			// Opens the filter screen only when the last first-page response carried filter data,
			// meaning the text is neither empty nor "[]". The choice comes back through
			// onActivityResult.
			if (!StringFilterObject.equals("")
					&& !StringFilterObject.equals("[]")) {
				Intent Filterintent = new Intent(
						context, FilterGroupActivity.class);
				Filterintent.putExtra("filters", StringFilterObject);
				// Started from the fragment so the result is delivered to this fragment's
				// onActivityResult.
				startActivityForResult(Filterintent, Config.REQUEST_CODE_FILTER_ACTIVITY);
			}
		}
			break;

		default:
			break;
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult called");
		Log.d(TAG, "filter Iterface Called");
		// On RESULT_OK, FiltrUrl is rebuilt from the filter IDs in AppController's SelectedFilter,
		// in group order and joined by commas: IDs 3 and 7 give filter=3,7, which becomes
		// filter=3,7 once the trailing comma is cut. Any other result for the filter request
		// clears the filter. Page one is reloaded whatever the request code.
		if (resultCode == Activity.RESULT_OK && requestCode == Config.REQUEST_CODE_FILTER_ACTIVITY) {
			// Filter Call Code here
			String strAppendUrl = "filter=";
			ArrayList<FilterGroup> fgs = AppController.getInstance().SelectedFilter;
			for (FilterGroup filterGroup : fgs) {
				for (Filter filter : filterGroup.filter) {
					strAppendUrl += filter.filter_id + ",";
				}
			}
			strAppendUrl = strAppendUrl.substring(0, strAppendUrl.length() - 1);
			FiltrUrl = strAppendUrl;
		} else if (requestCode == Config.REQUEST_CODE_FILTER_ACTIVITY) {
			Log.d(TAG, "Filter Reset");
			FiltrUrl = "";
		}
		Log.d(TAG, "filter URL" + FiltrUrl);
		getItems(Current_CategoryID, null);
	}

	/**
	 * Backs the list in product mode over items or in category mode over category_items, depending
	 * on which constructor built it. getCount turns the entry count into a row count for the
	 * current view type. Each getView call inflates a fresh row and does not reuse convertView.
	 */
	private class ShopItemsAdapter extends BaseAdapter {
		ArrayList<Item> items;
		ArrayList<Category> category_items;
		/**
		 * Entry count captured at construction and changed only through updateSize. Only the
		 * grid's last-row checks read it.
		 */
		int size;
		boolean isCategory = false;
		Typeface font;
		Typeface font_light;

		/**
		 * Product-mode constructor. Both typefaces are loaded from the app's assets each time an
		 * adapter is built.
		 */
		public ShopItemsAdapter(ArrayList<Item> items, boolean isCategory) {
			this.items = items;
			size = items.size();
			font = Typeface.createFromAsset(context.getAssets(),
					"fonts/HelveticaNeueLTPro-Roman.otf");
			font_light = Typeface.createFromAsset(context.getAssets(),
					"fonts/HelveticaNeueLTPro-Lt.otf");
		}

		/**
		 * Category-mode constructor. It sets isCategory, which switches click handling and hides
		 * the price, stock and rating views.
		 */
		public ShopItemsAdapter(ArrayList<Category> category_items) {
			isCategory = true;
			this.category_items = category_items;
			size = category_items.size();
			font = Typeface.createFromAsset(context.getAssets(),
					"fonts/HelveticaNeueLTPro-Roman.otf");
			font_light = Typeface.createFromAsset(context.getAssets(),
					"fonts/HelveticaNeueLTPro-Lt.otf");
		}

		@Override
		public boolean isEmpty() {
			return super.isEmpty();
		}

		/**
		 * Grid rows are the entry count halved and rounded up, e.g. 5 entries give 5/2+1 = 3 rows
		 * and 4 give 2. List mode uses one row per entry, and any other view type reports 0 rows.
		 */
		@Override
		public int getCount() {
			// Grid mode shows two entries per row
			return Config.VIEW_TYPE == Config.GRIDVIEW ? isCategory ? category_items.size() % 2 == 1 ? category_items
					.size() / 2 + 1
					: category_items.size() / 2
					: items.size() % 2 == 1 ? items.size() / 2 + 1
							: items.size() / 2
					: Config.VIEW_TYPE == Config.LISTVIEW ? isCategory ? category_items.size()
							: items.size()
							: 0;
		}

		/**
		 * Called by loadMore after appending, so the grid's odd-count checks see the new total.
		 */
		public void updateSize(int Size) {
			size = Size;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The first row gets 90 pixels of top padding and 10 of bottom padding, replacing the
			// inflated row's own padding.
			View v = null;
			if (Config.VIEW_TYPE == Config.GRIDVIEW) {
				v = getGridView(position, convertView, parent);
				if (position == 0)
					v.setPadding(0, 90, 0, 10);
			} else if (Config.VIEW_TYPE == Config.LISTVIEW) {
				v = getListView(position, convertView, parent);
				if (position == 0)
					v.setPadding(0, 90, 0, 10);
			}
			return v;
		}

		/**
		 * Grid row position covers entry position*2 in the left column and position*2+1 in the
		 * right, e.g. row 2 shows entries 4 and 5.
		 */
		private View getGridView(final int position, View convertView,
				ViewGroup v) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			String name, image_name1, image_name2, description, stock, price;
			View v1 = inflater
					.inflate(R.layout.shop_single_item_gridview, null, false);
			LinearLayout llSingleItemCol1, llSingleItemCol2;
			ImageView ivImage1, ivImage2;
			TextView tvName1, tvStock1, tvStock2, tvPrice1, tvPrice2, tvPrice1Special, tvPrice2Special, tvName2;
			RatingBar rbRate1, rbRate2;

			llSingleItemCol1 = (LinearLayout) v1
					.findViewById(R.id.llsingle_item_col1);
			ivImage1 = (ImageView) v1.findViewById(R.id.ivshop_single_image1);
			tvName1 = (TextView) v1.findViewById(R.id.tvshop_single_name1);
			tvPrice1 = (TextView) v1.findViewById(R.id.tvshop_single_price1);
			tvPrice1Special = (TextView) v1.findViewById(R.id.tvshop_single_price1_special);
			tvStock1 = (TextView) v1.findViewById(R.id.tvshop_single_stock1);
			rbRate1 = (RatingBar) v1.findViewById(R.id.rbshop_single_rate1);
			
			llSingleItemCol2 = (LinearLayout) v1
					.findViewById(R.id.llsingle_item_col2);
			ivImage2 = (ImageView) v1.findViewById(R.id.ivshop_single_image2);
			tvName2 = (TextView) v1.findViewById(R.id.tvshop_single_name2);
			tvPrice2 = (TextView) v1.findViewById(R.id.tvshop_single_price2);
			tvPrice2Special = (TextView) v1.findViewById(R.id.tvshop_single_price2_special);
			tvStock2 = (TextView) v1.findViewById(R.id.tvshop_single_stock2);
			rbRate2 = (RatingBar) v1.findViewById(R.id.rbshop_single_rate2);

			tvName1.setTypeface(font);
			tvName2.setTypeface(font);
			tvPrice1.setTypeface(font);
			tvPrice2.setTypeface(font);

			// A tap on a product opens SingleProductDrawerActivity with the item_id and item_name
			// extras. A tap on a category replaces the fragment, through the drawer's setFragment,
			// with a new ShopActivity for that subcategory and its children.
			llSingleItemCol1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (!isCategory) {
						Intent intent = new Intent(context,
								SingleProductDrawerActivity.class);
						intent.putExtra("item_id", items.get(position * 2).product_id);
						intent.putExtra("item_name", items
								.get(position * 2).name);
						startActivity(intent);
					} else {
						Fragment fragment = new ShopActivity(
								context,
								category_items.get(position * 2).category_id
										+ "",
								category_items.get(position * 2).categories,
								category_items.get(position * 2).name);
						context.setFragment(fragment,
								category_items.get(position * 2).name);
					}
				}
			});

			if (!isCategory) {
				name = items.get(position * 2).name;
				tvName1.setText(name);

				description = items.get(position * 2).description;
				stock = items.get(position * 2).special;
				tvStock1.setText(stock);

				price = items.get(position * 2).price;
				tvPrice1.setText(price);

				float Rating = items.get(position * 2).rating;
				rbRate1.setRating(Rating);

				image_name1 = items.get(position * 2).thumb_image;

				// With a special price, the regular price moves to the special view with a
				// strike-through and the main price view shows the special instead.
				String special = items.get(position * 2).special;
				if (special != null) {
					tvPrice1Special.setPaintFlags(tvPrice1Special.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
					tvPrice1Special.setVisibility(View.VISIBLE);
					tvPrice1Special.setText(price);
					tvPrice1.setText(special);
				}

			} else {
				name = category_items.get(position * 2).name;
				tvName1.setText(name);
				image_name1 = category_items.get(position * 2).thumb_image;
				// Category rows show only the name and image, so stock, price and rating are
				// hidden in both columns.
				tvStock1.setVisibility(View.GONE);
				tvStock2.setVisibility(View.GONE);
				tvPrice1.setVisibility(View.GONE);
				tvPrice2.setVisibility(View.GONE);
				rbRate1.setVisibility(View.GONE);
				rbRate2.setVisibility(View.GONE);
			}

			// Loaded asynchronously by Volley's ImageLoader, which can call onResponse with a null
			// bitmap before the download completes, hence the null check.
			if (image_name1 != null) {
				ImageLoader imageLoader = AppController.getInstance()
						.getImageLoader();
				imageLoader.get(image_name1, new ImageListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e(TAG, "Image Load Error: " + error.getMessage());
					}

					@Override
					public void onResponse(ImageContainer response,
							boolean arg1) {
						if (response.getBitmap() != null) {
							// load image into imageview
							ivImage1.setImageBitmap(response.getBitmap());
						}
					}
				});
			}

			// The right column is filled unless its index equals size, e.g. size 5 on row 2 gives
			// index 5, so the column is skipped. The comparison uses the size field, not the list
			// length.
			if ((position * 2 + 1) != size) {
				Log.d(TAG, "size :" + size);
				if (!isCategory) {

					name = items.get(position * 2 + 1).name;
					tvName2.setText(name);
					description = items.get(position * 2 + 1).description;
					stock = items.get(position * 2 + 1).special;
					tvStock2.setText(stock);

					price = items.get(position * 2 + 1).price;
					tvPrice2.setText(price);

					float Rating = items.get(position * 2 + 1).rating;
					rbRate2.setRating(Rating);

					image_name2 = items.get(position * 2 + 1).thumb_image;

					String special = items.get(position * 2 + 1).special;
					if (special != null) {
						tvPrice2Special.setPaintFlags(tvPrice2Special.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
						tvPrice2Special.setVisibility(View.VISIBLE);
						tvPrice2Special.setText(price);
						tvPrice2.setText(special);
					}

				} else {
					name = category_items.get(position * 2 + 1).name;
					tvName2.setText(name);
					image_name2 = category_items.get(position * 2 + 1).thumb_image;
				}

				if (image_name2 != null) {
					ImageLoader imageLoader = AppController.getInstance()
							.getImageLoader();
					imageLoader.get(image_name2, new ImageListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							Log.e(TAG,
									"Image Load Error: " + error.getMessage());
						}

						@Override
						public void onResponse(ImageContainer response,
								boolean arg1) {
							if (response.getBitmap() != null) {
								// load image into imageview
								ivImage2.setImageBitmap(response.getBitmap());
							}
						}
					});
				}
				// The right column gets a click listener only when it was filled. The indices
				// mirror the left column's, plus one.
				llSingleItemCol2.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if (!isCategory) {
							Intent intent = new Intent(context,
									SingleProductDrawerActivity.class);
							intent.putExtra("item_id", items.get(position * 2 + 1).product_id);
							intent.putExtra("item_name", items
									.get(position * 2 + 1).name);
							startActivity(intent);
						} else {
							Fragment fragment = new ShopActivity(
									context,
									category_items.get(position * 2 + 1).category_id
											+ "",
									category_items.get(position * 2 + 1).categories,
									category_items.get(position * 2 + 1).name);
							context.setFragment(fragment,
									category_items.get(position * 2 + 1).name);

						}
					}
				});
			}

			// Odd count: the last row has no second entry
			if (position == size / 2) {
				// Made INVISIBLE rather than GONE, so the empty column keeps its space in the row,
				// e.g. size 5 hides it on row 5/2 = 2.
				if (size % 2 == 1) {
					llSingleItemCol2.setVisibility(View.INVISIBLE);
				}
			}

			return v1;
		}

		/**
		 * One entry per row, at index position. Click, special-price and image handling match the
		 * grid's left column.
		 */
		private View getListView(final int position, View convertView,
				ViewGroup v) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			String name, image_name1, description, stock, price;
			View v1 = inflater.inflate(R.layout.shop_single_item_listview,
					null, false);
			LinearLayout llSingleItemCol1;
			ImageView ivImage1;
			TextView tvName1, tvStock1, tvPrice1, tvPrice1Special;
			RatingBar rbRate1;

			llSingleItemCol1 = (LinearLayout) v1
					.findViewById(R.id.llsingle_item_col1);
			ivImage1 = (ImageView) v1.findViewById(R.id.ivshop_single_image1);
			tvName1 = (TextView) v1.findViewById(R.id.tvshop_single_name1);
			tvPrice1 = (TextView) v1.findViewById(R.id.tvshop_single_price1);
			tvPrice1Special = (TextView) v1.findViewById(R.id.tvshop_single_price1_special);
			tvStock1 = (TextView) v1.findViewById(R.id.tvshop_single_stock1);
			rbRate1 = (RatingBar) v1.findViewById(R.id.rbshop_single_rate1);

			tvName1.setTypeface(font);
			tvPrice1.setTypeface(font);

			llSingleItemCol1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (!isCategory) {
						Intent intent = new Intent(context,
								SingleProductDrawerActivity.class);
						intent.putExtra("item_id", items.get(position).product_id);
						intent.putExtra("item_name", items.get(position).name);
						startActivity(intent);
					} else {
						Fragment fragment = new ShopActivity(
								context,
								category_items.get(position).category_id + "",
								category_items.get(position).categories,
								category_items.get(position).name);
						context.setFragment(fragment,
								category_items.get(position).name);
					}
				}
			});

			if (!isCategory) {
				name = items.get(position).name;
				tvName1.setText(name);

				description = items.get(position).description;
				stock = items.get(position).special;
				tvStock1.setText(stock);

				price = items.get(position).price;
				tvPrice1.setText(price);

				float Rating = items.get(position).rating;
				rbRate1.setRating(Rating);

				image_name1 = items.get(position).thumb_image;

				String special = items.get(position).special;
				if (special != null) {
					tvPrice1Special.setPaintFlags(tvPrice1Special.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
					tvPrice1Special.setVisibility(View.VISIBLE);
					tvPrice1Special.setText(price);
					tvPrice1.setText(special);
				}

			} else {
				name = category_items.get(position).name;
				tvName1.setText(name);
				image_name1 = category_items.get(position).thumb_image;
				// Category rows hide stock, price and rating, leaving the name and image.
				tvStock1.setVisibility(View.GONE);
				tvPrice1.setVisibility(View.GONE);
				rbRate1.setVisibility(View.GONE);
			}
			if (image_name1 != null) {
				ImageLoader imageLoader = AppController.getInstance()
						.getImageLoader();
				imageLoader.get(image_name1, new ImageListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e(TAG, "Image Load Error: " + error.getMessage());
					}

					@Override
					public void onResponse(ImageContainer response,
							boolean arg1) {
						if (response.getBitmap() != null) {
							// load image into imageview
							ivImage1.setImageBitmap(response.getBitmap());
						}
					}
				});
			}
			return v1;
		}// end of getlistview..

	}

}
