/*
 * Shows one product's detail page as a Fragment. On view creation it shows a blocking progress
 * dialog and requests the product JSON by id. The success callback parses it into item, builds the
 * option rows, and fills the image pager, thumbnail strip, texts and reviews. It also wires the
 * info and comment toggles, the wishlist heart and the add-to-cart button. Option choices made in
 * popup dialogs collect in selectOption through addOptionInSelectedList; checkValidation checks
 * required options against that list before AddtoCart posts them as form fields. WishListOperation
 * posts or deletes the product on the server and mirrors the result in a locally stored id list.
 */
package com.openCart;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.openCart.JSONParser.CartGetter;
import com.openCart.JSONParser.ErrorParser;
import com.openCart.JSONParser.ItemsDetailsGetter;
import com.openCart.model.Cart;
import com.openCart.model.CartItems;
import com.openCart.model.Comment;
import com.openCart.model.ItemDetails;
import com.openCart.model.ItemImage;
import com.openCart.model.Option;
import com.openCart.model.OptionValue;
import com.openCart.model.ZoomImages;
import com.openCart.utils.TinyDB;
import com.openCart.views.HorizontalListView;
import com.openCart.volley.AppController;
import com.openCart.volley.Const;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses the host activity passed to the constructor, not getActivity(), for every dialog, adapter,
 * inflater and request callback. It also calls that activity's setFragment, cart field and
 * UpdateCart.
 */
public class SingleProductActivity extends Fragment {
	
	private static String TAG = SingleProductActivity.class.getSimpleName();
	private TextView tvName, tvBrand, tvPrice, tvStatus, tvRating, comment;
	private RatingBar rbRating;
	private ImageView ivThumbnail, ivLove;
	private Button bSimilar, bAddToCart;
	private TextView info, tvInfo;
	private View v;
	
	private Style style;
	private Crouton msg;
	/**
	 * Toggle state for the info and comment panels; at most one is true, because each click
	 * handler clears the other flag before setting its own.
	 */
	private Boolean infoVisible = false;
	private Boolean commentVisible = false;
	private LinearLayout llproinfo, llprocomment;
	private ListView lvComments;
	private ScrollView svInfo;
	/**
	 * Adapters are created per response or per popup; colorThumbsAdapter stays null when the
	 * product has no main image, which the page-change listener checks.
	 */
	private GiloAdapter mAdapter;
	private ColorItemsAdapter colorItemAdapter;
	private ColorThumbsAdapter colorThumbsAdapter;
	/**
	 * The shopper's choices, one Option entry per product_option_id, each holding its own list of
	 * chosen OptionValue. addOptionInSelectedList fills it; validation, adapter restore, popup
	 * labels and the cart request read it. The same list object is handed to CartItems.
	 */
	private ArrayList<Option> selectOption = new ArrayList<Option>();

	/**
	 * Product id used in the product and wishlist request paths, in the cart parameters and as the
	 * key checked in loveArray.
	 */
	private int id = 0;
	private ItemDetails item = new ItemDetails();
	/**
	 * Main image at index 0 followed by item.images; the pager adapter and the thumbnail adapter
	 * share this one list, so page index and thumbnail index always refer to the same image.
	 */
	private ArrayList<ItemImage> itemImages = new ArrayList<ItemImage>();
	private View LLpager;

	private TinyDB tinydb;
	/**
	 * Product ids loaded from TinyDB under "love_ids"; contains(id) decides both the heart icon
	 * and whether a heart click sends DELETE or POST.
	 */
	private ArrayList<Integer> loveArray;

	/**
	 * Queue tag for the product request only; the cart and wishlist requests use their own tags.
	 */
	private String tag_json_obj = "jobj_req";
	private SingleProductDrawerActivity context;

	private ProgressDialog pDialog;
	
