/*
 * Parses a response string and binds its top-level "currencies" array into a list of Currency
 * objects through Jackson.
 */
package com.openCart.JSONParser;

import android.content.Context;
import android.util.Log;

import com.openCart.model.Currency;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONObject;

public class CurrencyGetter {
	Context context;
	private String TAG = "CurrencyGetter";

	public CurrencyGetter(Context context) {
		this.context = context;
	}

	public ArrayList<Currency> getCurrency(String strJson) {
		ArrayList<Currency> objCurrency = null;
		try {
			JSONObject jsonObject = new JSONObject(strJson);
			// From here on, any failure is logged and makes the result null: a missing key,
			// malformed JSON or an element Jackson cannot map to Currency. An empty array gives an
			// empty list.
			JSONArray jarry = jsonObject.getJSONArray("currencies");
			ObjectMapper mapper = new ObjectMapper();
			Log.d(TAG, "load");
			objCurrency = new ArrayList<Currency>();
			objCurrency = mapper.readValue(jarry.toString(),
					mapper.getTypeFactory().constructCollectionType(List.class,
							Currency.class));

		} catch (Exception ex) {
			Log.d(TAG, "Error" + ex.toString());
			objCurrency = null;
		}

		return objCurrency;
	}

}
