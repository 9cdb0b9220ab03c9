/*
 * Loads the shipping methods with a GET on the shipping-method endpoint, flattens the quotes of
 * every method into one list and shows them through PaymentMethod's adapter, one row per quote.
 * The quote list and the adapter rows are built in the same order, so the adapter's selected index
 * picks the quote directly. The Next button gets its listener only in the load's success path,
 * after quotes and adapter exist. Next posts the choice to the same endpoint and, on success,
 * hands the chosen quote back to the caller through setResult.
 */
package com.openCart.checkout;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.openCart.JSONParser.ErrorParser;
import com.openCart.JSONParser.ShippingMethodGetter;
import com.openCart.R;
import com.openCart.model.PaymentMethodModel;
import com.openCart.model.Quotes;
import com.openCart.model.ShippingMethod;
import com.openCart.volley.AppController;
import com.openCart.volley.Const;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shipping twin of PaymentMethod: one radio per quote of every shipping method. Next posts the
 * checked quote's code and the comment, and finishes with the quote's title as "result".
 */
public class DeliveryMethod extends ActionBarActivity implements View.OnClickListener {
	static String TAG = DeliveryMethod.class.getSimpleName();
	/**
	 * Quotes of all shipping methods flattened in method order; null until the first response is
	 * parsed, and index-aligned with the adapter rows.
	 */
	ArrayList<Quotes> quotes;
	ListView lv_method;
	/**
	 * Reused from PaymentMethod; its getSelection gives the index of the checked row, which is
	 * used as an index into quotes.
	 */
	PaymentMethod.MethodAdapter adapter;
	EditText edt_comment;
	/**
	 * One dialog for both requests: shown before each is queued and hidden in both the success and
	 * the error listener; it is not cancelable, so the screen stays blocked while a request is
	 * out.
	 */
	private ProgressDialog pDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "load");
		setContentView(R.layout.delivery_method);

		pDialog = new ProgressDialog(this);
		pDialog.setMessage(getResources().getString(R.string.loading));
		pDialog.setCancelable(false);

		edt_comment = (EditText) findViewById(R.id.shipping_comment);

		pDialog.show();

		StringRequest postRequest = new StringRequest(Request.Method.GET,
				Const.URL_GET_SHIPPING_METHOD,

				new Response.Listener<String>() {
					@Override
					public void onResponse(final String response) {
						pDialog.hide();
						Log.d(TAG, "RESPONSE " + response);

						try {
							JSONObject jobj = new JSONObject(response);
							// ShippingMethodGetter turns the JSON into methods, and each method
							// carries its own list of quotes.
							ArrayList<ShippingMethod> methods = new ShippingMethodGetter(
									DeliveryMethod.this).getShippingMethods(jobj);
							quotes = new ArrayList<Quotes>();
							// Example: methods with 2 and 1 quotes give three quotes, with rows 0
							// and 1 from the first method and row 2 from the second.
							for (ShippingMethod method : methods)
								quotes.addAll(method.quote);
							lv_method = (ListView) findViewById(R.id.listview_deliveryMethod);
							// one radio per quote, in PaymentMethod's list: title and cost
							ArrayList<PaymentMethodModel> rows = new ArrayList<PaymentMethodModel>();
							for (Quotes quote : quotes) {
								PaymentMethodModel row = new PaymentMethodModel();
								// A quote titled "Flat Rate" with display cost "5.00" shows as
								// "Flat Rate - 5.00".
								row.title = quote.title + " - " + quote.display_cost;
								rows.add(row);
							}
							adapter = new PaymentMethod.MethodAdapter(DeliveryMethod.this, rows);
							lv_method.setAdapter(adapter);
							findViewById(R.id.next).setOnClickListener(
									DeliveryMethod.this);

						} catch (JSONException e) {
							// On a parse failure only the trace is printed: the dialog is already
							// hidden, no list is shown and Next gets no listener.
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						new ErrorParser(DeliveryMethod.this).ShowError(error);
						pDialog.hide();

					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put(Const.Param1_KEY, Const.Param1_VALUE);
				headers.put(Const.Param2_KEY, Const.Param2_VALUE);
				return headers;
			}

		};
		// Tagged "DeliveryMethod" on the app-wide queue.
		AppController.getInstance().addToRequestQueue(postRequest,
				"DeliveryMethod");

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.next) {
			pDialog.show();

			StringRequest postRequest = new StringRequest(Request.Method.POST,
					Const.URL_GET_SHIPPING_METHOD,

					new Response.Listener<String>() {
						@Override
						public void onResponse(final String response) {
							pDialog.hide();
							Log.d(TAG, "RESPONSE " + response);
							Toast.makeText(DeliveryMethod.this,
									"Successfully ..", Toast.LENGTH_SHORT).show();

							Intent returnIntent = new Intent();
							// The caller gets the quote's title for display, while the server is
							// sent its code in getParams.
							returnIntent.putExtra("result",
									quotes.get(adapter.getSelection()).title);
							setResult(RESULT_OK, returnIntent);
							finish();

						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							pDialog.hide();
							new ErrorParser(DeliveryMethod.this).ShowError(error);

						}
					}) {
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					HashMap<String, String> headers = new HashMap<String, String>();
					headers.put(Const.Param1_KEY, Const.Param1_VALUE);
					headers.put(Const.Param2_KEY, Const.Param2_VALUE);
					return headers;
				}

				@Override
				protected Map<String, String> getParams() {
					// The selected quote's code goes to the server, along with the comment trimmed
					// of outer spaces; an empty field is sent as an empty string.
					Map<String, String> params = new HashMap<String, String>();
					params.put("shipping_method",
							quotes.get(adapter.getSelection()).code);
					params.put("comment", edt_comment.getText().toString()
							.trim());
					return params;
				}

			};
			AppController.getInstance().addToRequestQueue(postRequest,
					"DeliveryMethod");

		}

	}

}
