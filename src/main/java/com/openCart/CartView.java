/*
 * Shows the shopping cart as a fragment. Each start fetches the cart from the store API,
 * CartGetter parses it into the shared cart field, and UpdateCart rebuilds the list from it. A tab
 * bar switches between the item list and a coupon/voucher panel. Applying a code, changing a
 * quantity or deleting an item each goes through CartOperation, whose listener re-parses the
 * returned cart JSON and calls UpdateCart again. Checkout opens CheckOutActivity, or Login first
 * when guest checkout is off and nobody is logged in; a successful login returns a cart string
 * that replaces the current cart.
 */
package com.openCart;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import com.openCart.volley.AppController;
import com.openCart.volley.Const;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CartView extends Fragment implements View.OnClickListener{

	private static String TAG = CartView.class.getSimpleName();
	/**
	 * Host activity from the constructor; it is the Context for dialogs, inflaters and intents,
	 * and it is called back through setTitle and setMenu.
	 */
	public NavigationDrawer context;
	/**
	 * Last parsed cart, null until the first response or login result arrives; every refresh path
	 * replaces it and then calls UpdateCart, which needs it non-null.
	 */
	private Cart cart;
	private CartItemsAdapter adapter;
	private ListView cartList;
	private ProgressDialog pDialog;
	private EditText edtCupon;
	private EditText edtVoucher;
	private View Borderview;
	private RelativeLayout RlayoutCoupon;
	private RelativeLayout RlayoutCart;
	private LinearLayout LlayoutMainCoupon;
	/**
	 * Root view inflated in onCreateView, kept so SelectCart and SelectCoupon can look up the two
	 * border views later.
	 */
	private View v;
	private TextView tvempty;
	private ErrorParser errrorParser;

	/**
	 * The activity is stored before the fragment is attached, so the title is set already at
	 * construction.
	 */
	public CartView(NavigationDrawer context) {
		this.context =context;
		context.setTitle(context.getResources().getString(R.string.app_name));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG,"onCreateView");
		// Layout and dialog are built here, so they must exist before onStart calls getCartItems.
		v = inflater.inflate(R.layout.cart_view, container, false);
		pDialog = new ProgressDialog(context);
		pDialog.setMessage(getResources().getString(R.string.loading));
		// Not cancelable, so the dialog stays up until a response or error listener dismisses it.
		pDialog.setCancelable(false);
		cartList = (ListView)v.findViewById(R.id.lvMainNav_lvCart);
		tvempty = (TextView)v.findViewById(R.id.empty);
		LlayoutMainCoupon = (LinearLayout)v.findViewById(R.id.layout_coupon);
		RlayoutCart = (RelativeLayout)v.findViewById(R.id.ll_cart);
		RlayoutCoupon = (RelativeLayout)v.findViewById(R.id.ll_coupon);
		edtCupon = (EditText)v.findViewById(R.id.edt_cupon_code);
		edtVoucher = (EditText)v.findViewById(R.id.edt_voucher_code);
		errrorParser = new ErrorParser(context);
		RlayoutCart.setOnClickListener(this);
		RlayoutCoupon.setOnClickListener(this);
		v.findViewById(R.id.btn_apply_coupon).setOnClickListener(this);
		v.findViewById(R.id.btn_apply_voucher).setOnClickListener(this);
		Button bCheckOut = (Button)v.findViewById(R.id.bCartSideBar_checkout);
		bCheckOut.setOnClickListener(this);
		return v;
	}
	
	/**
	 * Reloads the cart from the server every time the fragment starts, not only on first creation.
	 */
	@Override
	public void onStart() {
		Log.d(TAG,"onStart");
		getCartItems();
		super.onStart();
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

			// Checkout goes ahead only when the server sent no warning and the cart has products.
			// Otherwise the warning, or a fixed message, is shown. A cart not loaded (yet) counts
			// as one without products.
			if (cart == null || cart.error_warning == null) {

				if (cart != null && cart.products != null ) {
					// With guest checkout off and no login, Login opens for a result, and
					// onActivityResult then takes the cart it returns.
					if(!AppSettings.guest_checkout_allowed && !AppController.getInstance().isLogin){
						startActivityForResult(new Intent(context, Login.class), Config.REQUEST_CODE_LOGIN_ACTIVITY);
					}else{
						Intent CheckoutIntent = new Intent(context, CheckOutActivity.class);
						// The cart's shipping_status is passed to checkout as an extra.
						CheckoutIntent.putExtra("shipping_status", cart.shipping_status);
						Log.d(TAG, "shipping_status : "+cart.shipping_status);
						startActivity(CheckoutIntent);
					}
				}else {
					errrorParser.showTextError("There are no products in the cart, no stock for 1 or more product(s) or the minimum quantity requirement of a product is not met.");

				}
			}
			else {
				errrorParser.showTextError(cart.error_warning);
			}
			break;
		case R.id.btn_apply_coupon:
			String couponStr = edtCupon.getText().toString();
			// Only an empty field is refused here; any other text, including spaces, is sent to
			// the server.
			if(!couponStr.equals("")){
				applyCode("coupon",couponStr);
			}
			else{
				errrorParser.showTextError("Warning: Please enter a coupon code!");
			}
			break;
		case R.id.btn_apply_voucher:
			String voucherStr = edtVoucher.getText().toString();
			if(!voucherStr.equals("")){
				applyCode("voucher",voucherStr);
			}
			else {
				errrorParser.showTextError("Warning: Please enter a voucher code!");
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK login result is handled. Login must put the cart JSON under "strCart";
		// any exception, including a null data intent, is printed and the current cart stays.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case Config.REQUEST_CODE_LOGIN_ACTIVITY:
				Log.d(TAG,"here");
				try {
					CartGetter cartgtr = new CartGetter();
					String strCart = data.getStringExtra("strCart");
					this.cart=cartgtr.getCartItems(strCart);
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
	 * Marks the cart tab active by making its border 9 pixels tall and the coupon border 3, then
	 * shows the list and hides the coupon panel; SelectCoupon does the reverse.
	 */
	private void SelectCart() {
		Borderview = v.findViewById(R.id.cart_border);
		Borderview.setLayoutParams(new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.FILL_PARENT, 9));
		Borderview = v.findViewById(R.id.coupon_border);
		Borderview.setLayoutParams(new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.FILL_PARENT, 3));
		cartList.setVisibility(View.VISIBLE);
		LlayoutMainCoupon.setVisibility(View.GONE);
	}

	private  void SelectCoupon() { 
		Log.d(TAG, "coupon Border");
		Borderview = v.findViewById(R.id.cart_border);
		Borderview.setLayoutParams(new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.FILL_PARENT, 3));
		Borderview = v.findViewById(R.id.coupon_border);
		Borderview.setLayoutParams(new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.FILL_PARENT, 9));
		cartList.setVisibility(View.GONE);
		LlayoutMainCoupon.setVisibility(View.VISIBLE);
	}

	/**
	 * type is both the last path segment of the endpoint and the POST field name, so
	 * applyCode("coupon", "X") posts coupon=X to the coupon endpoint.
	 */
	private void applyCode(final String type,final String value) {
		pDialog.show();
		final StringRequest jsonObjCatReq = new StringRequest(Request.Method.POST,
				"https://api.example/demo/opencart/app/api/v1/cart/"+type, new Response.Listener<String>() {
			@Override
			public void onResponse(final String response) {
				pDialog.dismiss();
				Toast.makeText(context, " Success: Your "+type+" discount has been applied! ", 2000).show();
				// A success response only triggers a fresh read of the cart; the updated totals
				// come through the listener below.
				CartOperation cart_operation = new CartOperation(context);
				cart_operation.getCart();
				cart_operation.setCartListener(new ICartOperation() {

					@Override
					public void onCartChanged(String strCart) {
						// The new cart JSON is parsed under its "cart" key, the list is rebuilt,
						// and both code fields are cleared.
						try {
							cart = new CartGetter().getCartItems(new JSONObject(strCart),"cart");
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
				pDialog.dismiss();
				// A failed request leaves the cart and the entered code unchanged; ErrorParser
				// shows the error.
				errrorParser.ShowError(error);
			}
		}) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				// Both fixed header pairs from Const are sent with every request in this file.
				headers.put(Const.Param1_KEY, Const.Param1_VALUE);
				headers.put(Const.Param2_KEY, Const.Param2_VALUE);
				return headers;
			}

			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put(type, value);
				return params;
			}

		};
		// Queued under its own tag through the app-wide Volley queue.
		AppController.getInstance().addToRequestQueue(jsonObjCatReq,"cupon");
	}

	/**
	 * GETs the whole cart, parses its "cart" object into cart and shows it. On a network error
	 * only the dialog closes, and the previous cart and list stay.
	 */
	public void getCartItems(){
		pDialog.show();
		final StringRequest jsonObjCatReq = new StringRequest(Request.Method.GET,
				"https://api.example/demo/opencart/app/api/v1/cart/cart", new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.d(TAG,"Response Cart ::"+ response);
						try {
							// Dismissed before parsing, so a body that throws JSONException still
							// closes the dialog; the list is then left as it was.
							pDialog.dismiss();
							CartGetter cartgtr = new CartGetter();
							cart=cartgtr.getCartItems(new JSONObject(response),"cart");
							UpdateCart();
						}
						catch(JSONException e){
							Log.d(TAG,e.toString());
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						pDialog.dismiss();
						// dismiss the progress dialog
					}
				}) {

			/**
			 * Passing some request headers
			 * */
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put(Const.Param1_KEY, Const.Param1_VALUE);
				headers.put(Const.Param2_KEY, Const.Param2_VALUE);
				return headers;
			}


			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();


				return params;
			}

		};

		// Adding request to request queue
		AppController.getInstance().addToRequestQueue(jsonObjCatReq,"catrItems");
	}

	/**
	 * With products present, their count goes to AppController.cartItem and the drawer menu is
	 * refreshed, then a new adapter is built over the current cart. With products null, the count
	 * becomes 0, the empty view is set and the adapter removed. Both branches end on the cart tab.
	 */
	public void UpdateCart()
	{
		if(cart.products != null){
			final int size = cart.products.size();
			AppController.cartItem = size;
		    context.setMenu();
			adapter = new CartItemsAdapter();
			cartList.setAdapter(adapter);
			cartList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int pos, long arg3) {

					// Only product rows open the product screen; header and total rows do nothing.
					// For example, 2 products give size 2, so only positions 0 and 1 react.
					if(pos<size){
						Intent intent = new Intent(context, SingleProductDrawerActivity.class);
						// product_id is held as a string and parsed to an int for the extra.
						intent.putExtra("item_id", Integer.parseInt( cart.products.get(pos).product_id));
						intent.putExtra("item_name", cart.products.get(pos).name);
						startActivity(intent);
					}
				}
			});
		}
		else{
			AppController.cartItem = 0;
			cartList.setEmptyView(tvempty);
			context.setMenu();
			cartList.setAdapter(null);
		}
		SelectCart();
	}
	/**
	 * Offers quantities 1 to 20 as a single-choice list; the pick is sent for the product at pos
	 * in the current cart.
	 */
	public void displayQtyPopUp(final int pos){
		final AlertDialog.Builder builderSingle = new AlertDialog.Builder(context);
		final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(context,
				android.R.layout.select_dialog_singlechoice);
		for(int i=1;i<=20;i++){
			arrayAdapter.add(String.valueOf(i)+ " "+getResources().getString(R.string.items));
		}


		builderSingle.setAdapter(arrayAdapter,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The item is read from cart when the choice is made, so it follows the
						// latest refresh.
						CartItems cartItem = cart.products.get(pos);
						String key = cartItem.key;
						Log.d(TAG, "KEY : "+key);

						CartOperation cart_operation = new CartOperation(context);
						// which is the 0-based row, so which+1 is the quantity; for example, the
						// fifth row (which 4) sends 5.
						cart_operation.doChangeQuantity(key,which+1);
						cart_operation.setCartListener(new ICartOperation() {

							@Override
							public void onCartChanged(String strCart) {
								try {
									cart = new CartGetter().getCartItems(new JSONObject(strCart),"cart");
									UpdateCart();
									edtCupon.setText("");
									edtVoucher.setText("");
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					}
				});
		builderSingle.show();
	}

	/**
	 * Lists the products first, then one header row, then one row per total; for example, 2
	 * products and 3 totals give 6 rows.
	 */
	public class CartItemsAdapter extends BaseAdapter
	{

		/**
		 * Takes the cart's lists when the adapter is built; UpdateCart builds a new adapter for
		 * every new cart, so cart.totals must be non-null then.
		 */
		ArrayList<CartItems> cartItems = cart.products;
		ArrayList<Total> cartTotal = cart.totals;
		Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/HelveticaNeueLTPro-Roman.otf");
		Typeface font_light = Typeface.createFromAsset(context.getAssets(), "fonts/HelveticaNeueLTPro-Lt.otf");

		public int getCount() {
			// The +1 is the single header row between items and totals.
			return cartItems.size()+cartTotal.size()+1;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Each call inflates a new row, with the layout chosen by the band that position falls in.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			View v;
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if(position < cartItems.size()){
				v = inflater.inflate(R.layout.single_cart_item, null, false);

				TextView tvName = (TextView)v.findViewById(R.id.tvCartItem_name);
				TextView tvOptions = (TextView)v.findViewById(R.id.tvCartItem_Options);
				TextView tvPrice = (TextView)v.findViewById(R.id.tvCartItem_Price);
				TextView tvQty = (TextView)v.findViewById(R.id.tvCartItem_Qty);

				final ImageView ivThumb = (ImageView)v.findViewById(R.id.ivCartItem_thumbnail);


				ImageLoader imageLoader = AppController.getInstance().getImageLoader();
				// The thumbnail loads asynchronously through Volley's ImageLoader; a callback with
				// a null bitmap, as on a cache miss, leaves the image view unchanged.
				imageLoader.get(cartItems.get(position).thumb_image, new ImageLoader.ImageListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e(TAG, "Image Load Error: " + error.getMessage());
					}

					@Override
					public void onResponse(ImageLoader.ImageContainer response, boolean arg1) {
						if (response.getBitmap() != null) {
							ivThumb.setImageBitmap(response.getBitmap());
						}
					}
				});

				String strProductName = "<font color=#717171>" + cartItems.get(position).name.trim() + "</font>"; 

				// An item that is not in stock gets a red *** after its name.
				if(!cartItems.get(position).in_stock)
					strProductName += "<font color='red'> ***</font>";
				tvName.setText(Html.fromHtml(strProductName));

				String temp = "";
				// Each option becomes one "name : value" line.
				for(Option opelement : cartItems.get(position).option)
				{
					temp += opelement.name + " : " + opelement.value +"\n";
				}
				tvOptions.setText(temp);
				tvPrice.setText(cartItems.get(position).total);
				tvQty.setText(cartItems.get(position).quantity+"");



				LinearLayout llQty = (LinearLayout)v.findViewById(R.id.llCartItem_Qty);
				llQty.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						displayQtyPopUp(position);	
					}
				});

				((ImageView)v.findViewById(R.id.img_delete)).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The key is read from the current cart at click time and sent to the
						// server for removal.
						String key = cart.products.get(position).key;
						Log.d(TAG, "KEY : "+key);

						CartOperation cart_operation = new CartOperation(context);
						cart_operation.RemoveCart(key);
						cart_operation.setCartListener(new ICartOperation() {

							@Override
							public void onCartChanged(String strCart) {
								try {
									// If parsing throws, the cart and the list stay as they were.
									cart = new CartGetter().getCartItems(new JSONObject(strCart),"cart");
									UpdateCart();
								} catch (Exception e) {
								}
							}
						});

					}
				});
			}
			else if(position == cartItems.size()){
				v = inflater.inflate(R.layout.cart_header, null, false);
			}
			else{
				// Indexes the totals after the header row; with 2 products, position 3 gives
				// temp_pos 0, the first total.
				int temp_pos = position-cartItems.size()-1;
				v = inflater.inflate(R.layout.cart1, null, false);

				TextView tvName = (TextView)v.findViewById(R.id.tv_label);
				TextView tvValue = (TextView)v.findViewById(R.id.tv_label_value);
				tvValue.setText(cartTotal.get(temp_pos).text.trim());
				tvName.setText(cartTotal.get(temp_pos).title.trim());
			}
			return v;
		}
	}


}
