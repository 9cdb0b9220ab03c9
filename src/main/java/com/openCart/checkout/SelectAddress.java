/*
 * Lets the user pick one of their saved addresses for billing or delivery, or open a screen to
 * enter a new one. The Config.Activity_name extra chooses the mode: "BillingAdddress" or
 * "DeliveryAddress". The mode decides which child screen opens and which endpoint and parameter
 * name the save uses. For logged-in users a GET fills AddressAdapter with Place records. Continue
 * POSTs the selected Place's fields, and on success returns that Place under "result" with
 * RESULT_OK. A new address from the child screen is passed back under the same "result" key
 * through onActivityResult.
 */
package com.openCart.checkout;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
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
import com.openCart.JSONParser.PlaceGetter;
import com.openCart.R;
import com.openCart.model.Place;
import com.openCart.volley.AppController;
import com.openCart.volley.Const;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SelectAddress extends Activity implements View.OnClickListener {
	/**
	 * Request codes used to tell which child screen returned; they only need to differ from each
	 * other.
	 */
	private static final int BillingAddressBookId = 4;
	private static final int DeliveryAddressBookId = 5;
	/**
	 * Stays null until the address GET succeeds; doSave returns early while it is null or empty.
	 */
	ArrayList<Place> place;
	String TAG = SelectAddress.class.getSimpleName(), strActivityName;
	private ProgressDialog pDialog;
	AddressAdapter adapter;
	/**
	 * Set by doSave before queueing; getParams uses it as the key whose value is "existing".
	 */
	String paramName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "load");
		setContentView(R.layout.select_address_in_checkout);
		pDialog = new ProgressDialog(this);
		pDialog.setMessage(getResources().getString(R.string.loading));
		pDialog.setCancelable(false);
		// Addresses are only loaded for logged-in users; otherwise place stays null and Continue
		// does nothing.
		if (AppController.getInstance().isLogin)
			loadAddressIFRegister();
		// Callers must supply this extra, because onClick and doSave call equals on it.
		strActivityName = getIntent().getStringExtra(com.openCart.config.Config.Activity_name);
		findViewById(R.id.btn_use_my_new_address).setOnClickListener(this);
		findViewById(R.id.btn_continue).setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Canceled child results are ignored and this screen stays open.
		if (resultCode == RESULT_OK) {

			switch (requestCode) {
			case BillingAddressBookId: {
				Intent BillingIntent = new Intent();
				// The child's result is forwarded under the same "result" key, so the caller reads
				// the address the same way whichever path produced it.
				BillingIntent.putExtra("result",
						data.getSerializableExtra("result"));
				setResult(RESULT_OK, BillingIntent);
				finish();
				Log.d(TAG, "AFTER FINISH");
				break;
			}
			case DeliveryAddressBookId: {
				Intent DeliveryIntent = new Intent();
				DeliveryIntent.putExtra("result",
						data.getSerializableExtra("result"));
				setResult(RESULT_OK, DeliveryIntent);
				finish();
				Log.d(TAG, "AFTER FINISH");
				break;
			}
			}
		}

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_use_my_new_address) {
			// The mode string must match exactly; any other value makes this button do nothing.
			if (strActivityName.equals("BillingAdddress")) {
				Intent intent = new Intent(SelectAddress.this,
						BillingAdddress.class);
				startActivityForResult(intent, BillingAddressBookId);
			} else if (strActivityName.equals("DeliveryAddress")) {
				Intent intent = new Intent(SelectAddress.this,
						DeliveryAddress.class);
				startActivityForResult(intent, DeliveryAddressBookId);
			}

		} else if (v.getId() == R.id.btn_continue)
			doSave();

	}

	private void loadAddressIFRegister() {
		pDialog.show();
		StringRequest jsonObjItemReq = new StringRequest(Request.Method.GET,
				"https://shop.example/opencart/app/api/v1/account/address",

				new Response.Listener<String>() {
					@Override
					public void onResponse(final String response) {
						pDialog.hide();
						// PlaceGetter parses the raw response string directly into the list.
						place = new PlaceGetter(SelectAddress.this)
								.getPlaces(response);
						ListView lvAddress = (ListView) findViewById(R.id.lv_address_list);
						adapter = new AddressAdapter(SelectAddress.this, place);
						lvAddress.setAdapter(adapter);

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						pDialog.hide();
						new ErrorParser(SelectAddress.this).ShowError(error);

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
				Map<String, String> params = new HashMap<String, String>();

				return params;
			}

		};
		// Queued on the app-wide request queue under the tag "Address".
		AppController.getInstance().addToRequestQueue(jsonObjItemReq, "Address");
	}

	/**
	 * Radio-list adapter that records the chosen row as an index in selectRadio; doSave reads that
	 * index into place.
	 */
	private class AddressAdapter extends BaseAdapter {

		Context context;
		ArrayList<Place> items;

		/**
		 * Defaults to 0, so if the user never taps a row, the first address is the one posted.
		 */
		int selectRadio = 0;

		public AddressAdapter(Context context, ArrayList<Place> ar_list) {
			this.context = context;
			items = ar_list;
		}

		@Override
		public int getCount() {

			return items.size();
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

			// A new row is inflated on every call, so each radio button starts unchecked and its
			// listener keeps only this position.
			View v = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.single_address_cell1, null, false);

			RadioButton rdioAddress = (RadioButton) v
					.findViewById(R.id.radio_address);

			// Only the selected row is checked; every other freshly inflated row stays unchecked.
			if (selectRadio == position) {
				Log.d(TAG, "cindition true position :: " + position);
				rdioAddress.setChecked(true);
			}
			TextView tvName, tvCompany, tvAddress1, tvAddress2, tvCity, tvZone;

			tvName = (TextView) v.findViewById(R.id.tv_Name);
			tvCompany = (TextView) v.findViewById(R.id.tv_Company);
			tvAddress1 = (TextView) v.findViewById(R.id.tv_Address1);
			tvAddress2 = (TextView) v.findViewById(R.id.tv_Address2);
			tvCity = (TextView) v.findViewById(R.id.tv_City);
			tvZone = (TextView) v.findViewById(R.id.tv_Zone);

			tvName.setText(items.get(position).firstname + " "
					+ items.get(position).lastname);

			tvCompany.setText(items.get(position).company);
			tvAddress1.setText(items.get(position).address_1);
			// An empty company hides its row; this equals call needs company to be non-null.
			if (items.get(position).company.equals("")) {
				tvCompany.setVisibility(View.GONE);
			}
			// When address_2 is empty its row is hidden and its text is never set.
			if (items.get(position).address_2.equals(""))
				tvAddress2.setVisibility(View.GONE);
			else
				tvAddress2.setText(items.get(position).address_2);
			// City and postcode share one line, so "Springfield" and "12345" show as "Springfield
			// - 12345".
			tvCity.setText(items.get(position).city + " - "
					+ items.get(position).postcode);
			tvZone.setText(items.get(position).zone + ", "
					+ items.get(position).country);

			rdioAddress.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// Any check change makes this row the selection, and invalidating the data set
					// redraws all rows so only the new index shows checked.
					selectRadio = position;
					notifyDataSetInvalidated();
					Log.d(TAG, "selectRadio :: " + selectRadio);
				}
			});

			return v;

		}

	}

	private void doSave() {
		// With no address loaded (none saved, or the list failed) there is none to continue with.
		if (place == null || place.isEmpty())
			return;
		String strURL = "";
		if (strActivityName.equals("BillingAdddress")) {
			strURL = "https://shop.example/opencart/app/api/v1/checkout/payment_address";
			paramName = "payment_address";
		} else if (strActivityName.equals("DeliveryAddress")) {
			strURL = "https://shop.example/opencart/app/api/v1/checkout/shipping_address";
			paramName = "shipping_address";
		}
		pDialog.show();
		// The endpoint and paramName come from the mode chosen above.
		StringRequest postRequest = new StringRequest(Request.Method.POST,
				strURL, new Response.Listener<String>() {
					@Override
					public void onResponse(final String response) {
						Toast.makeText(SelectAddress.this,
								"Successfully Added " + strActivityName,
								Toast.LENGTH_SHORT).show();
						pDialog.dismiss();
						Log.d(TAG, adapter.selectRadio + "");
						Log.d(TAG, "place email"
								+ place.get(adapter.selectRadio).email);
						Intent intent = new Intent();
						// The selected Place object itself is returned to the caller as the
						// "result" extra.
						intent.putExtra("result",
								place.get(adapter.selectRadio));
						setResult(RESULT_OK, intent);
						finish();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						new ErrorParser(SelectAddress.this).ShowError(error);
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

			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				// Volley calls getParams when it builds the body, so the selection is read at send
				// time, not when Continue was tapped.
				Place temp = place.get(adapter.selectRadio);
				// The address is marked as existing under the mode's key. For example, billing
				// mode sends payment_address=existing along with address_id and the copied fields.
				params.put(paramName, "existing");
				// Numeric ids are turned into strings by concatenating an empty string.
				params.put("address_id", temp.address_id + "");
				params.put("firstname", temp.firstname);
				params.put("lastname", temp.lastname);
				params.put("company", temp.company);
				params.put("address_1", temp.address_1);
				params.put("address_2", temp.address_2);
				params.put("city", temp.city);
				params.put("postcode", temp.postcode);
				params.put("country_id", temp.country_id + "");
				params.put("zone_id", temp.zone_id + "");

				return params;
			}

		};
		// Queued under the tag "RegisterStep1".
		AppController.getInstance().addToRequestQueue(postRequest,
				"RegisterStep1");
	}
}
