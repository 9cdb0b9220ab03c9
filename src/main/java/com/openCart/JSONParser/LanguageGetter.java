/*
 * Parses a response string and binds its top-level "languages" array into a list of Language
 * objects using Jackson.
 */
package com.openCart.JSONParser;

import android.content.Context;
import android.util.Log;

import com.openCart.model.Language;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONObject;

public class LanguageGetter {
	Context context;
	private String TAG = "LanguageGetter";

	public LanguageGetter(Context context) {
		this.context = context;
	}

	public ArrayList<Language> getLanguages(String strJson) {
		ArrayList<Language> objLanguage = null;
		try {

			JSONObject jsonObject = new JSONObject(strJson);
			// A missing "languages" key or non-array value throws here. That, like any later
			// binding error, is logged and returns null; an empty array returns an empty list.
			JSONArray jarry = jsonObject.getJSONArray("languages");
			ObjectMapper mapper = new ObjectMapper();
			Log.d(TAG, "load");
			objLanguage = new ArrayList<Language>();
			objLanguage = mapper
					.readValue(
							jarry.toString(),
							mapper.getTypeFactory().constructCollectionType(
									List.class, Language.class));

		} catch (Exception ex) {
			Log.d(TAG, "Error" + ex.toString());
			objLanguage = null;
		}

		return objLanguage;
	}

}
