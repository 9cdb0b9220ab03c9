/*
 * Reads the "countries" array from an already parsed JSONObject and binds it with Jackson into a
 * list of Country objects.
 */
package com.openCart.JSONParser;

import android.content.Context;
import android.util.Log;

import com.openCart.model.Country;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONObject;

public class CountryGetter {
	Context context;
	private String TAG = "CountryGetter";

	public CountryGetter(Context context) {
		this.context = context;
	}

	public ArrayList<Country> getCountry(JSONObject jsonObject) {
		ArrayList<Country> objCountry = null;
		try {
			// The caller passes the response object itself. If it lacks a "countries" array, the
			// exception is logged and null is returned; an empty array yields an empty list.
			JSONArray jarry = jsonObject.getJSONArray("countries");
			ObjectMapper mapper = new ObjectMapper();
			Log.d(TAG, "load");
			objCountry = new ArrayList<Country>();
			objCountry = mapper.readValue(jarry.toString(),
					mapper.getTypeFactory().constructCollectionType(List.class,
							Country.class));

		} catch (Exception ex) {
			Log.d(TAG, "Error" + ex.toString());
			objCountry = null;
		}

		return objCountry;
	}

}
