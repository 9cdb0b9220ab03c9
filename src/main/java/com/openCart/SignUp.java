/*
 * Runs a customer registration screen that collects personal, address and password details, checks
 * the required fields, and posts them to a remote register endpoint. On creation it wires up the
 * views, then either reuses a country list cached on the AppController singleton or fetches and
 * caches it before filling the country spinner. Filling that spinner selects an entry, and each
 * country selection fires a second GET that replaces the state list and state spinner. A
 * successful registration marks the app as logged in, stores the email and password in shared
 * preferences, saves the returned user to a NoSQL bucket, and closes the screen.
 */
package com.openCart;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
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
import com.openCart.JSONParser.CountryGetter;
import com.openCart.JSONParser.ErrorParser;
import com.openCart.JSONParser.StateGetter;
import com.openCart.JSONParser.UserGetter;
import com.openCart.model.Country;
import com.openCart.model.States;
import com.openCart.model.user;
import com.openCart.volley.AppController;
import com.openCart.volley.Const;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUp extends Activity implements View.OnClickListener {

    String TAG = SignUp.class.getSimpleName();
    TextView lable1, lable2, lable3;
    Button btnCancel, btnSubmit;
    Spinner spCountry, spState;
    LinearLayout lv_address, lv_pass;
    /**
     * Shared with AppController, so it outlives this screen; the country spinner's positions index
     * straight into this list when the country id is looked up.
     */
    ArrayList<Country> countries;
    /**
     * Names taken from countries in the same order, so spinner position i names countries.get(i).
     */
    String countryArray[];
    /**
     * Replaced each time a country is selected and the state response arrives; zone_id is read
     * from it by spinner position.
     */
    ArrayList<States> states;
    private ProgressDialog pDialog;
    EditText editTextFname, editTextLName, editTextEmail, editTextTelphone, editTextFax, editTextCompany, editTextAdd1, editTextAdd2, editTextCity, editTextPinCode, editTextpass1, editTextpass2;
    Switch swNewsLetter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_up);
        // Must run before setAdapter or the spinner listener, since both use the views and
        // spinners it looks up.
        doInitControl();
        // Created before any request is sent; the country and state callbacks both hide this
        // dialog.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getResources().getString(R.string.loading));
        pDialog.setCancelable(false);
        // Null only until a screen has fetched and cached the list, so the first visit pays for
        // the network call and later visits reuse the cached result.
        countries = AppController.getInstance().countries;
        if (countries == null) {
            Log.d(TAG, "country array null");
            pDialog.show();
            // The body is null, so the request carries only the headers below; the dialog stays up
            // and cannot be cancelled until one of the two listeners hides it.
            JsonObjectRequest jsonObjItemReq = new JsonObjectRequest(Request.Method.GET, "https://demo.example/opencart/app/api/v1/common/country", null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            pDialog.hide();
                            countries = new CountryGetter(SignUp.this).getCountry(response);
                            // Cache the parsed list on the singleton so the next SignUp skips this
                            // request.
                            AppController.getInstance().countries = countries;
                            setAdapter();
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d(TAG, "Error: " + error.getMessage());
                    // On failure the spinner gets no adapter, so no country can be picked and
                    // country_id is sent as an empty string.
                    pDialog.hide();
                }
            }) {

                /**
                 * Passing some request headers
                 * */
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // The same two constant key/value pairs from Const go with every request this
                    // screen makes.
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
            AppController.getInstance().addToRequestQueue(jsonObjItemReq, "country");

        } else {
            Log.d(TAG, "country array not null");
            setAdapter();
        }
    }

    /**
     * Copies each country name into countryArray by index, binds it to the spinner, and preselects
     * position 105; setting the selection fires the spinner listener, which loads that country's
     * states.
     */
    public void setAdapter() {
        countryArray = new String[countries.size()];
        for (int i = 0; i < countries.size(); i++) {
            Country c = new Country();
            c = countries.get(i);
            countryArray[i] = c.name;
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(SignUp.this, R.layout.textview_for_spinner, countryArray);
        spCountry.setAdapter(adapter);
        spCountry.setSelection(105);
    }

    @Override
    public void onClick(View v) {
        // The three labels toggle their sections and the two buttons cancel or submit; other ids
        // are ignored.
        switch (v.getId()) {
            case R.id.tv_label1:
                LinearLayout lv_Personal = (LinearLayout) findViewById(R.id.lv_personal);
                // isShown is true only when the section and all of its parents are visible, so a
                // hidden section is shown and a shown one collapsed.
                if (lv_Personal.isShown()) {
                    lv_Personal.setVisibility(View.GONE);
                } else {
                    lv_Personal.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.tv_label2:
                if (lv_address.isShown()) {
                    lv_address.setVisibility(View.GONE);
                } else {
                    lv_address.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.tv_label3:
                if (lv_pass.isShown()) {
                    lv_pass.setVisibility(View.GONE);
                } else {
                    lv_pass.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.btn_cancel:
                finish();
                break;
            case R.id.btn_signup:
                doRegistration();
                break;
        }
    }

    /**
     * Reads and trims every field, marks each empty required one, and only when all are filled and
     * both passwords match queues a POST whose parameters are captured from these final locals.
     */
    private void doRegistration() {

        boolean validation_flag = true;
        final String FNAME = editTextFname.getText().toString().trim();
        final String LNAME = editTextLName.getText().toString().trim();
        final String EMAIL = editTextEmail.getText().toString().trim();
        final String TELEPHONE = editTextTelphone.getText().toString().trim();
        final String FAX = editTextFax.getText().toString().trim();
        final String PASSWORD1 = editTextpass1.getText().toString().trim();
        final String PASSWORD2 = editTextpass2.getText().toString().trim();
        final String ADDRESS1 = editTextAdd1.getText().toString().trim();
        final String ADDRESS2 = editTextAdd2.getText().toString().trim();
        final String CITY = editTextCity.getText().toString().trim();
        final String POSTAL_CODE = editTextPinCode.getText().toString().trim();
        final String COMPANY = editTextCompany.getText().toString().trim();

        // Every check runs with no early exit, so all empty required fields get marked in one
        // pass; fax, company and the second address line are optional.
        if (FNAME.equals("")) {
            appayValidation(editTextFname);
            validation_flag = false;
        }
        if (LNAME.equals("")) {
            appayValidation(editTextLName);
            validation_flag = false;
        }
        if (EMAIL.equals("")) {
            appayValidation(editTextEmail);
            validation_flag = false;
        }
        if (TELEPHONE.equals("")) {
            appayValidation(editTextTelphone);
            validation_flag = false;
        }
        // Address and password fields live in collapsible sections, so the section is forced open
        // to show the marked field.
        if (ADDRESS1.equals("")) {
            lv_address.setVisibility(View.VISIBLE);
            appayValidation(editTextAdd1);
            validation_flag = false;
        }
        if (CITY.equals("")) {
            lv_address.setVisibility(View.VISIBLE);
            appayValidation(editTextCity);
            validation_flag = false;
        }
        if (POSTAL_CODE.equals("")) {
            lv_address.setVisibility(View.VISIBLE);
            appayValidation(editTextPinCode);
            validation_flag = false;
        }
        if (PASSWORD1.equals("")) {
            lv_pass.setVisibility(View.VISIBLE);
            appayValidation(editTextpass1);
            validation_flag = false;
        }
        if (PASSWORD2.equals("")) {
            lv_pass.setVisibility(View.VISIBLE);
            appayValidation(editTextpass2);
            validation_flag = false;
        }
        if (validation_flag) {
            // Checked only when every required field is present, and it returns early, so the user
            // sees just this message; for example "abc" against "abd" sends nothing.
            if (!PASSWORD1.equals(PASSWORD2)) {
                new ErrorParser(SignUp.this).showTextError("Password confirmation does not match password!");
                return; // the one message for this case
            }
        }
        if (!validation_flag) {
            new ErrorParser(SignUp.this).showTextError("* A required field was not filled ! ");
        } else if (validation_flag) {
            pDialog.show();
            // A StringRequest is used so the parameters from getParams go as a form body; the
            // response string is parsed into JSON by hand below.
            StringRequest jsonObjCatReq = new StringRequest(Request.Method.POST, "https://demo.example/opencart/app/api/v1/account/register",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.d(TAG, "" + response);
                            pDialog.hide();
                            try {
                                // A response that is not valid JSON lands in the catch: the dialog
                                // is already hidden, nothing is stored and the screen stays open.
                                JSONObject jobj = new JSONObject(response);
                                user u = new user();
                                u = new UserGetter(SignUp.this).getUser(jobj);
                                Toast.makeText(SignUp.this, "Successfully Register..", Toast.LENGTH_SHORT).show();
                                // Login state and first name live on the singleton so other
                                // screens can read them without reloading the user.
                                AppController.getInstance().isLogin = true;
                                AppController.getInstance().UNAME = u.firstname;

                                // Email and password are written under keys taken from string
                                // resources; commit writes them synchronously before the screen
                                // closes.
                                SharedPreferences sp = getSharedPreferences(getResources().getString(R.string.login_Preference), Context.MODE_PRIVATE);
                                SharedPreferences.Editor ed = sp.edit();
                                ed.putString(getResources().getString(R.string.pre_email), u.email);
                                ed.putString(getResources().getString(R.string.pre_pass), editTextpass1.getText().toString().trim());
                                ed.commit();

                                // Stored in the "User" bucket keyed by the customer id as text.
                                NoSQLEntity<user> entity = new NoSQLEntity<user>("User", u.customer_id + "");
                                entity.setData(u);
                                NoSQL.with(SignUp.this).using(user.class).save(entity);
                                finish();

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // ErrorParser turns the Volley error into the message shown to the user; the
                    // form keeps its input for a retry.
                    pDialog.hide();
                    new ErrorParser(SignUp.this).ShowError(error);
                }
            }) {

                /**
                 * Passing some request headers
                 * */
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
                    params.put("firstname", FNAME);
                    params.put("lastname", LNAME);
                    params.put("email", EMAIL);
                    params.put("telephone", TELEPHONE);
                    // Optional fields are sent even when empty.
                    params.put("fax", FAX);
                    params.put("password", PASSWORD1);
                    params.put("confirm", PASSWORD2);
                    // The switch state is sent as the text "true" or "false".
                    if (swNewsLetter.isChecked()) {
                        params.put("newsletter", "true");
                    } else {
                        params.put("newsletter", "false");
                    }
                    params.put("company", COMPANY);
                    params.put("address_1", ADDRESS1);
                    params.put("address_2", ADDRESS2);
                    params.put("city", CITY);
                    params.put("postcode", POSTAL_CODE);
                    // A negative position means nothing is selected, so an empty string is sent;
                    // otherwise the position indexes countries, relying on countryArray keeping
                    // the same order.
                    params.put("country_id", spCountry.getSelectedItemPosition() < 0 ? "" : countries.get(spCountry.getSelectedItemPosition()).country_id + "");
                    // Same rule for states: with no state response yet, or an empty list, the
                    // spinner has no selection and zone_id goes as an empty string.
                    params.put("zone_id", spState.getSelectedItemPosition() < 0 ? "" : states.get(spState.getSelectedItemPosition()).zone_id + "");
                    // Always sent as "true"; the form has no agreement control.
                    params.put("agree", "true");
                    return params;
                }

            };
            AppController.getInstance().addToRequestQueue(jsonObjCatReq, "Register");
        }
    }

    /**
     * Clears the field so its hint shows, and turns that hint red to mark the field as missing.
     */
    private void appayValidation(EditText editText) {
        editText.setText("");
        editText.setHintTextColor(Color.RED);
        editText.setFocusable(true);
    }

    /**
     * Looks up every view, registers this activity as click listener for the labels and buttons,
     * and attaches the country spinner listener that loads states.
     */
    private void doInitControl() {

        lv_address = (LinearLayout) findViewById(R.id.lv_address);
        lv_pass = (LinearLayout) findViewById(R.id.lv_password);
        lable1 = (TextView) findViewById(R.id.tv_label1);
        lable1.setOnClickListener(this);
        lable2 = (TextView) findViewById(R.id.tv_label2);
        lable2.setOnClickListener(this);
        lable3 = (TextView) findViewById(R.id.tv_label3);
        lable3.setOnClickListener(this);
        btnCancel = (Button) findViewById(R.id.btn_cancel);
        btnSubmit = (Button) findViewById(R.id.btn_signup);
        btnCancel.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);

        editTextFname = (EditText) findViewById(R.id.et_fname);
        editTextLName = (EditText) findViewById(R.id.et_lname);
        editTextEmail = (EditText) findViewById(R.id.et_Email);
        editTextTelphone = (EditText) findViewById(R.id.et_tel);
        editTextFax = (EditText) findViewById(R.id.et_fax);
        editTextCompany = (EditText) findViewById(R.id.et_company);
        editTextAdd1 = (EditText) findViewById(R.id.et_address1);
        editTextAdd2 = (EditText) findViewById(R.id.et_Address2);
        editTextCity = (EditText) findViewById(R.id.et_city);
        editTextPinCode = (EditText) findViewById(R.id.et_pin);
        editTextpass1 = (EditText) findViewById(R.id.et_pass1);
        editTextpass2 = (EditText) findViewById(R.id.et_pass2);
        spCountry = (Spinner) findViewById(R.id.sp_country);
        spState = (Spinner) findViewById(R.id.sp_State);

        swNewsLetter = (Switch) findViewById(R.id.switch_newsLetter);

        spCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Reads the selection back from the spinner and uses it as an index into
                // countries, so the adapter and countries must stay in step.
                int selCountryId = countries.get(spCountry.getSelectedItemPosition()).country_id;
                Log.d(TAG, "country" + selCountryId);
                pDialog.show();
                // The country id is appended to the path; every selection sends a new request and
                // shows the blocking dialog until it finishes.
                JsonObjectRequest jsonObjItemReq = new JsonObjectRequest(Request.Method.GET, "https://demo.example/opencart/app/api/v1/common/country/" + selCountryId, null,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                pDialog.hide();
                                Log.d(TAG, "state request " + response.toString());
                                // The parsed list replaces states before the adapter is rebuilt,
                                // so zone_id lookups by position match the names shown.
                                states = new StateGetter(SignUp.this).getStates(response);
                                String array[] = new String[states.size()];
                                for (int i = 0; i < states.size(); i++) {
                                    States s = new States();
                                    s = states.get(i);
                                    array[i] = s.name;
                                }
                                ArrayAdapter<String> adapter = new ArrayAdapter<String>(SignUp.this, R.layout.textview_for_spinner, array);
                                spState.setAdapter(adapter);
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "Error: " + error.getMessage());
                        // On failure the previous state list and adapter are left in place.
                        pDialog.hide();
                    }
                }) {
                    /***
                     * Passing some request headers
                     */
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
                AppController.getInstance().addToRequestQueue(jsonObjItemReq, "State");

            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });
    }
}
