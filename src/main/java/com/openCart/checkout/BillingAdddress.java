/*
 * Collects a billing address in a form, keeps the last entry on the device, posts it to the
 * checkout API, and returns the Place to the caller as the activity result. On create it fills the
 * country spinner from the list cached in AppController, fetching and caching the list first if it
 * is absent. Filling the spinner then restores the stored address. Each country selection fetches
 * that country's zones into the state spinner. Saving stores the form locally, then picks the
 * logged-in or guest endpoint from AppController's login flag.
 */
package com.openCart.checkout;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.colintmiller.simplenosql.NoSQL;
import com.colintmiller.simplenosql.NoSQLEntity;
import com.colintmiller.simplenosql.RetrievalCallback;
import com.openCart.JSONParser.CountryGetter;
import com.openCart.JSONParser.ErrorParser;
import com.openCart.JSONParser.StateGetter;
import com.openCart.R;
import com.openCart.model.Country;
import com.openCart.model.Place;
import com.openCart.model.States;
import com.openCart.volley.AppController;
import com.openCart.volley.Const;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class BillingAdddress extends ActionBarActivity implements
		AdapterView.OnItemSelectedListener {
	static String TAG = BillingAdddress.class.getSimpleName();
	/**
	 * Volley tag for the country, zone and guest requests; the logged-in address post uses a tag
	 * of its own.
	 */
	private String tag_json_obj = "jobj_req";
	/**
	 * One dialog is shared by every network call on this screen, and each response or error hides
	 * or dismisses it.
	 */
	private ProgressDialog pDialog;

	EditText etFName, etLName, etEmail, etPhoneNumber, etFax, etCompany,
			etAddress1, etAddress2, etZip, etCity;
	Spinner spCountry, spState;
	Button bSave, bCancel;
	/**
	 * Both lists line up index for index with their spinners' entries, so a spinner position reads
	 * the matching id straight from them.
	 */
	ArrayList<Country> countries;
	ArrayList<States> states;
	String[] countryArray;
	/** DeliveryAddress sets these: its local entity id and its logged-in and guest endpoints. */
	protected String entityId = "Billing";
	protected String urlRegister = "https://api.example/demo/opencart/app/api/v1/checkout/payment_address";
	protected String urlGuest = "https://api.example/demo/opencart/app/api/v1/checkout/guest";

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.checkout);
		// Finds the platform's action bar title view by its resource name so its text colour can
		// be set.
		int titleId = getResources().getIdentifier("action_bar_title", "id",
				"android");
		TextView titleTextView = (TextView) findViewById(titleId);
		titleTextView.setTextColor(Color.parseColor("#4E6A9F"));
		getActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor("#ffffff")));
		getActionBar().setTitle("Billing Address");

		pDialog = new ProgressDialog(this);
		pDialog.setMessage(getResources().getString(R.string.loading));
		// Not cancellable, so the user cannot back out of the dialog while a request is running.
		pDialog.setCancelable(false);

		etFName = (EditText) findViewById(R.id.etCheckOut_Fname);
		etLName = (EditText) findViewById(R.id.etCheckOut_Lname);
		etEmail = (EditText) findViewById(R.id.etCheckOut_email);
		etPhoneNumber = (EditText) findViewById(R.id.etCheckOut_telphone);
		etFax = (EditText) findViewById(R.id.etCheckOut_fax);
		// Logged-in users skip email, telephone and fax: the logged-in request sends none of them,
		// and they are cleared from the Place that is returned.
		if (AppController.getInstance().isLogin) {
			etEmail.setVisibility(View.GONE);
			etPhoneNumber.setVisibility(View.GONE);
			etFax.setVisibility(View.GONE);

		}

		etCompany = (EditText) findViewById(R.id.etCheckOut_company);
		etAddress1 = (EditText) findViewById(R.id.etCheckOut_address1);
		etAddress2 = (EditText) findViewById(R.id.etCheckOut_address2);
		etCity = (EditText) findViewById(R.id.etCheckOut_city);
		etZip = (EditText) findViewById(R.id.etCheckOut_pin);

		spCountry = (Spinner) findViewById(R.id.spCheckOut_country);
		spState = (Spinner) findViewById(R.id.spCheckOut_State);

		bSave = (Button) findViewById(R.id.bCheckOut_save);
		bCancel = (Button) findViewById(R.id.bCheckOut_cancel);

		// The country list is cached app-wide in AppController, so it is fetched only while the
		// cache is empty; after that, screens reuse it at once.
		countries = AppController.getInstance().countries;
		if (countries == null) {

			pDialog.show();

			JsonObjectRequest jsonObjItemReq = new JsonObjectRequest(
					Request.Method.GET,
					"https://api.example/demo/opencart/app/api/v1/common/country", null,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {

							pDialog.hide();
							// The parsed list goes into the cache before the spinner is built, so
							// later screens skip this request.
							countries = new CountryGetter(BillingAdddress.this)
									.getCountry(response);
							AppController.getInstance().countries = countries;
							setAdapter();

						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {

							pDialog.hide();
							// On failure countries stays null and the spinners stay empty, and the
							// stored address is not loaded, because setAdapter never runs.
							Log.d(TAG, "Error: " + error.getMessage());

						}
					}) {
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					// Both fixed header pairs from Const go on every request this screen sends.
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

			// Adding request to request queue
			AppController.getInstance().addToRequestQueue(jsonObjItemReq,
					tag_json_obj);
		} else {
			Log.d(TAG, "country array not null");
			setAdapter();

		}

		bSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				doSave();
			}
		});
		bCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				new AlertDialog.Builder(BillingAdddress.this)
						.setMessage(
								"Are you sure you want to discard an changes?")
						.setPositiveButton(android.R.string.yes,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {
										finish();
									}
								})
						.setNegativeButton(android.R.string.no,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {

									}
								}).show();
			}
		});

	}

	private void setAdapter() {
		// country adapter
		countryArray = new String[countries.size()];
		// countryArray[i] holds the name of countries.get(i), so spinner position i maps back to
		// countries.get(i).country_id in onItemSelected, doSave and loadAddress.
		for (int i = 0; i < countries.size(); i++) {

			Country c = new Country();
			c = countries.get(i);
			countryArray[i] = c.name;

		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.textview_for_spinner, countryArray);
		spCountry.setAdapter(adapter);
		// Preselects position 105 as the default country; loadAddress below moves the selection if
		// a stored address names another country.
		spCountry.setSelection(105);
		// onItemSelected reads countries, so the listener is attached only once the list exists.
		spCountry.setOnItemSelectedListener(this);
		// Runs after the spinner is filled, because restoring the country selection searches
		// countries for the stored id.
		loadAddress();

	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View arg1, int pos,
			long arg3) {
		// The country spinner is the only one given this listener, so choosing a zone triggers
		// nothing.
		switch (parent.getId()) {
		case R.id.spCheckOut_country:

			// Read from the current selection and captured as final, so the response can be
			// checked against whatever is selected when it arrives. Example: the user picks
			// country A and then B quickly; if A's zones arrive last, A's id no longer matches B's
			// and the response is dropped.
			final int selCountryId = countries.get(spCountry.getSelectedItemPosition()).country_id;
			pDialog.show();
			JsonObjectRequest jsonObjItemReq = new JsonObjectRequest(Request.Method.GET,
					"https://api.example/demo/opencart/app/api/v1/common/country/" + selCountryId, null,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							// Hidden before the staleness check, so a dropped response still
							// clears the dialog; the first response to arrive hides it even while
							// a newer request is pending.
							pDialog.hide();
							// The zones of a country that is no longer selected come too late.
							if (selCountryId != countries.get(spCountry.getSelectedItemPosition()).country_id)
								return;
							// Replaces states as a whole; the new adapter resets the zone
							// selection to its first entry.
							states = new StateGetter(BillingAdddress.this)
									.getStates(response);
							String[] stateArray = new String[states.size()];
							for (int i = 0; i < states.size(); i++) {

								States s = new States();
								s = states.get(i);
								stateArray[i] = s.name;
							}
							ArrayAdapter<String> adapter = new ArrayAdapter<String>(
									BillingAdddress.this,
									R.layout.textview_for_spinner, stateArray);
							spState.setAdapter(adapter);

						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							pDialog.hide();
							// On failure, states and the zone spinner keep whatever they held
							// before: the previous country's zones, or nothing.
							Log.d(TAG, "Error: " + error.getMessage());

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

			// Adding request to request queue
			AppController.getInstance().addToRequestQueue(jsonObjItemReq,
					tag_json_obj);

			break;
		}

	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {

	}

	/**
	 * Saves locally before sending, so the entered address is restored on the next visit even if
	 * the request fails. country_id and zone_id come from spinner positions. A spinner with no
	 * selection (its list failed to load, or the country has no zones) gives id 0, and the server
	 * answers whether that will do.
	 */
	private void doSave() {

		// Every field is captured, including the email, telephone and fax boxes that are hidden
		// for logged-in users.
		Place place = new Place();
		place.firstname = etFName.getText().toString().trim();
		place.lastname = etLName.getText().toString().trim();
		place.email = etEmail.getText().toString().trim();
		place.telephone = etPhoneNumber.getText().toString().trim();
		place.fax = etFax.getText().toString().trim();
		place.address_1 = etAddress1.getText().toString().trim();
		place.address_2 = etAddress2.getText().toString().trim();
		place.postcode = etZip.getText().toString().trim();
		place.city = etCity.getText().toString().trim();

		place.company = etCompany.getText().toString().trim();

		// Example: with the third entry selected, position 2 reads countries.get(2).country_id;
		// position -1 means no selection and gives 0.
		place.country_id = spCountry.getSelectedItemPosition() < 0 ? 0 : countries.get(spCountry.getSelectedItemPosition()).country_id;
		// states stays null until the first zone response arrives, and until then the zone spinner
		// has no adapter, so its position is -1 and the guard gives 0 without touching states.
		place.zone_id = spState.getSelectedItemPosition() < 0 ? 0 : states.get(spState.getSelectedItemPosition()).zone_id;

		// Uses one fixed key (bucket "shipping", entity entityId), so each save replaces the
		// previous one.
		NoSQLEntity<Place> entity = new NoSQLEntity<Place>("shipping",
				entityId);
		entity.setData(place);
		NoSQL.with(this).using(Place.class).save(entity);
		// The login flag picks both the endpoint and the field set: logged-in posts omit email,
		// telephone and fax, while guest posts include them.
		if (AppController.getInstance().isLogin) {
			sendPaymentAdderssRegiser(place);
		} else {
			sendPaymentAdderssGuess(place);

		}

	}

	private void loadAddress() {
		// Reads the entity stored under bucket "shipping" and this screen's entityId, so each
		// entityId keeps its own saved address.
		NoSQL.with(BillingAdddress.this).using(Place.class)
				.bucketId("shipping").entityId(entityId)
				.retrieve(new RetrievalCallback<Place>() {
					@Override
					public void retrievedResults(List<NoSQLEntity<Place>> entities) {
						// With nothing stored, the form stays blank and the default country stays
						// selected.
						if (entities.size() > 0) {

							Place tplace = entities.get(0).getData();
							etFName.setText(tplace.firstname);
							etLName.setText(tplace.lastname);
							etEmail.setText(tplace.email);
							etPhoneNumber.setText(tplace.telephone);
							etFax.setText(tplace.fax);
							etCompany.setText(tplace.company);
							etAddress1.setText(tplace.address_1);
							etAddress2.setText(tplace.address_2);
							etZip.setText(tplace.postcode);
							etCity.setText(tplace.city);

							// Only the country is restored from the stored address; its zone_id is
							// not applied to the zone spinner.
							int j;
							// If no country matches, j ends at countries.size() and the default
							// country stays selected.
							for (j = 0; j < countries.size(); j++) {
								if (countries.get(j).country_id == tplace.country_id)
									break;
							}
							if (j < countries.size())
								spCountry.setSelection(j);

							return;
						}

					}
				});

	}

	/**
	 * Posts the address of a logged-in customer to urlRegister. On success it returns place
	 * through setResult and closes; on failure ErrorParser shows the error and the form stays open
	 * for another try.
	 */
	private void sendPaymentAdderssRegiser(Place p) {
		final Place place = p;
		pDialog.show();
		StringRequest postRequest = new StringRequest(Request.Method.POST,
				urlRegister,

				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {

						Toast.makeText(BillingAdddress.this,
								"Successfully Added Payment Address",
								Toast.LENGTH_SHORT).show();
						Log.d(TAG, "REGISTER1 " + response);
						pDialog.dismiss();
						Log.d(TAG, "do login");

						Intent returnIntent = new Intent();
						// Email, telephone and fax are nulled because this endpoint never receives
						// them, so the returned Place holds only what was posted.
						place.email=null;
						place.telephone=null;
						place.fax=null;
						returnIntent.putExtra("result", place);
						setResult(RESULT_OK, returnIntent);
						finish();

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						new ErrorParser(BillingAdddress.this).ShowError(error);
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

			// Field values are read from the views when Volley builds the request body; only the
			// country and zone ids are taken from place.
			@Override
			protected Map<String, String> getParams() {

				Map<String, String> params = new HashMap<String, String>();
				params.put("firstname", etFName.getText().toString().trim());
				params.put("lastname", etLName.getText().toString().trim());
				params.put("company", etCompany.getText().toString().trim());
				params.put("address_1", etAddress1.getText().toString().trim());
				params.put("address_2", etAddress2.getText().toString().trim());
				params.put("city", etCity.getText().toString().trim());
				params.put("postcode", etZip.getText().toString().trim());

				// The ids come from place, which doSave fixed, so the ids posted match the ones
				// saved locally even if the spinners change while the request waits.
				params.put("country_id", place.country_id + "");
				params.put("zone_id", place.zone_id + "");

				return params;
			}

		};

		AppController.getInstance().addToRequestQueue(postRequest,
	                "RegisterStep1");
		
		}
	/**
	 * Guest variant: posts to urlGuest with email, telephone and fax added, and returns place
	 * unchanged as the result.
	 */
	private void sendPaymentAdderssGuess(Place p) {
		final Place place = p;
		pDialog.show();
		StringRequest postRequest = new StringRequest(Request.Method.POST,
				urlGuest,

				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {

						Toast.makeText(BillingAdddress.this,
								"Successfully Added Payment Address",
								Toast.LENGTH_SHORT).show();
						pDialog.dismiss();
						Intent returnIntent = new Intent();
						returnIntent.putExtra("result", place);
						setResult(RESULT_OK, returnIntent);
						finish();

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						new ErrorParser(BillingAdddress.this).ShowError(error);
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
				params.put("firstname", etFName.getText().toString().trim());
				params.put("lastname", etLName.getText().toString().trim());
				params.put("company", etCompany.getText().toString().trim());
				params.put("email", etEmail.getText().toString().trim());
				params.put("telephone", etPhoneNumber.getText().toString()
						.trim());
				params.put("fax", etFax.getText().toString().trim());
				params.put("address_1", etAddress1.getText().toString().trim());
				params.put("address_2", etAddress2.getText().toString().trim());
				params.put("city", etCity.getText().toString().trim());
				params.put("postcode", etZip.getText().toString().trim());

				params.put("country_id", place.country_id + "");
				params.put("zone_id", place.zone_id + "");

				return params;
			}

		};

		AppController.getInstance().addToRequestQueue(postRequest,
                tag_json_obj);
	}

}
