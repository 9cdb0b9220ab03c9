/*
 * Holds one startup response string and extracts its sections on demand: the raw cart JSON, a
 * bound Cart, the wishlist products and the store settings. Each method reparses the stored
 * string, so calls are independent and can come in any order. getSetting copies values into static
 * AppSettings fields instead of returning them, so readers of AppSettings see them only after it
 * has run.
 */
package com.openCart.JSONParser;

import android.util.Log;

import com.openCart.model.AppSettings;
import com.openCart.model.Cart;
import com.openCart.model.wishlist;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONObject;

public class InitGetter {
	private String strData;
	private String TAG = "InitGetter";

	public InitGetter(String strData) {
		this.strData = strData;
	}

	/**
	 * Returns the "cart" object re-serialised as text. If the data has no such object, the
	 * exception is only printed and null is returned.
	 */
	public String getCartString() {
		String strCart = null;
		try {
			strCart = new JSONObject(strData).getJSONObject("cart").toString();

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return strCart;
	}

	public Cart getCart() {
		Cart cart = null;
		try {
			JSONObject jobj_cart = new JSONObject(strData)
					.getJSONObject("cart");

			ObjectMapper mapper = new ObjectMapper();
			Log.d(TAG, "load");
			cart = new Cart();
			cart = mapper.readValue(jobj_cart.toString(), Cart.class);

		} catch (Exception ex) {
			ex.printStackTrace();
			cart = null;
		}
		return cart;
	}

	/**
	 * The list starts empty and is returned as is on error. Callers therefore get an empty list,
	 * not null, when "wishlist" or its "products" array is missing.
	 */
	public ArrayList<wishlist> getWishlist() {
		JSONArray jarray = null;
		ObjectMapper mapper = null;
		ArrayList<wishlist> ar_list = new ArrayList<wishlist>();
		try {

			jarray = new JSONObject(strData).getJSONObject("wishlist")
					.getJSONArray("products");
			mapper = new ObjectMapper();

			Log.d(TAG, "load");

			ar_list = (ArrayList<wishlist>) mapper.readValue(jarray.toString(),
					mapper.getTypeFactory().constructCollectionType(List.class,
							wishlist.class));

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return ar_list;
	}

	public void getSetting() {
		try {

			// Fields are assigned one by one, so a missing or mistyped key stops the copy midway.
			// Earlier AppSettings fields keep the new values, and later ones keep whatever they
			// held before.
			JSONObject jobj = new JSONObject(strData).getJSONObject("settings");
			Log.d(TAG, "load");
			AppSettings.store_title = jobj.getString("store_title");
			AppSettings.store_name = jobj.getString("store_name");
			AppSettings.store_owner = jobj.getString("store_owner");
			AppSettings.store_address = jobj.getString("store_address");
			AppSettings.store_email = jobj.getString("store_email");
			AppSettings.store_telephone = jobj.getString("store_telephone");
			AppSettings.store_fax = jobj.getString("store_fax");
			AppSettings.store_logo=jobj.getString("store_logo");
			AppSettings.display_product_count=jobj.getBoolean("display_product_count");
			AppSettings.default_customer_group_id=jobj.getInt("default_customer_group_id");
			AppSettings.account_terms=jobj.getString("account_terms");
			AppSettings.checkout_terms=jobj.getString("checkout_terms");
			AppSettings.guest_checkout_allowed=jobj.getBoolean("guest_checkout_allowed");
			AppSettings.no_stock_checkout=jobj.getBoolean("no_stock_checkout");
			

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}
}
