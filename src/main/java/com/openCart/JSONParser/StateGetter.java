/*
 * Reads the zones of a country response, binding the "zones" array under the "country" object into
 * a list of States.
 */
package com.openCart.JSONParser;

import android.content.Context;
import android.util.Log;

import com.openCart.model.States;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONObject;

public class StateGetter {
	Context context;
	private String TAG = "StateGetter";

	public StateGetter(Context context) {
		this.context = context;
	}

	public ArrayList<States> getStates(JSONObject jobj) {
		ArrayList<States> ar_State = null;
		try {
			// Two levels are required: a "country" object containing a "zones" array. If either is
			// missing, the exception is logged and null is returned.
			JSONArray jarry = jobj.getJSONObject("country").getJSONArray(
					"zones");
			ObjectMapper mapper = new ObjectMapper();
			Log.d(TAG, "load");

			ar_State = new ArrayList<States>();
			ar_State = mapper
					.readValue(
							jarry.toString(),
							mapper.getTypeFactory().constructCollectionType(
									List.class, States.class));
			// Logs how many zones were bound, for example "0" when the country has none.
			Log.d(TAG, ar_State.size() + "");
		} catch (Exception ex) {
			Log.d(TAG, "Error" + ex.toString());
			ar_State = null;
		}

		return ar_State;

	}
}
