/*
 * Turns product listings into Item lists. getItems reads the "products" array inside a
 * caller-named section, and getSearchItems reads a top-level "products" array. For the "category"
 * section, getItems also stores the raw "filtergroups" array text in the public StringFilterObject
 * field, which callers read after the call.
 */
package com.openCart.JSONParser;

import android.content.Context;
import android.util.Log;

import com.openCart.model.Item;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONObject;

public class ItemsInitiator {
	Context context;

	private String TAG = "ItemsInitiator";
	public String StringFilterObject = "";

	public ItemsInitiator(Context context) {
		this.context = context;
	}

	public ArrayList<Item> getItems(String strJson, String operation) {
		ArrayList<Item> objItem = null;
		try {

			JSONObject jobject = new JSONObject(strJson);
			// operation names the child object holding the listing, for example "category". A
			// missing key throws and the method returns null.
			jobject = jobject.getJSONObject(operation);
			JSONArray jarry = jobject.getJSONArray("products");

			ObjectMapper mapper = new ObjectMapper();

			Log.d(TAG, "load");

			objItem = new ArrayList<Item>();
			objItem = mapper.readValue(jarry.toString(), mapper
					.getTypeFactory()
					.constructCollectionType(List.class, Item.class));

			// Only the "category" operation reads filter groups. For others, StringFilterObject
			// keeps its previous value, initially an empty string. If "filtergroups" is missing,
			// the catch sets the result to null even though the items were already bound.
			if (operation.equals("category")) {
				JSONArray jfiltergroups = jobject.getJSONArray("filtergroups");
				StringFilterObject = jfiltergroups.toString();
			}

		} catch (Exception ex) {
			Log.d(TAG, "Error" + ex.toString());
			objItem = null;
		}

		return objItem;
	}

	/**
	 * Search responses carry "products" at the top level, so no section key is needed and no
	 * filter groups are read.
	 */
	public ArrayList<Item> getSearchItems(String strJson) {
		ArrayList<Item> objItem = null;
		try {
			JSONObject jsonObject = new JSONObject(strJson);
			JSONArray jarry = jsonObject.getJSONArray("products");

			ObjectMapper mapper = new ObjectMapper();

			Log.d(TAG, "load");

			objItem = new ArrayList<Item>();
			objItem = mapper.readValue(jarry.toString(), mapper
					.getTypeFactory().constructCollectionType(List.class,
							Item.class));

		} catch (Exception ex) {
			Log.d(TAG, "Error" + ex.toString());
			objItem = null;
		}

		return objItem;
	}
}
