/*
 * Parses a response string and binds its top-level "categories" array into a list of Category
 * objects with Jackson.
 */
package com.openCart.JSONParser;

import android.content.Context;
import android.util.Log;

import com.openCart.model.Category;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryGetter {
	Context context;
	private String TAG = "CategoryGetter";

	public CategoryGetter(Context context) {
		this.context = context;
	}

	public ArrayList<Category> getCategories(String strJson) {
		ArrayList<Category> objcategory = null;
		try {

			JSONObject jsonObject = new JSONObject(strJson);
			JSONArray jarry = jsonObject.getJSONArray("categories");
			ObjectMapper mapper = new ObjectMapper();

			Log.d(TAG, "load");

			objcategory = new ArrayList<Category>();
			// An empty JSON array gives an empty list. A missing "categories" key, a non-array
			// value, malformed text or an element that cannot be bound to Category is logged and
			// returns null.
			objcategory = mapper.readValue(jarry.toString(), mapper
					.getTypeFactory().constructCollectionType(List.class,
							Category.class));

		} catch (Exception ex) {
			Log.d(TAG, "Error" + ex.toString());
			objcategory = null;
		}

		return objcategory;
	}

}
