/*
 * Shows one product inside a fragment container, with a right-side drawer that lists the shopper's
 * cart and lets them apply coupon or voucher codes, change quantities, remove items and start
 * checkout. onCreate wires the views through init, sizes the drawer and opens the product fragment
 * on a back stack; when that stack empties, the activity closes. Cart data arrives from a GET
 * request, a login result or a CartOperation listener. Each of these paths stores the parsed Cart
 * in the shared cart field and calls UpdateCart, which rebuilds the list adapter, records the item
 * count in AppController and refreshes the cart icon. When AppController's status is 1, the drawer
 * stays locked closed and the cart menu item is hidden.
 */
package com.openCart;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.openCart.JSONParser.CartGetter;
import com.openCart.JSONParser.ErrorParser;
import com.openCart.checkout.CheckOutActivity;
import com.openCart.config.Config;
import com.openCart.interfaces.ICartOperation;
import com.openCart.model.AppSettings;
import com.openCart.model.Cart;
import com.openCart.model.CartItems;
import com.openCart.model.CartOperation;
import com.openCart.model.Option;
import com.openCart.model.Total;
import com.openCart.model.UserOperation;
import com.openCart.volley.AppController;
import com.openCart.volley.Const;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SingleProductDrawerActivity extends ActionBarActivity implements View.OnClickListener {

	private DrawerLayout mDrawerLayout;					// this is the main drawer view 
	/**
	 * The same manager is read by the back-stack listener set in onCreate and by
	 * finishCurrentFragment.
	 */
	private FragmentManager fragmentManager = getSupportFragmentManager();
	private FrameLayout flLayout;						// this is the layout of navigation drawer

	// variables of cart layout
	private ListView cartList;
	private TextView empty;
	private ProgressDialog pDialog;
	private ErrorParser errrorParser;
	private LinearLayout LlayoutMainCoupon;
	private RelativeLayout RlayoutCart;
	private RelativeLayout RlayoutCoupon;
	private View Borderview;
	private EditText edtCupon;
	private EditText edtVoucher;
	
	/**
	 * Product id taken from the launching intent; it falls back to 0 when the extra is absent, and
	 * it is reused when opening the comment fragment.
	 */
	private int ITEM_ID=0;
	private CartItemsAdapter adapter;
	/**
	 * Static, so the last title set is shared by every instance of this activity.
	 */
	private static String ITEM_NAME="";
	/**
	 * Set by onCreateOptionsMenu and null before it runs; setMenu skips the icon update while it
	 * is null.
	 */
	private Menu menu;
	static String TAG=SingleProductDrawerActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The screen builds its fragment again below, so none is restored from the saved state:
		// the fragments take constructor arguments and cannot be re-created by the system.
		super.onCreate(null);
		setContentView(R.layout.main_navigation_to_single_product_activity);
		
		// init must come first, because SelectCart and the drawer sizing below use cartList,
		// LlayoutMainCoupon and flLayout, which init assigns.
		init();
		SelectCart();

		ITEM_ID = getIntent().getIntExtra("item_id", 0);
		ITEM_NAME = getIntent().getStringExtra("item_name");

		setTitle(ITEM_NAME);

		// ---- layout for side bar
		int width;
		// The drawer spans the screen width less 50 pixels, so on a screen 1080 pixels wide it is
		// 1030 pixels.
		width = (getResources().getDisplayMetrics().widthPixels - 50);

		DrawerLayout.LayoutParams params = (android.support.v4.widget.DrawerLayout.LayoutParams) flLayout
				.getLayoutParams();
		params.width = width;

		// mDrawerLayout must be assigned before setFragment below, because setFragment closes the
		// drawer through it.
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		flLayout.setLayoutParams(params);

		Button bCheckOut = (Button) findViewById(R.id.bCartSideBar_checkout);
		bCheckOut.setOnClickListener(this);

		// The first fragment also goes on the back stack, so pressing back pops it, the stack
		// count drops to 0 and the listener below finishes the activity.
		setFragment(new SingleProductActivity(this, ITEM_ID));
		
		fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			
			@Override
			public void onBackStackChanged() {
				if (fragmentManager.getBackStackEntryCount() == 0) 
					finish();
			}
		});
		
		// Status 1 turns the cart off: the drawer cannot be opened and no cart is fetched. Any
		// other value loads the cart now.
		if (AppController.getInstance().status == 1)
		{
			mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		} else 
		{
			getCart();
		}

	}

	/**
	 * Replaces whatever is in frame_container and records the change on the back stack, so back
	 * returns to the previous fragment. The cart drawer is closed so the new fragment is visible.
	 */
	public void setFragment(Fragment fragment) {

		if (fragment != null) {
			Log.d(TAG, "here");
			FragmentManager fragmentManager = getSupportFragmentManager();
			fragmentManager.beginTransaction()
					.replace(R.id.frame_container, fragment).addToBackStack(null).commit();
	
			mDrawerLayout.closeDrawer(flLayout);
		} else {
			Log.e("MainActivity", "Error in creating fragment");
		}

	}
	
	/**
	 * Popping the last entry makes the back-stack listener finish the activity.
	 */
	public void finishCurrentFragment()
	{
		fragmentManager.popBackStack();
	}

	private void init() {

		// Looks up the platform's action bar title view by resource name so its text colour can be
		// changed.
		int titleId = getResources().getIdentifier("action_bar_title", "id",
				"android");
		TextView titleTextView = (TextView) findViewById(titleId);
		titleTextView.setTextColor(Color.parseColor("#4E6A9F"));

		getActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor("#ffffff")));

		// One shared non-cancelable progress dialog; applyCode shows it and both of its response
		// callbacks hide it.
		pDialog = new ProgressDialog(this);
		pDialog.setMessage(getResources().getString(R.string.loading));
		pDialog.setCancelable(false);

		errrorParser = new ErrorParser(this);
		
		cartList = (ListView) findViewById(R.id.lvMainNav_lvCart);
		empty = (TextView) findViewById(R.id.empty);
		LlayoutMainCoupon = (LinearLayout) findViewById(R.id.layout_coupon);
		flLayout = (FrameLayout) findViewById(R.id.flCartSide_layout);
		RlayoutCart = (RelativeLayout) findViewById(R.id.ll_cart);
		RlayoutCoupon = (RelativeLayout) findViewById(R.id.ll_coupon);

		edtCupon = (EditText) findViewById(R.id.edt_cupon_code);
		edtVoucher = (EditText) findViewById(R.id.edt_voucher_code);

		RlayoutCart.setOnClickListener(this);
		RlayoutCoupon.setOnClickListener(this);
		findViewById(R.id.btn_apply_coupon).setOnClickListener(this);
		findViewById(R.id.btn_apply_voucher).setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_cart:
			SelectCart();
			break;

		case R.id.ll_coupon:
			SelectCoupon();
			break;

		case R.id.bCartSideBar_checkout:
		
			// A non-null error_warning blocks checkout and is shown as is. A null cart passes this
			// test but fails the next one, so the shopper sees the empty-cart message.
			if (cart == null || cart.error_warning == null) {
				if (cart != null && cart.products != null) {
					// When guest checkout is off and nobody is logged in, Login is started for a
					// result; onActivityResult then reloads the cart from the returned extra.
					if (!AppSettings.guest_checkout_allowed
							&& !AppController.getInstance().isLogin) {
						startActivityForResult(new Intent(this, Login.class),
								Config.REQUEST_CODE_LOGIN_ACTIVITY);
					} else {
						Intent CheckoutIntent = new Intent(this,
								CheckOutActivity.class);
						// Checkout receives the cart's shipping_status so it can decide on its
						// shipping steps.
						CheckoutIntent.putExtra("shipping_status", cart.shipping_status);
						Log.d(TAG, "shipping_status : "+cart.shipping_status);
						startActivity(CheckoutIntent);
					}
				} else {
					errrorParser
							.showTextError("There are no products in the cart, no stock for 1 or more product(s) or the minimum quantity requirement of a product is not met.");
				}
			} else {
				errrorParser.showTextError(cart.error_warning);
			}
			break;
		case R.id.btn_apply_coupon: {
			String couponCode  = edtCupon.getText().toString();
			// Only the empty string is refused, so a code made only of spaces is sent as typed;
			// the same holds for vouchers below.
			if (!couponCode.equals("")) {
				applyCode("coupon", couponCode);
		
		} else {
				errrorParser.showTextError("Warning: Please enter a coupon code!");
		}
		}
			break;
		case R.id.btn_apply_voucher: 
		{
			String voucherCode  = edtVoucher.getText().toString();
		if (!voucherCode.equals("")) {
			applyCode("voucher", voucherCode);
		} else {
			errrorParser.showTextError("Warning: Please enter a voucher code!");
		}

		}
		break;

		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case Config.REQUEST_CODE_LOGIN_ACTIVITY:
				Log.d(TAG, "here");
				try {
					// Login hands back the cart as a string extra, which is parsed with the
					// one-argument getCartItems instead of a JSONObject and key.
					cart = new CartGetter().getCartItems(data
							.getStringExtra("strCart"));
					UpdateCart();

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * The current cart, replaced wholesale by every response path; the adapter, the checkout
	 * button and the item click handlers all read it.
	 */
	Cart cart;

	// - start of cart coding

	private void SelectCart() {
		// The selected tab gets a 9-pixel border and the other tab 3 pixels; SelectCoupon swaps
		// the two heights.
		Borderview = findViewById(R.id.cart_border);
		Borderview.setLayoutParams(new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 9));

		Borderview = findViewById(R.id.coupon_border);
		Borderview.setLayoutParams(new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 3));
		cartList.setVisibility(View.VISIBLE);
		LlayoutMainCoupon.setVisibility(View.GONE);
	}

	private void SelectCoupon() {
		Log.d(TAG, "coupon Border");

		Borderview = findViewById(R.id.cart_border);
		Borderview.setLayoutParams(new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 3));

		Borderview = findViewById(R.id.coupon_border);
		Borderview.setLayoutParams(new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 9));
		cartList.setVisibility(View.GONE);
		LlayoutMainCoupon.setVisibility(View.VISIBLE);

	}

	/**
	 * POSTs the code to the endpoint named by type, with type also as the form field name. For
	 * example, type "coupon" sends coupon=<code> to the URL ending in /cart/coupon. On success the
	 * cart is fetched again, so the new totals show and both input fields are cleared.
	 */
	private void applyCode(final String type, final String value) {

		pDialog.show();
		String urlJsonObj = "https://shop.example/demo/opencart/app/api/v1/cart/" + type;
		StringRequest jsonObjCatReq = new StringRequest(Request.Method.POST,
				urlJsonObj, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						pDialog.hide();

						Toast.makeText(
								SingleProductDrawerActivity.this,
								" Success: Your " + type
										+ " discount has been applied! ", Toast.LENGTH_SHORT)
								.show();

						CartOperation cart_operation = new CartOperation(
								SingleProductDrawerActivity.this);
						cart_operation.getCart();
						cart_operation
								.setCartListener(new ICartOperation() {

									@Override
									public void onCartChanged(
											String strCart) {
										try {
											cart = new CartGetter()
													.getCartItems(
															new JSONObject(
																	strCart),
															"cart");
											UpdateCart();
											edtCupon.setText("");
											edtVoucher.setText("");
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						pDialog.hide();
						// On failure the entered code stays in its field, so it can be corrected
						// and retried.
						errrorParser.ShowError(error);
					}
				}) {
			@Override
			public Map<String, String> getHeaders()
					throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				// The same two constant header pairs are sent with every cart request in this
				// activity.
				params.put(Const.Param1_KEY, Const.Param1_VALUE);
				params.put(Const.Param2_KEY, Const.Param2_VALUE);
				return params;
			}

			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put(type, value);
				return params;
			}
		};
		// The second argument is the request's tag string.
		AppController.getInstance().addToRequestQueue(jsonObjCatReq,
				"cupon");

	}

	/**
	 * Fetches the whole cart and hands it to UpdateCart. A response that is not valid JSON is only
	 * logged, and the previously shown cart stays.
	 */
	public void getCart() {
		String urlJsonObj = "https://shop.example/demo/opencart/app/api/v1/cart/" + "cart";
		StringRequest jsonObjCatReq = new StringRequest(Request.Method.GET,
				urlJsonObj, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d(TAG, "Response Cart ::" + response);
						try {
							cart = new CartGetter().getCartItems(
									new JSONObject(response), "cart");
							UpdateCart();
						} catch (JSONException e) {
							Log.d(TAG, e.toString());
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						errrorParser.ShowError(error);
					}
				}) {
			@Override
			public Map<String, String> getHeaders()
					throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put(Const.Param1_KEY, Const.Param1_VALUE);
				params.put(Const.Param2_KEY, Const.Param2_VALUE);
				return params;
			}

			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				return params;
			}
		};
		AppController.getInstance().addToRequestQueue(jsonObjCatReq,
				"catrItems");
	}

	/**
	 * A cart with no product list is shown as empty with a count of 0. The count is written to
	 * AppController so that the static setMenu, and other screens, can read it. The drawer always
	 * switches back to the cart tab afterwards.
	 */
	public void UpdateCart() {
		
		int size;
		if (cart.products != null) {
			size = cart.products.size();
			AppController.getInstance().cartItem = size;
			adapter = new CartItemsAdapter(this);

			cartList.setAdapter(adapter);

			cartList
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(
								AdapterView<?> parent, View view,
								int pos, long id) {
							// Rows at or past size are the header and the totals, so a tap on them
							// opens nothing; a product row opens that product in a new fragment.
							if (pos < size) {
								setFragment(new SingleProductActivity(
										SingleProductDrawerActivity.this, Integer
												.parseInt(cart.products
														.get(pos).product_id)));
							}
						}
					});
		} else {
			size=0;
			AppController.getInstance().cartItem = size;
			cartList.setEmptyView(empty);
			cartList.setAdapter(null);
		}
		setMenu(menu);
		SelectCart();
	}

	/**
	 * Picks the cart icon from the stored count. Each check runs in turn, so a count of 12 first
	 * sets cart5plus and then cart10plus, while 7 stays at cart5plus.
	 */
	static void setMenu(Menu menu) {
		int size = AppController.getInstance().cartItem;
		if (menu != null) {
			MenuItem cartMenuItem = menu.findItem(R.id.mnCart);
			if (size == 0) {
				cartMenuItem.setIcon(R.drawable.cart0);
			}
			if (size == 1) {
				cartMenuItem.setIcon(R.drawable.cart1);
			}
			if (size == 2) {
				cartMenuItem.setIcon(R.drawable.cart2);
			}
			if (size == 3) {
				cartMenuItem.setIcon(R.drawable.cart3);
			}
			if (size == 4) {
				cartMenuItem.setIcon(R.drawable.cart4);
			}
			if (size == 5) {
				cartMenuItem.setIcon(R.drawable.cart5);
			}
			if (size > 5) {
				cartMenuItem.setIcon(R.drawable.cart5plus);
			}
			if (size > 10) {
				cartMenuItem.setIcon(R.drawable.cart10plus);
			}
		}

	}

	// - end of cart coding

	/**
	 * Inner Class for ListView Adapter to Display Cart Items
	 * 
	 */

	public class CartItemsAdapter extends BaseAdapter {
		Context context;
		ArrayList<CartItems> cartItems;
		ArrayList<Total> cartTotal;
		Typeface font;
		Typeface font_light;

		public CartItemsAdapter(Context c) {
			this.context = c;
			// The adapter holds the product and totals lists of the cart current at construction;
			// UpdateCart builds a new adapter after every change.
			this.cartItems = cart.products;
			this.cartTotal = cart.totals;
			this.font = Typeface.createFromAsset(context.getAssets(),
					"fonts/HelveticaNeueLTPro-Roman.otf");
			this.font_light = Typeface.createFromAsset(context.getAssets(),
					"fonts/HelveticaNeueLTPro-Lt.otf");
		}

		@Override
		public int getCount() {

			// Products, then one header row, then one row per total. For example, 3 products and 2
			// totals give 6 rows: positions 0 to 2, header 3, totals 4 and 5.
			return cartItems.size() + cartTotal.size() + 1;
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View v;

			// A new row is inflated on every call and convertView is not reused.
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			int temp_pos;
			if (position < cartItems.size()) {

				v = inflater.inflate(R.layout.single_cart_item, null,
						false);

				TextView tvName = (TextView) v
						.findViewById(R.id.tvCartItem_name);
				TextView tvOptions = (TextView) v
						.findViewById(R.id.tvCartItem_Options);
				TextView tvPrice = (TextView) v
						.findViewById(R.id.tvCartItem_Price);
				TextView tvQty = (TextView) v.findViewById(R.id.tvCartItem_Qty);
				final ImageView ivThumb = (ImageView) v
						.findViewById(R.id.ivCartItem_thumbnail);

				ImageLoader imageLoader2 = AppController.getInstance()
						.getImageLoader();

				// The thumbnail loads asynchronously into the ImageView captured as final; a
				// failed load only logs and leaves the image unset.
				imageLoader2.get(cartItems.get(position).thumb_image,
						new ImageLoader.ImageListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								Log.e(TAG,
										"Image Load Error: "
												+ error.getMessage());
							}

							@Override
							public void onResponse(
									ImageLoader.ImageContainer response,
									boolean arg1) {
								if (response.getBitmap() != null) {

									ivThumb.setImageBitmap(response
											.getBitmap());

								}
							}
						});

				String strProductName = "<font color=#717171>"
						+ cartItems.get(position).name.trim() + "</font>";

				// Out-of-stock products get a red *** after the name.
				if (!cartItems.get(position).in_stock) {
					strProductName += "<font color='red'> ***</font>";
				}

				tvName.setText(Html.fromHtml(strProductName));

				String strOptions = "";
				// One line per option, written as "name : value", each ending in a newline.
				for (Option opelement : cartItems.get(position).option) {
					strOptions += opelement.name + " : " + opelement.value + "\n";
				}
				tvOptions.setText(strOptions);
				tvPrice.setText(cartItems.get(position).total);
				tvQty.setText(String.valueOf(cartItems.get(position).quantity));
				LinearLayout llQty = (LinearLayout) v
						.findViewById(R.id.llCartItem_Qty);

				llQty.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// Opens the quantity chooser for this product row; its position also
						// indexes cart.products.
						displayQtyPopUp(position);

					}
				});

				v.findViewById(R.id.img_delete).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								// The product key identifies the line to remove; the refreshed
								// cart comes back through the listener. A parse failure there is
								// ignored, and the old list stays.
								String key = cart.products.get(position).key;
								Log.d(TAG, "KEY : " + key);
								CartOperation cart_operation = new CartOperation(
										context);
								cart_operation.RemoveCart(key);
								cart_operation
										.setCartListener(new ICartOperation() {

											@Override
											public void onCartChanged(
													String strCart) {
												try {
													cart = new CartGetter()
															.getCartItems(
																	new JSONObject(
																			strCart),
																	"cart");
													UpdateCart();
												} catch (Exception e) {

												}
											}
										});
							}
						});

				

			} else if (position == cartItems.size()) {
				v = inflater.inflate(R.layout.cart_header, null, false);
			} else {
				TextView tvName;
				TextView tvValue;

				// Total rows start just after the header. In the 3-products example, position 4
				// gives 4 - 3 - 1 = 0, the first total.
				temp_pos = position - cartItems.size() - 1;

				v = inflater.inflate(R.layout.cart1, null, false);

				tvName = (TextView) v.findViewById(R.id.tv_label);
				tvValue = (TextView) v.findViewById(R.id.tv_label_value);

				tvValue.setText(cartTotal.get(temp_pos).text.trim());
				tvName.setText(cartTotal.get(temp_pos).title.trim());
			}
			return v;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_single_product, menu);
		this.menu = menu;
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		SearchView searchView = (SearchView) menu.findItem(R.id.mnSearch)
				.getActionView();
		searchView.setSearchableInfo(searchManager
				.getSearchableInfo(getComponentName()));

		// When logged in, the login item becomes Logout and the user item shows the stored user
		// name.
		if (AppController.getInstance().isLogin) {

			final MenuItem mnLogin = menu.findItem(R.id.mnLogIn1);
			mnLogin.setTitle("Logout");
			final MenuItem mnUser = menu.findItem(R.id.mnUser);
			mnUser.setTitle(AppController.getInstance().UNAME);
			mnUser.setVisible(true);

		}

		// The menu is rebuilt after invalidateOptionsMenu, so with status 0 every rebuild fetches
		// the cart again, which then refreshes the icon through the now-stored menu.
		if (AppController.getInstance().status == 0)
		{
			getCart();
		} else {
			menu.findItem(R.id.mnCart).setVisible(false);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// An open drawer is always closed first. The cart item opens the drawer only if it was
		// closed, so tapping it toggles the drawer.
		boolean drawerOpen = mDrawerLayout.isDrawerOpen(flLayout);
		if (drawerOpen) {
			mDrawerLayout.closeDrawer(Gravity.RIGHT);
		}

		if (item.getItemId() == R.id.mnCart) {
			if (!drawerOpen)
				mDrawerLayout.openDrawer(Gravity.RIGHT);
		}
		if (item.getItemId() == R.id.mnAddComment) {
			// Leaving a comment happens in a fragment on the back stack, so back returns to the
			// product.
			setFragment(new LeaveACommentActivity(this, ITEM_ID));
		}
		if (item.getItemId() == R.id.mnUser) {
			startActivity(new Intent(getBaseContext(), UserAccount.class));
		}
		if (item.getItemId() == R.id.mnPreference) {
			startActivity(new Intent(getBaseContext(), Preference.class));
		}
		if (item.getItemId() == R.id.mnAbout) {
			startActivity(new Intent(getBaseContext(), AboutActivity.class));
		}
		if (item.getItemId() == R.id.mnContactUs) {
			startActivity(new Intent(getBaseContext(), ContactUsActivity.class));
		}
		if (item.getItemId() == R.id.mnLogIn1) {
			// The same item either opens Login or logs out, depending on the current login state.
			if (!AppController.getInstance().isLogin) {
				startActivity(new Intent(getBaseContext(), Login.class));
			} else {
				UserOperation mUserOperation = new UserOperation(this);
				mUserOperation.doLogout();
			}
		}
		return true;
	}

	@Override
	protected void onRestart() {
		Log.d(TAG, "restart");
		// Rebuilding the menu on return picks up login changes made in other activities, such as
		// the Logout title and user name.
		invalidateOptionsMenu();
		super.onRestart();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem searchViewMenuItem = menu.findItem(R.id.mnSearch);
		SearchView mSearchView = (SearchView) searchViewMenuItem
				.getActionView();
		// Finds the platform SearchView's own search icon by resource name so it can be replaced
		// with the app's drawable.
		int searchImgId = getResources().getIdentifier(
				"android:id/search_button", null, null);
		ImageView v = (ImageView) mSearchView.findViewById(searchImgId);
		v.setImageResource(R.drawable.search);
		return super.onPrepareOptionsMenu(menu);
	}

	public void displayQtyPopUp(final int pos) {
		final AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);

		final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
				this, android.R.layout.select_dialog_singlechoice);
		// Offers quantities 1 to 20. The dialog's which index starts at 0, so which + 1 is the
		// quantity sent; picking the first entry sends 1.
		for (int i = 1; i <= 20; i++) {
			arrayAdapter.add(String.valueOf(i) + " "
					+ getResources().getString(R.string.items));
		}

		builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(
							DialogInterface dialog,
							final int which) {

						// pos is the cart row captured when the dialog opened, and it indexes the
						// cart current when the choice is made.
						String key = cart.products.get(pos).key;
						Log.d(TAG, "KEY : " + key);
						CartOperation cart_operation = new CartOperation(
								SingleProductDrawerActivity.this);
						cart_operation.doChangeQuantity(key,
								(which + 1));
						cart_operation
								.setCartListener(new ICartOperation() {

									@Override
									public void onCartChanged(
											String strCart) {
										try {
											cart = new CartGetter()
													.getCartItems(
															new JSONObject(
																	strCart),
															"cart");
											UpdateCart();
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});

					}
				});
		builderSingle.show();
	}

}
