/*
 * Sends cart requests through the shared Volley queue and hands each successful response body,
 * unparsed, to one listener. Every call shows a non-cancellable progress dialog first and
 * dismisses it on success or error, and errors go to ErrorParser instead of the listener. The
 * listener is a static field, so it is shared by all instances and must be set before any response
 * arrives. All three requests carry the same two headers from Const.
 */
package com.openCart.model;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.openCart.JSONParser.ErrorParser;
import com.openCart.interfaces.ICartOperation;
import com.openCart.volley.AppController;
import com.openCart.volley.Const;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CartOperation {

	private String TAG = CartOperation.class.getSimpleName();
	// Progress dialog
	private ProgressDialog pDialog;
	/**
	 * Static: the last setCartListener call on any instance replaces the listener for every
	 * instance.
	 */
	static ICartOperation cartListener;
	Context context;

	public ArrayList<CartItems> cartItems;
	ArrayList<Option> cartOption;
	
	

	boolean flag;

	/**
	 * Needs a Context that can show a dialog; the same context is kept for error display.
	 */
	public CartOperation(Context c) {

		pDialog = new ProgressDialog(c);
		pDialog.setMessage("Loading...");
		// The user cannot close the dialog, so every callback path has to dismiss it.
		pDialog.setCancelable(false);
		this.context = c;
	}

	public void setCartListener(ICartOperation cartListenr) {

		cartListener = cartListenr;
	}

	/**
	 * Deletes one cart line; the key is appended to the URL as a path segment, so key "41" gives a
	 * URL ending in "/cart/product/41".
	 */
	public void RemoveCart(final String key) {

		pDialog.show();
		StringRequest jsonObjCatReq = new StringRequest(Request.Method.DELETE,
				"https://store.example/opencart/app/api/v1/cart/product/"
				+ key, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {

				Log.d(TAG, "Response" + response);

				cartListener.onCartChanged(response);
				pDialog.dismiss();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

				new ErrorParser(context).ShowError(error);
				pDialog.dismiss();
			}
		}) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {

				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put(Const.Param1_KEY, Const.Param1_VALUE);
				headers.put(Const.Param2_KEY, Const.Param2_VALUE);
				return headers;
			}

			// No form fields, because the key already travels in the URL.
			@Override
			protected Map<String, String> getParams() {

				Map<String, String> params = new HashMap<String, String>();
				return params;

			}

		};

		// Shares the "quantity" tag with doChangeQuantity.
		AppController.getInstance().addToRequestQueue(jsonObjCatReq, "quantity");
	}

	/**
	 * Updates one line's quantity with a PUT whose form body maps the line key to the new count as
	 * text.
	 */
	public void doChangeQuantity(final String key, final int quantity) {

		pDialog.show();
		StringRequest jsonObjCatReq = new StringRequest(Request.Method.PUT,
				"https://store.example/opencart/app/api/v1/cart/product",
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {

						Log.d(TAG, "Response" + response);

						cartListener.onCartChanged(response);
						pDialog.dismiss();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

						new ErrorParser(context).ShowError(error);
						pDialog.dismiss();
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
				// Posting params to Update Cart url
				params.put(key, quantity + "");

				// For key "41" and quantity 2 the body holds the single field 41=2, with the
				// number turned into text by quantity + "".
				return params;

			}

		};

		AppController.getInstance().addToRequestQueue(jsonObjCatReq, "quantity");
	}

	/**
	 * Fetches the whole cart and passes the body to the listener; on error the dialog is dismissed
	 * before the error is shown.
	 */
	public void getCart() {

		pDialog.show();
		StringRequest jsonObjCatReq = new StringRequest(Request.Method.GET,
				"https://store.example/opencart/app/api/v1/cart/cart",
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {

						// Here the dialog is dismissed before the listener runs; the other two calls
						// dismiss it afterwards.
						pDialog.dismiss();
						cartListener.onCartChanged(response);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

						pDialog.dismiss();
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

		// Queued under its own tag, apart from the remove and quantity calls.
		AppController.getInstance().addToRequestQueue(jsonObjCatReq, "catrItems");
	}

	
}
