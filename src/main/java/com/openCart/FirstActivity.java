/*
 * Startup screen that sets up network state before opening NavigationDrawer. onCreate reads the
 * saved email, password, token and token type from shared preferences. With no stored token it
 * calls getToken; otherwise it builds the authorization value at once. The chain then runs from
 * getToken to doLogin, which runs only when both email and password are saved, and on to
 * getInitData. getInitData loads the cart count, settings and, when logged in, the wishlist ids,
 * then starts the drawer and finishes.
 */
package com.openCart;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.colintmiller.simplenosql.NoSQL;
import com.colintmiller.simplenosql.NoSQLEntity;
import com.openCart.JSONParser.ErrorParser;
import com.openCart.JSONParser.InitGetter;
import com.openCart.JSONParser.UserGetter;
import com.openCart.PushNotification.RegisterPushNotification;
import com.openCart.model.Cart;
import com.openCart.model.user;
import com.openCart.model.wishlist;
import com.openCart.utils.TinyDB;
import com.openCart.volley.AppController;
import com.openCart.volley.Const;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FirstActivity extends Activity {
	private String TAG = FirstActivity.class.getSimpleName();
	private SharedPreferences sp;
	private String token_type, access_token, UEmail, UPass;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.first_activity);

		Log.d(TAG, "onCreate");
		
		// These static fields are reset to the bare prefix on each creation because the token is
		// appended to them further down.
		Const.URL_CONFIRM = "https://shop.example/opencart/app/api/v1/checkout/confirm?access_token=";
		Const.URL_PAY = "https://shop.example/opencart/app/api/v1/checkout/pay?access_token=";
		
		sp = getSharedPreferences(getResources().getString(R.string.login_Preference),
				MODE_PRIVATE);
		UEmail = sp.getString(getResources().getString(R.string.pre_email),
				"");
		UPass = sp.getString(getResources().getString(R.string.pre_pass), "");
		access_token = sp.getString(
				getResources().getString(R.string.pre_access_token), "");
		token_type = sp.getString(
				getResources().getString(R.string.pre_token_type), "");

		// An empty stored value for either part counts as no token and triggers a new request.
		if (access_token.equals("") || token_type.equals(""))
			getToken();
		else {
			// Param2_VALUE is the header value sent under Param2_KEY; for example, type "Bearer"
			// with token "abc" gives "Bearer abc".
			Const.Param2_VALUE=token_type+" "+access_token;
			Const.URL_CONFIRM=Const.URL_CONFIRM+access_token;
			Const.URL_PAY=Const.URL_PAY+access_token;
			Log.d(TAG, "Current Token loaded");
			if (!UEmail.equals("") && !UPass.equals(""))
				doLogin(UEmail, UPass);

			else
				getInitData();
		}
		// Push registration starts on every creation, apart from the request chain.
		new RegisterPushNotification(this).doRegistration();
	}

	/**
	 * Requests a new access token, sending the initial token from resources as the header. On
	 * success it stores the token and goes on to doLogin or getInitData; on any failure it shows
	 * an error and closes the screen.
	 */
	private void getToken() {
		String urlJsonObj = "https://shop.example/opencart/app/api/v1/oauth2/token";

		StringRequest jsonObjCatReq = new StringRequest(Method.POST,urlJsonObj,
				
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.d(TAG, "Token received");
						try {
							JSONObject jobj = new JSONObject(response);
							token_type = jobj.getString("token_type");
							access_token = jobj.getString("access_token");
							Const.URL_CONFIRM=Const.URL_CONFIRM+access_token;
							Const.URL_PAY=Const.URL_PAY+access_token;
							// The header and the saved type both use the literal "Bearer"; the
							// parsed token_type is kept only in the field.
							Const.Param2_VALUE="Bearer "+access_token;
							Log.d(TAG, "Current Token stored");
							SharedPreferences.Editor ed = sp.edit();
							ed.putString(
									getResources().getString(
											R.string.pre_token_type),
									"Bearer");
							ed.putString(
									getResources().getString(
											R.string.pre_access_token),
									access_token);
							// commit writes synchronously, so the token is saved before the next
							// request is queued.
							ed.commit();
							if (!UEmail.equals("") && !UPass.equals(""))
								doLogin(UEmail, UPass);

							else
								getInitData();

						} catch (Exception e) {
							Log.d(TAG, e.toString());
							new ErrorParser(FirstActivity.this).showTextError("Error: the shop's answer could not be read.");
							finish();
						}

					}
					
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						new ErrorParser(FirstActivity.this).ShowError(error);
						finish();
					}
					
				}) {
			/**
			 * Passing some request headers
			 * */
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put(Const.Param1_KEY, "application/json");
				headers.put(Const.Param2_KEY, getResources().getString(R.string.inital_token));
				return headers;
			}
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				
				// No form fields are sent; the request relies on its headers alone.
				return params;
			}
		};
		AppController.getInstance().addToRequestQueue(jsonObjCatReq, "LOGIN");

	}

	/**
	 * Success, a JSON failure and a network failure all end in getInitData, so startup goes on
	 * even without a session.
	 */
	private void doLogin(final String email, final String password) {
		Log.d(TAG, "EMAIL= " + email);
		String tag_json_obj = "LOGIN";
		String url = "https://shop.example/opencart/app/api/v1/account/login";
		StringRequest jsonObjCatReq = new StringRequest(Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.d(TAG, response + "");
						try {

							JSONObject jobj = new JSONObject(response);
							user u = new user();
							// The parsed user's first name and the login flag go to AppController,
							// and the record is saved locally under its customer id.
							u = new UserGetter(getApplicationContext())
									.getUser(jobj);
							AppController.getInstance().UNAME = u.firstname;
							AppController.getInstance().isLogin = true;
							NoSQLEntity<user> entity = new NoSQLEntity<user>(
									"User", u.customer_id + "");
							entity.setData(u);
							NoSQL.with(getApplicationContext()).using(user.class)
									.save(entity);
							getInitData();
						} catch (JSONException e1) {

							e1.printStackTrace();
							getInitData();
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// With isLogin false, getInitData leaves the wishlist out of its request.
						AppController.getInstance().isLogin = false;
						getInitData();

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
				params.put("email", email);
				params.put("password", password);
				return params;
			}

		};

		AppController.getInstance().addToRequestQueue(jsonObjCatReq,
				tag_json_obj);
	}

	private void getInitData() {

		String urlJsonObj = "https://shop.example/opencart/app/api/v1/common/init?include=cart,settings";
		// Example: when logged in, the query is include=cart,settings,wishlist; otherwise it asks
		// only for cart and settings.
		if (AppController.getInstance().isLogin) {
			urlJsonObj = urlJsonObj + ",wishlist";
		}
		StringRequest jsonObjCatReq = new StringRequest(Method.GET,urlJsonObj, 

				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {

						InitGetter init = new InitGetter(response);

						Cart c = init.getCart();
						// A cart without a products list counts as zero items.
						if (c.products != null)
							AppController.getInstance().cartItem = c.products
									.size();
						else
							AppController.getInstance().cartItem = 0;
						init.getSetting();

						if (AppController.getInstance().isLogin == true) {
							ArrayList<wishlist> wishlists = init.getWishlist();
							TinyDB tinydb = new TinyDB(FirstActivity.this);
							// Wishlist product ids are stored as a list of integers under the key
							// "love_ids".
							ArrayList<Integer> loveArray = new ArrayList<Integer>();
							for (wishlist item : wishlists)
								loveArray.add(Integer.valueOf(item.product_id));
							tinydb.putListInt("love_ids", loveArray,
									FirstActivity.this);
						}

						startActivity(new Intent(FirstActivity.this,
								NavigationDrawer.class));
						// Finishing removes this screen, so Back from the drawer does not return
						// to it.
						finish();

					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.d(TAG, "2Error: " + error.getMessage());
						Toast.makeText(FirstActivity.this,
								"Error: " + error.getMessage(), 2000).show();
						// A failed init closes the screen without opening the drawer.
						finish();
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
		
		AppController.getInstance().addToRequestQueue(jsonObjCatReq,
				"catrItems");

	}
}
