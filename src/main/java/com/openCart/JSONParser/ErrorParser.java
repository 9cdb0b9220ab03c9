/*
 * Shows the first server error message from a failed Volley request as a long custom toast.
 * ShowError decodes the raw response body as UTF-8, binds its "errors" array into Errors objects
 * and passes the first message to showTextError. showTextError then inflates the error toast
 * layout with the stored Context.
 */
package com.openCart.JSONParser;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.openCart.R;
import com.openCart.model.Errors;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONObject;

public class ErrorParser

{
	Context context;

	String TAG = ErrorParser.class.getSimpleName();

	public ErrorParser(Context context) {

		this.context = context;
	}

	public void ShowError(VolleyError error) {
		JSONArray jarray = null;
		ObjectMapper mapper = null;
		ArrayList<Errors> ar_list;

		try {

			// A VolleyError without a network response leaves networkResponse null. The resulting
			// exception is caught and only logged, so no toast appears.
			String errorstring = new String(error.networkResponse.data, "utf-8");
			ar_list = new ArrayList<Errors>();

			jarray = new JSONObject(errorstring).getJSONArray("errors");
			mapper = new ObjectMapper();

			Log.d(TAG, "load");

			ar_list = (ArrayList<Errors>) mapper.readValue(jarray.toString(),
					mapper.getTypeFactory().constructCollectionType(List.class,
							Errors.class));

			// An empty errors array shows nothing. When several errors arrive, only the first
			// message is displayed.
			if (ar_list.size() != 0) {
				Log.d(TAG, ar_list.get(0).message);
				showTextError(ar_list.get(0).message);
			}

		} catch (Exception ex) {
			Log.d(TAG, "Exception: " + ex.toString());
		}
	}

	/**
	 * Builds the toast by hand so the inflated toast_error_msg layout replaces the default look.
	 * The message goes into its tv_error_msg view, which that layout must contain.
	 */
	public void showTextError(String msg) {

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.toast_error_msg, null);
		Toast customtoast = new Toast(context);
		customtoast.setView(layout);
		TextView tv_msg = (TextView) layout.findViewById(R.id.tv_error_msg);
		tv_msg.setText(msg);
		customtoast.setDuration(Toast.LENGTH_LONG);
		customtoast.show();

	}
}
