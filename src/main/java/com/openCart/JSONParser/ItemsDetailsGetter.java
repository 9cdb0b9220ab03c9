/*
 * Extracts the "product" object from a parsed product response and binds it to ItemDetails with
 * Jackson.
 */
package com.openCart.JSONParser;

import android.util.Log;

import com.openCart.model.ItemDetails;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONObject;

public class ItemsDetailsGetter {
	private String TAG = "ItemsDetailsGetter";

	public ItemsDetailsGetter() {
	}

	public ItemDetails getItems(JSONObject jsonObject) {
		ItemDetails objItemDetail = null;
		try {

			JSONObject jobject = jsonObject.getJSONObject("product");
			ObjectMapper mapper = new ObjectMapper();
			Log.d(TAG, "load");

			objItemDetail = new ItemDetails();
			objItemDetail = mapper.readValue(jobject.toString(),
					ItemDetails.class);
			// Logs the bound object's toString. Any failure above or here is logged and returns
			// null.
			Log.d("data", objItemDetail.toString());

		} catch (Exception ex) {
			Log.d(TAG, "Error" + ex.toString());
			objItemDetail = null;
		}

		return objItemDetail;
	}
}