	/**
	 * Stores the host activity and product id for use once the view is created; nothing is loaded
	 * until onCreateView.
	 */
	public SingleProductActivity( SingleProductDrawerActivity context, int id) {
		this.context = context;
		this.id = id;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Kept in a field because BuildOptionLayout and the popup's dismiss listener both look up
		// the lvoption container through it.
		View v = inflater.inflate(R.layout.view_product, container, false);
		this.v = v;
		// One non-cancelable dialog is reused by every request in this fragment; it is shown
		// before the product request and hidden in both of its callbacks.
		pDialog = new ProgressDialog(context);
		pDialog.setMessage(getResources().getString(R.string.loading));
		pDialog.setCancelable(false);
		showProgressDialog();
		ViewPager mPager = (ViewPager) v.findViewById(R.id.pager);
		svInfo = (ScrollView) v.findViewById(R.id.svView_product_scroll_info);
		llprocomment = (LinearLayout) v.findViewById(R.id.ll_product_comment);
		llproinfo = (LinearLayout) v.findViewById(R.id.ll_product_info);
		tvInfo = (TextView) v.findViewById(R.id.tvView_product_info);

		comment = (TextView) v.findViewById(R.id.cooment_text);
		tvRating = (TextView) v.findViewById(R.id.tvView_Rating);
		tvName = (TextView) v.findViewById(R.id.tvView_product_name);
		tvBrand = (TextView) v.findViewById(R.id.tvView_product_brand);
		tvPrice = (TextView) v.findViewById(R.id.tvView_product_price);
		tvStatus = (TextView) v.findViewById(R.id.tvView_product_status);
		rbRating = (RatingBar) v.findViewById(R.id.rbView_product_rating);
		ivThumbnail = (ImageView) v.findViewById(R.id.ivView_product_thumbnail);
		bSimilar = (Button) v.findViewById(R.id.bView_product_similar);
		bAddToCart = (Button) v.findViewById(R.id.bView_product_add_to_cart);
		LLpager = v.findViewById(R.id.ll_pager);
		// When status is 1 the cart button is relabelled and its click later sends an email
		// inquiry; when status is 0 the click adds to the cart.
		if(AppController.getInstance().status == 1){
			bAddToCart.setText("Contact Us");
		}

		// Shared crouton style for the cart and wishlist confirmations, shown for 2500 ms.
		Configuration croutonConfiguration = new Configuration.Builder()
				.setDuration(2500).build();
		style = new Style.Builder()
				.setBackgroundColorValue(Color.parseColor("#6a89ae"))
				.setGravity(Gravity.CENTER_HORIZONTAL).setPaddingInPixels(30)
				.setConfiguration(croutonConfiguration).setTextSize(16)
				.build();
		
		((ScrollView) v.findViewById(R.id.sc_main)).setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching the outer scroll view lets the comment list's and info panel's parents
				// intercept touches again, undoing what the two nested listeners below set;
				// returning false keeps normal scrolling.
				Log.v(TAG,"PARENT TOUCH");
				v.findViewById(R.id.lvView_product_comments).getParent().requestDisallowInterceptTouchEvent(false);
				v.findViewById(R.id.svView_product_scroll_info).getParent().requestDisallowInterceptTouchEvent(false);
				return false;
			}
		});

		((ListView)v.findViewById(R.id.lvView_product_comments)).setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.v(TAG,"CHILD TOUCH");				
				// Stops the parent from intercepting while the comment list is touched, so the
				// list scrolls instead of the outer page; returning false lets the list handle the
				// event itself.
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;

			}
		});

		((ScrollView) v.findViewById(R.id.svView_product_scroll_info)).setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.v(TAG, "CHILD TOUCH");				
				// Same as for the comment list: the info scroll view keeps the gesture while
				// touched.
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;

			}
		});

		
		Log.d(TAG, "Current Product ID::" + id );
		// Everything that depends on product data, including most click listeners, is set up
		// inside this success callback, so those controls stay inert until the response arrives.
		JsonObjectRequest jsonObjCatReq = new JsonObjectRequest(Method.GET,
				"https://shop.example/demo/opencart/app/api/v1/product/product/" + id, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						hideProgressDialog();						
						item = new ItemsDetailsGetter().getItems(response);

						// Must run after item is assigned, since it reads item.options and adds
						// rows into the inflated view.
						BuildOptionLayout();
						ItemImage addmainImg = new ItemImage();
						addmainImg.image = item.image;
						addmainImg.thumb_image = item.thumb_image;
						// Clearing first keeps the list at one main image plus item.images even if
						// this callback runs more than once.
						itemImages.clear();
						itemImages.add(addmainImg);
						itemImages.addAll(item.images);
						mAdapter = new GiloAdapter(itemImages);
						mPager.setAdapter(mAdapter);

						mPager.setOnPageChangeListener(new OnPageChangeListener() {
							@Override
							public void onPageSelected(int pos) {
								if (colorThumbsAdapter == null) // no strip without a main image
									return;
								// Keeps the highlighted thumbnail on the same index as the visible
								// page; the indexes match because both adapters wrap itemImages.
								colorThumbsAdapter.setSelectedItem(pos);
								colorThumbsAdapter.notifyDataSetChanged();
							}

							@Override
							public void onPageScrolled(int position,
									float positionOffset,
									int positionOffsetPixels) {
							}

							@Override
							public void onPageScrollStateChanged(int state) {
							}
						});

						bSimilar.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// Swaps this fragment in the host for the similar-products screen,
								// passing the parsed item.
								context.setFragment(new SimilarActivity(
										context,item
										 ));
							}
						});


						HorizontalListView lvColorOptions = (HorizontalListView) v
								.findViewById(R.id.lvView_product_color_options);
						// The strip is only filled when a main image exists; otherwise it is
						// hidden and colorThumbsAdapter stays null.
						if (item.image != null) {
							colorThumbsAdapter = new ColorThumbsAdapter(context,itemImages);
							colorThumbsAdapter.setSelectedItem(0);
							lvColorOptions.setAdapter(colorThumbsAdapter);

						} else {
							lvColorOptions.setVisibility(View.GONE);
						}

						// Tapping a thumbnail highlights it and moves the pager to the same index,
						// the reverse of the page-change listener above.
						lvColorOptions.setOnItemClickListener(new OnItemClickListener(){
							@Override
							public void onItemClick(AdapterView<?> parent,View view, int pos, long id) {
								colorThumbsAdapter.setSelectedItem(pos);
								colorThumbsAdapter.notifyDataSetChanged();
								mPager.setCurrentItem(pos);

							}
						});

						// Loads the small thumbnail through the shared Volley ImageLoader; on
						// error it only logs, so the view keeps its layout default.
						String image_name = item.thumb_image;
						ImageLoader imageLoader = com.openCart.volley.AppController.getInstance().getImageLoader();
						imageLoader.get(image_name, new ImageListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								Log.e(TAG,"Image Load Error: " + error.getMessage());
							}

							@Override
							public void onResponse(ImageContainer response,boolean isImmediate) {
								// Volley's ImageLoader can call back at once with a null bitmap
								// while loading, so only a real bitmap is applied.
								if (response.getBitmap() != null) {
									ivThumbnail.setImageBitmap(response.getBitmap());
								}
							}
						});

						rbRating.setRating(item.rating);
						if (item.description != null)
							tvInfo.setText(Html.fromHtml(item.description));
						// The rating appears both as stars and as text, e.g. 4.5 becomes "4.5".
						tvRating.setText(new StringBuilder().append(item.rating)
								.toString());
						tvName.setText(item.title);
						tvBrand.setText(item.model);
						tvPrice.setText(item.price);
						tvStatus.setText("Stock: " + item.stock_status);
						// With a special price the regular price moves to a struck-through
						// secondary view and tvPrice shows the special; e.g. price "$100" and
						// special "$80" show struck "$100" beside "$80".
						if (item.special != null) {

							TextView tvPriceSpecial = (TextView) v.findViewById(R.id.tvView_product_price_special);
							tvPriceSpecial.setPaintFlags(tvPriceSpecial.getPaintFlags()| Paint.STRIKE_THRU_TEXT_FLAG);
							tvPriceSpecial.setVisibility(View.VISIBLE);
							tvPriceSpecial.setText(item.price);
							tvPrice.setText(item.special);
						}

						lvComments = (ListView) v.findViewById(R.id.lvView_product_comments);
						// A null review list leaves the list without an adapter and shows the
						// comment text view; a non-null empty list gets an adapter with zero rows
						// and leaves that view as the layout sets it.
						if (item.reviews_user != null) {
							Log.d(TAG,"Adapter Not null");
							lvComments.setAdapter(new CommentsItemsAdapter(
									context, item.reviews_user));
						} else {
							Log.d(TAG,"Adapter  null");
							lvComments.setAdapter(null);
							comment.setVisibility(View.VISIBLE);
						}

						final ImageView ivInfo = (ImageView) v.findViewById(R.id.ivView_product_info);
						final ImageView ivComment = (ImageView) v.findViewById(R.id.ivView_product_comment);
						ivLove = (ImageView) v.findViewById(R.id.ivView_product_love);

						ivInfo.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {

								// The first tap shows the info panel in place of the pager and
								// hides comments; a second tap restores the pager and hides both
								// panels. The highlight colour follows the open panel.
								if (!infoVisible) {

									LLpager.setVisibility(View.GONE);

									llproinfo.setVisibility(View.VISIBLE);
									llprocomment
									.setVisibility(View.GONE);

									commentVisible = false;
									infoVisible = true;

									ivInfo.setBackgroundColor(Color.parseColor("#E9ECFA"));
									ivComment.setBackgroundColor(Color.parseColor("#ffffff"));
								} else {
									LLpager.setVisibility(View.VISIBLE);
									llproinfo.setVisibility(View.GONE);
									llprocomment.setVisibility(View.GONE);

									commentVisible = false;
									infoVisible = false;

									ivInfo.setBackgroundColor(Color.parseColor("#ffffff"));
									ivComment.setBackgroundColor(Color.parseColor("#ffffff"));
								}
							}
						});

						ivComment.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {

								// Mirrors the info toggle for the comment panel; opening one panel
								// always closes the other and clears its flag.
								if (!commentVisible) {
									LLpager.setVisibility(View.GONE);

									llprocomment.setVisibility(View.VISIBLE);
									llproinfo.setVisibility(View.GONE);
									infoVisible = false;
									commentVisible = true;
									ivInfo.setBackgroundColor(Color.parseColor("#ffffff"));
									ivComment.setBackgroundColor(Color.parseColor("#E9ECFA"));
								} else {
									LLpager.setVisibility(View.VISIBLE);

									llprocomment.setVisibility(View.GONE);
									llproinfo.setVisibility(View.GONE);
									commentVisible = false;
									infoVisible = false;
									ivInfo.setBackgroundColor(Color.parseColor("#ffffff"));
									ivComment.setBackgroundColor(Color.parseColor("#ffffff"));
								}

							}
						});

						// tinydb and loveArray are only created here, so WishListOperation, which
						// is only reachable from this heart click, always finds them set.
						tinydb = new TinyDB(context);
						loveArray = tinydb.getListInt("love_ids",context);
						Log.d(TAG, "love array size" + loveArray.size());
						for (int h = 0; h < loveArray.size(); h++) {
							Log.d(TAG, "love array " + h + " "
									+ loveArray.get(h));
						}
						if (loveArray.contains(id))
							ivLove.setImageResource(R.drawable.love_red);
						ivLove.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// A logged-out user is sent to Login; the wishlist call runs only
								// when isLogin reads true at the second check.
								if(!AppController.getInstance().isLogin){
									Intent i= new Intent(context,Login.class);
									startActivity(i);
								}
								if(AppController.getInstance().isLogin){
									// Membership in the local list decides the call: a liked
									// product is removed with DELETE, any other is added with
									// POST.
									if (loveArray.contains(id))
										WishListOperation(Method.DELETE);
									else
										WishListOperation(Method.POST);
								}
							}
						});
						bAddToCart.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								if(AppController.getInstance().status == 0){

									// Nothing is sent unless every required radio, select or
									// checkbox option has a value; the confirmation crouton is
									// shown before the request is queued.
									if (checkValidation()) {
										if (msg != null) {
											msg.cancel();
										}
										msg = Crouton.makeText(context, item.title + " has been added to your shopping cart", style);
										msg.show();
										// The cart item always has quantity 1; its option field
										// refers to selectOption itself, so the request parameters
										// use the selections present when Volley builds them.
										CartItems cartItem = new CartItems();
										cartItem.product_id = "" + id;
										cartItem.model = item.model;
										cartItem.name = item.title;
										cartItem.option = selectOption;
										cartItem.price = item.price;
										cartItem.thumb_image = item.thumb_image;
										cartItem.quantity = 1;
										AddtoCart(cartItem);
									}
								}else{
									// In inquiry mode an email chooser is opened with a fixed
									// subject and this text body instead of any cart request.
									String strContent = "Product Name: "  + "id" + "\n" + item.title + "\n" + "selectOption";

									Intent emailIntent = new Intent(Intent.ACTION_SEND);
				            		emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				            		emailIntent.setType("vnd.android.cursor.item/email");
									emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Open cart Mobile App - Product Inquiry");
									emailIntent.putExtra(Intent.EXTRA_TEXT, strContent);
									emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{ "contact@shop.example"});
									startActivity(Intent.createChooser(emailIntent, "Send mail using..."));
								}
								
							}
						});

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.d(TAG, "Error: " + error.getMessage());
						// The error is shown by ErrorParser and the dialog hidden; the page stays
						// empty and no listeners are attached.
						new ErrorParser(context).ShowError(error);
						hideProgressDialog();							
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				// The same two constant header pairs from Const are sent with every request in
				// this fragment.
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put(Const.Param1_KEY, Const.Param1_VALUE);
				headers.put(Const.Param2_KEY, Const.Param2_VALUE);
				return headers;
			}

			@Override
			protected Map<String, String> getParams() {
				// No form parameters are needed for the GET.
				Map<String, String> params = new HashMap<String, String>();
				return params;
			}
		};
		AppController.getInstance().addToRequestQueue(jsonObjCatReq,tag_json_obj);
		return v;
	}

	/**
	 * Walks item.options and, for each required radio, select or checkbox option, checks that
	 * selectOption holds at least one value for its product_option_id. It stops at the first miss,
	 * shows e.g. "Size required!" and returns false. Other option types are ignored, and a product
	 * without options passes.
	 */
	private boolean checkValidation() {
		boolean flag = true;
		Log.d("checkValidation", "selectOption size :: "+ selectOption.size());

		for (Option c : item.options) {
			
			if(c.type.matches("radio|select|checkbox"))	
				if(c.required)
					if(!checkOptionID(c.product_option_id)){
						flag = false;
						String ErrorMsg = c.name + " required!";
						new ErrorParser(context).showTextError(ErrorMsg);
						break;
					}
		}
		Log.d(TAG, "validation :: " + flag);
		return flag;
	}

	/**
	 * True only when an entry with this id has one or more values; an entry whose checkbox values
	 * were all unticked counts as missing.
	 */
	private boolean checkOptionID(int id) {
		boolean flag = false;
		for(Option c : selectOption){
			if(id == c.product_option_id){
				if(c.product_option_value.size() >= 1){
					flag = true;
					break;
				}
			}
		}
		return flag;
	}

	/**
	 * Lists the values of one option inside the popup: radio rows, checkbox rows, or plain text
	 * rows for select, whose taps are handled by the list's item click in showPopUp.
	 */
	public class ColorItemsAdapter extends BaseAdapter {
		Option options;
		/**
		 * Holds a product_option_value_id, not a list index; getView compares each value's id
		 * against it to decide which radio is checked.
		 */
		int selectedPosition = 0;
		ArrayList<OptionValue> selectedCheckbox = new ArrayList<OptionValue>();
		Typeface font;
		Typeface font_light;

		public ColorItemsAdapter(Option options) {
			this.options = options;
			font = Typeface.createFromAsset(context.getAssets(),"fonts/HelveticaNeueLTPro-Roman.otf");
			font_light = Typeface.createFromAsset(context.getAssets(),"fonts/HelveticaNeueLTPro-Lt.otf");

			// Restores earlier choices for this option: for checkbox, the stored value list is
			// referenced directly; for radio, the first stored value's id becomes the checked one.
			for (Option c : selectOption) {
				if (c.product_option_id == options.product_option_id) {
					if (options.type.equals("checkbox"))
						selectedCheckbox = c.product_option_value;
					else if (options.type.equals("radio")
							&& c.product_option_value.size() != 0)
						selectedPosition = c.product_option_value.get(0).product_option_value_id;
				}
			}

		}
		@Override
		public int getCount() {

			return options.product_option_value.size();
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// A fresh view is inflated on each call; the radio layout is inflated first and
			// replaced for checkbox and select.
			View v = inflater.inflate(R.layout.single_option_radio, null,false);

			if (options.type.equals("radio")) {
				ImageView view = (ImageView) v.findViewById(R.id.ivSingleColor_image);
				final RadioButton radio = (RadioButton) v.findViewById(R.id.rdo);
				radio.setChecked(options.product_option_value.get(position).product_option_value_id == selectedPosition);
				radio.setText(options.product_option_value.get(position).name);

				// Any change records this value's id, stores it in selectOption (replacing the old
				// radio value) and invalidates the list, so every row rebinds and only the
				// matching radio shows as checked.
				radio.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
						selectedPosition = options.product_option_value.get(position).product_option_value_id;
						addOptionInSelectedList(options, position);
						notifyDataSetInvalidated();
					}
				});

			} else if (options.type.equals("checkbox")) {
				v = inflater.inflate(R.layout.single_option_checkbox, null,false);
				ImageView view = (ImageView) v.findViewById(R.id.ivSingleColor_image);

				final CheckBox checkbox = (CheckBox) v.findViewById(R.id.chk);

				// The checked state comes from selectedCheckbox, captured when this adapter was
				// built for the popup.
				checkbox.setChecked(selectedCheckbox.contains(options.product_option_value.get(position)));
				checkbox.setText(options.product_option_value.get(position).name);
				checkbox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
						// Each change toggles this value in selectOption: it is added when absent
						// and removed when present.
						addOptionInSelectedList(options, position);
					}
				});
			} else if (options.type.equals("select")) {
				v = inflater.inflate(R.layout.single_option_text_item, null,false);

				TextView option_name = (TextView) v.findViewById(R.id.tvSingleColor_color_name);

				option_name.setText(options.product_option_value.get(position).name);

			}
			return v;
		}

	}

	/**
	 * Horizontal strip of product images; the only state is which index is highlighted, set from
	 * the pager and from taps.
	 */
	public class ColorThumbsAdapter extends BaseAdapter {

		Context context;
		ArrayList<ItemImage> imgs = new ArrayList<ItemImage>();
		private int selectedItem;

		public ColorThumbsAdapter(Context c, ArrayList<ItemImage> imgs) {
			context = c;
			this.imgs = imgs;
		}

		public void setSelectedItem(int position) {
			selectedItem = position;
		}

		@Override
		public int getCount() {

			return imgs.size();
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
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate(R.layout.single_thumbnail_color_item,null, false);
			final ImageView image = (ImageView) v.findViewById(R.id.ivSingleThumbNail_image);
			// The strip shows each entry's full image field, not its thumb_image; a null name
			// leaves the view empty.
			String image_name = imgs.get(position).image;
			Log.d(TAG, "getimage" + image_name);
			ImageLoader imageLoader = AppController.getInstance().getImageLoader();

			if (image_name != null) {
				imageLoader.get(image_name, new ImageListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e(TAG,"Image Load Error: " + error.getMessage());
					}

					@Override
					public void onResponse(ImageContainer response,boolean isImmediate) {
						if (response.getBitmap() != null) {
							image.setImageBitmap(response.getBitmap());
						}

					}
				});

			}

			// Because each call inflates a fresh view, only the selected index gets the selector
			// background and all others keep the layout default.
			if (position == selectedItem) {
				image.setBackgroundResource(R.drawable.list_selector_thumbnail);

			}
			return v;
		}

	}
	/**
	 * Shows the shared dialog and POSTs the item as form fields. On success the "cart" object of
	 * the response is parsed into a Cart, stored on the host activity, and UpdateCart is called. A
	 * JSON failure is only printed; the dialog is hidden in both callbacks.
	 */
	public void AddtoCart(final CartItems item) {
		pDialog.show();
		StringRequest jsonObjCatReq = new StringRequest(Method.POST,
				"https://shop.example/demo/opencart/app/api/v1/cart/product", new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						pDialog.hide();
						Log.d(TAG, "ADD to cart Response :: " + response);
						Toast.makeText(context,item.name + "added in cart", Toast.LENGTH_LONG).show();
						try {
							Cart c = new CartGetter().getCartItems(new JSONObject(response),"cart");
							context.cart = c;
							context.UpdateCart();
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						pDialog.hide();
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
				// For product 42 with radio option 5 set to value 12 and checkbox option 7 with
				// values 30 and 31, this sends product_id=42, quantity=1, option[5]=12,
				// option[7][0]=30, option[7][1]=31. Radio and select entries hold one value, so
				// their single key is written once.
				Map<String, String> params = new HashMap<String, String>();
				params.put("product_id", "" + item.product_id);
				params.put("quantity", "" + item.quantity);
				ArrayList<Option> cartOption = item.option;
				for (int i = 0; i < cartOption.size(); i++) {
					Log.d(TAG, "i = " + i);
					for (int j = 0; j < cartOption.get(i).product_option_value.size(); j++) {
						Log.d(TAG, "j = " + j);
						if (cartOption.get(i).type.equals("checkbox")) {
							params.put("option["+ cartOption.get(i).product_option_id + "]["+ j + "]",""+ cartOption.get(i).product_option_value.get(j).product_option_value_id);

						} else {
							params.put("option["+ cartOption.get(i).product_option_id + "]",""+ cartOption.get(i).product_option_value.get(j).product_option_value_id);
						}

					}
				}

				return params;
			}
		};
		// Tag used to cancel the request
		AppController.getInstance().addToRequestQueue(jsonObjCatReq,"LOGOUT");
	}
	
    
    /**
     * Guards against calling show on a dialog already visible; hide keeps the dialog object for
     * reuse by later requests.
     */
    private void showProgressDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }
    private void hideProgressDialog() {
        if (pDialog.isShowing())
            pDialog.hide();
    }

	// Lays out the selectable options in rows of three
	private void BuildOptionLayout() {
		// Keeps only radio, select and checkbox options and adds them to lvoption as horizontal
		// rows of up to three clickable cells, each opening showPopUp for its option.
		final ArrayList<Option> selectableOptions = new ArrayList<Option>();
		for (int p = 0; p < item.options.size(); p++) {
			if (item.options.get(p).type.matches("radio|select|checkbox"))
				selectableOptions.add(item.options.get(p));
		}
		int rowCount;
		// For 7 options: 7 % 3 = 1, so rowCount is 3 and the last row holds 1. For 6: remainder 0,
		// so rowCount is 2 with a full last row of 3. For 0: rowCount is 0 and no rows are added.
		int lastRowSize = selectableOptions.size() % 3;
		if (lastRowSize == 0) {
			rowCount = selectableOptions.size() / 3;
			lastRowSize = 3;
		} else {
			rowCount = selectableOptions.size() / 3 + 1;
		}
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.lvoption);
		for (int i = 0; i < rowCount; i++) {
			int optionsInRow;
			if (i + 1 == rowCount)
				optionsInRow = lastRowSize;
			else
				optionsInRow = 3;
			LinearLayout lv_inner = new LinearLayout(context);
			LinearLayout.LayoutParams lp_inner = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			lv_inner.setOrientation(LinearLayout.HORIZONTAL);
			lv_inner.setLayoutParams(lp_inner);
			for (int j = 0; j < optionsInRow; j++) {
				// Index into selectableOptions; e.g. the second row's third cell is 1 * 3 + 2 = 5.
				final int position = i * 3 + j;
				View divider = new View(context);
				ViewGroup.LayoutParams lpView = new ViewGroup.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT);
				divider.setBackgroundColor(getResources().getColor(R.color.vertical_divider_welcome));
				divider.setLayoutParams(lpView);

				LinearLayout row = new LinearLayout(context);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
				row.setOrientation(LinearLayout.VERTICAL);
				row.setLayoutParams(params);
				row.setGravity(Gravity.CENTER);
				// Each cell holds the visible label at child 0, the hidden name at child 1 and the
				// drop-down image at child 2; the popup's dismiss listener depends on that order.
				row.setPadding(0, 20, 0, -20);

				ViewGroup.LayoutParams lpTView = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				TextView tv_value = new TextView(context);
				tv_value.setText(selectableOptions.get(position).name);
				tv_value.setTextColor(Color.parseColor("#717171"));
				tv_value.setTextSize(18.0f);
				tv_value.setLayoutParams(lpTView);
				row.addView(tv_value);

				// hidden copy of the option name, used to find the row again
				ViewGroup.LayoutParams lpTView1 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				TextView tv_name = new TextView(context);
				tv_name.setText(selectableOptions.get(position).name);
				tv_name.setTextColor(Color.parseColor("#a3a3a3"));
				tv_name.setTextSize(14.0f);
				tv_name.setLayoutParams(lpTView1);
				tv_name.setVisibility(View.GONE);
				row.addView(tv_name);

				LinearLayout.LayoutParams lpimg = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
				lpimg.gravity = Gravity.RIGHT;
				lpimg.setMargins(0, 0, 10, 10);
				ImageView imgView = new ImageView(context);
				imgView.setImageResource(R.drawable.drop_down_indicator);
				imgView.setLayoutParams(lpimg);
				row.addView(imgView);

				// The cell is added before its divider, so cells sit at even indexes 0, 2, 4 of
				// lv_inner, which is why the dismiss scan steps by 2.
				lv_inner.addView(row);
				lv_inner.addView(divider);
				row.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						showPopUp(selectableOptions.get(position), position);
					}
				});
			}
			layout.addView(lv_inner);
		}
	}

    /**
     * Review rows for the comment list, filled from the Comment list given at construction, with a
     * fresh view per row.
     */
    public class CommentsItemsAdapter extends BaseAdapter {

        Context context;
        ArrayList<Comment> comment = new ArrayList<Comment>();
        Typeface font;
        Typeface font_light;

        public CommentsItemsAdapter(Context c, ArrayList<Comment> comment) {
            context = c;
            this.comment = comment;
            font = Typeface.createFromAsset(context.getAssets(),"fonts/HelveticaNeueLTPro-Roman.otf");
            font_light = Typeface.createFromAsset(context.getAssets(), "fonts/HelveticaNeueLTPro-Lt.otf");
        }

        @Override
        public int getCount() {
            return comment.size();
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
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.single_comment_item, null, false);

            ((TextView) v.findViewById(R.id.tvAuthorName)).setText(comment.get(position).author);
            ((TextView) v.findViewById(R.id.tvDate)).setText(comment.get(position).date_added);
            ((TextView) v.findViewById(R.id.tvCommentContent)).setText(comment.get(position).text);
            // The rating arrives as a string; a null or non-numeric value makes Float.parseFloat
            // throw.
            float rating = Float.parseFloat(comment.get(position).rating);

            ((RatingBar) v.findViewById(R.id.rbCommnetRating)).setRating(rating);
            return v;
        }

    }
    
    /**
     * Pager pages for itemImages, one image page each; tapping any page opens the zoom screen with
     * the whole list.
     */
    private class GiloAdapter extends PagerAdapter {
        ArrayList<ItemImage> images = new ArrayList<ItemImage>();

        public GiloAdapter(ArrayList<ItemImage> arrayList) {
            this.images = arrayList;
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the pager drop and recreate every page on each data
            // change.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View v, Object o) {
            // instantiateItem returns the page view itself as the key, so a plain equality check
            // identifies it.
            return v.equals(o);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }

        @Override
        public Object instantiateItem(final View pager, final int position) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.intro_single_slide, null, false);

            final ImageView image = (ImageView) v.findViewById(R.id.ivImageSlide);
            image.setScaleType(ScaleType.FIT_CENTER);
            String image_name = images.get(position).image;
            ImageLoader imageLoader = com.openCart.volley.AppController.getInstance().getImageLoader();

            if (image_name != null) {

                imageLoader.get(image_name, new ImageListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, "Image Load Error: " + error.getMessage());
                    }

                    @Override
                    public void onResponse(ImageContainer response, boolean isImmediate) {
                        if (response.getBitmap() != null) {
                            image.setImageBitmap(response.getBitmap());

                        }

                    }
                });
            }
            
            // Sends all images, not just this page's, as ZoomImages in list order under "imgs".
            image.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(context, ZoomInActivity.class);
					ArrayList<ZoomImages> temp = new ArrayList<ZoomImages>();
					for(int i=0;i<images.size();i++){
						temp.add(new ZoomImages(images.get(i).image, images.get(i).thumb_image));
					}
				    intent.putParcelableArrayListExtra("imgs",temp);
				    startActivity(intent);
				}
            });

            ((ViewPager) pager).addView(v, 0);
            return v;
        }

        @Override
        public void destroyItem(final View pager, final int position,final Object view) {
            ((ViewPager) pager).removeView((View) view);
        }

        @Override
        public void finishUpdate(View view) {
        }

        @Override
        public void restoreState(Parcelable p, ClassLoader c) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View view) {
        }

    }

    /**
     * Opens a full-height dialog with a transparent background that lists one option's values. A
     * tap on a list row records it and closes the dialog. Any dismissal, by tap or cancel,
     * rewrites the option's cell label from the current selection.
     */
    public void showPopUp(final Option options,final int pos){
		
         final Dialog   dialog = new Dialog(context,R.style.FullHeightDialog);
    	dialog.setContentView(R.layout.view_product_color_popup);
    	dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));

    	ListView lvColor = (ListView)dialog.findViewById(R.id.lvColorPopup_color);
    	// A new adapter per popup, so it restores the current selection from selectOption each
    	// time it opens.
    	colorItemAdapter = new ColorItemsAdapter(options);
    	lvColor.setAdapter(colorItemAdapter);



    	lvColor.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int pos, long id) {
				
					// This pos is the tapped value's index in the option, shadowing the cell
					// position passed to showPopUp.
					addOptionInSelectedList(options,pos);
					dialog.dismiss();
			}

    	});

    	dialog.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				
				// Scans every cell, compares its hidden name to the option name and sets the
				// visible label to the first chosen value's name, or back to the option name. E.g.
				// "Size" with "Large" chosen shows "Large"; with all checkbox values cleared it
				// shows "Size". The scan stops at the first match.
				boolean flag = false;
				LinearLayout layout = (LinearLayout) v.findViewById(R.id.lvoption);
				Log.d(TAG, "Position " + pos + " size " + layout.getChildCount());
				for (int i = 0; i < layout.getChildCount(); i++) {
					LinearLayout lv_inner = (LinearLayout) layout.getChildAt(i);
					for (int j = 0; j < lv_inner.getChildCount(); j+=2) {
						LinearLayout row = (LinearLayout) lv_inner.getChildAt(j);
						final TextView tv_value = (TextView) row.getChildAt(0);
						final String name = ((TextView) row.getChildAt(1)).getText().toString();
						Log.d(TAG, "Name " + name + " i " + i);

						if (options.name.equals(name)) {
							if(getSelectedValueName(options) != "")
								tv_value.setText(getSelectedValueName(options));
							else
								tv_value.setText(name);
							flag = true;
						}
						if (flag)
							break;
					}
					if (flag)
						break;
				}
			
			}
		});

    	dialog.setCancelable(true);
    	dialog.show();
    	Log.d("Selection Size", "" + selectOption.size());
    }
    
    /**
     * Looks up the entry with the same product_option_id. For radio or select, the values are
     * replaced by the one at position. For checkbox, that value is toggled in a new copied list,
     * so lists captured earlier, such as an adapter's selectedCheckbox, keep their old contents.
     * With no match, a new entry copying the option's fields with that single value is appended.
     */
    public void addOptionInSelectedList(Option options, int position) {
		boolean add_Flag = true;

		for (Option c : selectOption) {
			if (c.product_option_id != options.product_option_id)
				add_Flag = true;
			else {
				add_Flag = false;
				if (options.type.matches("radio|select")) {
					ArrayList<OptionValue> op_value = new ArrayList<OptionValue>();
					op_value.add(options.product_option_value.get(position));
					c.product_option_value = op_value;
				} else {
					if (!c.product_option_value.contains(options.product_option_value.get(position))) {
						ArrayList<OptionValue> op_value = new ArrayList<OptionValue>(c.product_option_value);
						op_value.add(options.product_option_value.get(position));
						c.product_option_value = op_value;
					} else {
						ArrayList<OptionValue> op_value = new ArrayList<OptionValue>(c.product_option_value);
						op_value.remove(options.product_option_value.get(position));
						c.product_option_value = op_value;
					}

				}
				break;
			}
		}
		if (add_Flag) {
			Option op = new Option();
			op.product_option_id = options.product_option_id;
			op.name = options.name;
			op.type = options.type;
			op.option_id = options.option_id;
			op.required = options.required;
			ArrayList<OptionValue> op_value = new ArrayList<OptionValue>();
			op_value.add(options.product_option_value.get(position));
			op.product_option_value = op_value;
			selectOption.add(op);
		}
		// get(0) cannot fail here, because the method either matched an existing entry or appended
		// one.
		Log.d("Selection Size", selectOption.size() + " option size " + selectOption.get(0).product_option_value.size());
	}
    /**
     * Matches by option name, not id, and returns the first chosen value's name; it returns an
     * empty string when there is no match or the entry has no values.
     */
    public String getSelectedValueName(Option options){
    	for(Option c:selectOption){
    		if (c.name.equals(options.name)) {
    			if(c.product_option_value.size() != 0)
    			return c.product_option_value.get(0).name;
    			else
    				break;
    		}
    	}
    	return "";
    }
    /**
     * Sends POST or DELETE for this product to the wishlist path. On success the heart icon,
     * loveArray and the "love_ids" entry in TinyDB are updated to match, and a crouton confirms;
     * POST also shows a toast. On error only the message and dialog change.
     */
    public void WishListOperation (final int method){
		pDialog.show();
		StringRequest jsonObjCatReq = new StringRequest(method,"https://shop.example/demo/opencart/app/api/v1/account/wishlist/"+id, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						pDialog.hide();
						if(method == Method.POST){
							ivLove.setImageResource(R.drawable.love_red);			
							loveArray.add(id);
							tinydb.putListInt("love_ids", loveArray,context);
							if(msg != null)	{
								msg.cancel();
							}
							msg = Crouton.makeText(context, item.title + " has been added to your Favorites" , style);
							msg.show();
							Toast.makeText(context, "Successfully added in wishlist", 2000).show();	
						}else if(method == Method.DELETE){
							ivLove.setImageResource(R.drawable.love);
							// Boxing id makes this remove(Object), deleting the matching value;
							// remove(int) would treat id as an index.
							loveArray.remove(new Integer(id));
							tinydb.putListInt("love_ids", loveArray,context);
							
							if(msg != null)	{
								msg.cancel();
							}
							msg = Crouton.makeText(context, item.title + " has been removed from your Favorites" , style);
							msg.show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						new ErrorParser(context).ShowError(error);
						pDialog.hide();		
					}
				}) {
			/**
			 * Passing some request headers 
			 * */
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
		// Tag used to cancel the request
		AppController.getInstance().addToRequestQueue(jsonObjCatReq,"catrItems");
	}
}
