/*
 * Loads the available payment methods with a GET when the screen is created, parses the JSON
 * through PaymentMethodGetter and shows them as a single-choice radio list through MethodAdapter.
 * The list and adapter are kept in fields, so the click handler can read the chosen method later.
 * Next is wired up only after a successful load. Pressing it requires the terms checkbox, then
 * POSTs the selected method's code, an agree flag and the trimmed comment. On success the screen
 * finishes with RESULT_OK.
 */
package com.openCart.checkout;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.openCart.JSONParser.ErrorParser;
import com.openCart.JSONParser.PaymentMethodGetter;
import com.openCart.R;
import com.openCart.model.PaymentMethodModel;
import com.openCart.volley.AppController;
import com.openCart.volley.Const;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentMethod extends ActionBarActivity implements View.OnClickListener {
	/**
	 * The tag is built from DeliveryMethod's simple name, so log lines from this screen carry that
	 * class's name.
	 */
	static String TAG = DeliveryMethod.class.getSimpleName();
	/**
	 * Set only by a successful GET response; onClick reads it by the adapter's selection index.
	 */
	ArrayList<PaymentMethodModel> methods;
	ListView lv_method;
	MethodAdapter adapter;
	EditText edt_comment;
	/**
	 * Held as Checkable because only isChecked is needed; the view itself is found and cast as a
	 * CheckBox.
	 */
	Checkable ck_agree;
	private ProgressDialog pDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "load");
		// Reuses the delivery-method layout; the terms row is made visible and the header text
		// replaced so the same screen serves the payment choice.
		setContentView(R.layout.delivery_method);

		pDialog = new ProgressDialog(this);
		pDialog.setMessage(getResources().getString(R.string.loading));
		// Not cancelable, so it stays up until one of the request callbacks hides or dismisses it.
		pDialog.setCancelable(false);
		findViewById(R.id.ll_term_condition).setVisibility(View.VISIBLE);
		ck_agree = (CheckBox) findViewById(R.id.check_term);

		TextView tv_header = (TextView) findViewById(R.id.tv_commentHeader);
		tv_header.setText(getResources().getString(
				R.string.select_payment_method__));

		edt_comment = (EditText) findViewById(R.id.shipping_comment);

		pDialog.show();

		StringRequest postRequest = new StringRequest(Request.Method.GET,
				"https://shop.example/opencart/app/api/v1/checkout/payment_method",

				new Response.Listener<String>() {
					@Override
					public void onResponse(final String response) {
						pDialog.hide();
						Log.d(TAG, "RESPONSE " + response);

						try {
							JSONObject jobj = new JSONObject(response);
							methods = new PaymentMethodGetter(PaymentMethod.this)
									.getPaymentMethods(jobj);
							// The ListView is looked up only once data has arrived.
							lv_method = (ListView) findViewById(R.id.listview_deliveryMethod);
							adapter = new MethodAdapter(PaymentMethod.this,
									methods);
							lv_method.setAdapter(adapter);
							// This is the only place this code registers the Next listener, so
							// onClick only runs once methods and adapter exist.
							findViewById(R.id.next).setOnClickListener(
									PaymentMethod.this);

						} catch (JSONException e) {
							// A malformed body is only printed; the dialog is already hidden and
							// the list stays empty with Next unwired.
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						new ErrorParser(PaymentMethod.this).ShowError(error);
						pDialog.hide();

					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				// The same two Const header pairs are sent on every request in these screens.
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put(Const.Param1_KEY, Const.Param1_VALUE);
				headers.put(Const.Param2_KEY, Const.Param2_VALUE);
				return headers;
			}

			@Override
			protected Map<String, String> getParams() {
				// Empty, since Volley only builds a body from getParams for POST and PUT.
				Map<String, String> params = new HashMap<String, String>();
				return params;
			}

		};
		AppController.getInstance().addToRequestQueue(postRequest,
				"PaymentMethod");

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.next) {
			// The POST is never built until the terms box is ticked.
			if (!ck_agree.isChecked()) {
				new ErrorParser(this)
						.showTextError("Warning: You must agree to the Terms & Conditions!");
			} else {
				pDialog.show();

				StringRequest postRequest = new StringRequest(
						Request.Method.POST,
						"https://shop.example/opencart/app/api/v1/checkout/payment_method",

						new Response.Listener<String>() {
							@Override
							public void onResponse(final String response) {
								pDialog.dismiss();
								Log.d(TAG, "RESPONSE " + response);
								Toast.makeText(PaymentMethod.this,
										"Successfully ..", 2000).show();

								Intent returnIntent = new Intent();
								// The caller only gets RESULT_OK; the returned intent carries no
								// extras.
								setResult(RESULT_OK, returnIntent);
								finish();

							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								pDialog.hide();
								new ErrorParser(PaymentMethod.this)
										.ShowError(error);

							}
						}) {
					@Override
					public Map<String, String> getHeaders()
							throws AuthFailureError {
						HashMap<String, String> headers = new HashMap<String, String>();
						headers.put(Const.Param1_KEY, Const.Param1_VALUE);
						headers.put(Const.Param2_KEY, Const.Param2_VALUE);
						return headers;
					}

					@Override
					protected Map<String, String> getParams() {
						Map<String, String> params = new HashMap<String, String>();
						// The code is sent by index into methods, so methods must be non-empty
						// here. For example, if the user picked the third row, getSelection gives
						// 2 and methods.get(2).code is sent; if nothing was touched, index 0 is
						// used.
						params.put("payment_method",
								methods.get(adapter.getSelection()).code);
						// Always "true", because this request is only built after the checkbox
						// check passed.
						params.put("agree", "true");
						params.put("comment", edt_comment.getText().toString()
								.trim());
						return params;
					}

				};
				AppController.getInstance().addToRequestQueue(postRequest,
						"PaymentMethod");
			}

		}

	}

	/**
	 * Single-choice adapter that keeps the chosen row as an index in selectposition instead of
	 * using the ListView's own choice mode.
	 */
	public static class MethodAdapter extends BaseAdapter {

		Context context;
		ArrayList<PaymentMethodModel> methods;
		/**
		 * Starts at 0, so the first method is preselected.
		 */
		int selectposition = 0;

		public MethodAdapter(Context context,
				ArrayList<PaymentMethodModel> methods) {
			this.context = context;
			this.methods = methods;
		}

		@Override
		public int getCount() {
			return methods.size();
		}

		public int getSelection() {
			return selectposition;
		}

		@Override
		public Object getItem(int position) {

			return null;
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A fresh row is inflated on every call and convertView is ignored, so each radio
			// button's listener is bound to its own position only.
			View v = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.single_delivery_method, null, false);
			RadioButton rbutton = (RadioButton) v.findViewById(R.id.rdo_method);
			// The checked state is set before the listener is attached, so this call never fires
			// the listener.
			rbutton.setChecked(position == selectposition);
			rbutton.setText(methods.get(position).title);

			rbutton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// Any check change on a row makes it the selection, and the redraw unchecks
					// all other rows. For example, with row 0 selected, tapping row 2 sets
					// selectposition to 2, and on redraw row 0 is unchecked because 0 != 2.
					selectposition = position;
					notifyDataSetChanged();
				}
			});

			return v;
		}

	}

}
