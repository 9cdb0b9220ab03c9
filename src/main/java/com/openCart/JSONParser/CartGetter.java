/*
 * Binds server JSON to a Cart with Jackson, either from a child object under a named key or from a
 * whole response string. Any failure is logged and returns null instead of throwing.
 */
package com.openCart.JSONParser;

import android.util.Log;

import com.openCart.model.Cart;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONObject;

public class CartGetter {
	private String TAG = "CartItemGetter";

	public Cart getCartItems(JSONObject jsonObject, String operation) {
		Cart objCart = null;
		try {
			 // The parameter is replaced by its child, so operation must name a JSON object key. A
			 // missing key or a non-object value throws here, and the method returns null.
			 jsonObject =jsonObject.getJSONObject(operation);
			 objCart = new Cart();
			ObjectMapper mapper = new ObjectMapper();
			Log.d(TAG, "load1");
			objCart = mapper.readValue(jsonObject.toString(), Cart.class);
			
		} catch (Exception ex) {
			Log.d(TAG, "Error" + ex.toString());
			objCart = null;
		}

		return objCart;
	}
	public Cart getCartItems(String strResponse) {
		Cart objCart = null;
		try {
			 JSONObject jsonObject = new JSONObject(strResponse);
			 objCart = new Cart();
			ObjectMapper mapper = new ObjectMapper();
			Log.d(TAG, "load");
			objCart = mapper.readValue(jsonObject.toString(), Cart.class);
			
		} catch (Exception ex) {
			Log.d(TAG, "Error" + ex.toString());
			objCart = null;
		}

		return objCart;
	}
}
