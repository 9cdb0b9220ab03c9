package com.openCart;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.colintmiller.simplenosql.NoSQL;
import com.colintmiller.simplenosql.NoSQLEntity;
import com.openCart.JSONParser.ErrorParser;
import com.openCart.JSONParser.InitGetter;
import com.openCart.JSONParser.UserGetter;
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

/**
 * Logs the customer in, then reloads the cart and wishlist and returns RESULT_OK with the cart
 * as text in "strCart" (request 14 of the cart screens).
 */
public class Login extends Activity implements View.OnClickListener {

	String TAG = Login.class.getSimpleName();
	private static final int SIGN_UP = 1;
	private ProgressDialog pDialog;
	EditText et_email, et_password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

		pDialog = new ProgressDialog(this);
		pDialog.setMessage(getResources().getString(R.string.loading));
		pDialog.setCancelable(false);

		et_email = (EditText) findViewById(R.id.et_login_email);
		et_password = (EditText) findViewById(R.id.et_login_pass);
		findViewById(R.id.btn_login).setOnClickListener(this);
		findViewById(R.id.btn_login_signup).setOnClickListener(this);
		findViewById(R.id.btn_login_forget).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			String email = et_email.getText().toString().trim();
			String password = et_password.getText().toString().trim();
			if (email.equals("") || password.equals(""))
				new ErrorParser(Login.this).showTextError("* A required field was not filled ! ");
			else
				doLogin(email, password);
			break;
		case R.id.btn_login_signup:
			startActivityForResult(new Intent(this, SignUp.class), SIGN_UP);
			break;
		case R.id.btn_login_forget:
			startActivity(new Intent(this, ForgetPassword.class));
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// SignUp logs the new customer in and just finishes.
		if (requestCode == SIGN_UP && AppController.getInstance().isLogin)
			getInitData();
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void doLogin(final String email, final String password) {
		pDialog.show();
		StringRequest jsonObjCatReq = new StringRequest(Request.Method.POST, Const.URL_LOGIN,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d(TAG, response + "");
						try {
							user u = new UserGetter(Login.this).getUser(new JSONObject(response));
							AppController.getInstance().UNAME = u.firstname;
							AppController.getInstance().isLogin = true;
							NoSQLEntity<user> entity = new NoSQLEntity<user>("User", u.customer_id + "");
							entity.setData(u);
							NoSQL.with(Login.this).using(user.class).save(entity);

							SharedPreferences sp = getSharedPreferences(getResources().getString(R.string.login_Preference), Context.MODE_PRIVATE);
							SharedPreferences.Editor ed = sp.edit();
							ed.putString(getResources().getString(R.string.pre_email), email);
							ed.putString(getResources().getString(R.string.pre_pass), password);
							ed.commit();
							getInitData();
						} catch (JSONException e) {
							pDialog.hide();
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						pDialog.hide();
						new ErrorParser(Login.this).ShowError(error);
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
				params.put("email", email);
				params.put("password", password);
				return params;
			}
		};
		AppController.getInstance().addToRequestQueue(jsonObjCatReq, "LOGIN");
	}

	private void getInitData() {
		pDialog.show();
		StringRequest jsonObjCatReq = new StringRequest(Request.Method.GET, Const.URL_INIT + ",wishlist",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						pDialog.hide();
						InitGetter init = new InitGetter(response);
						Cart c = init.getCart();
						if (c != null && c.products != null)
							AppController.cartItem = c.products.size();
						else
							AppController.cartItem = 0;

						ArrayList<Integer> loveArray = new ArrayList<Integer>();
						for (wishlist item : init.getWishlist())
							loveArray.add(Integer.valueOf(item.product_id));
						new TinyDB(Login.this).putListInt("love_ids", loveArray, Login.this);

						Intent data = new Intent();
						data.putExtra("strCart", init.getCartString());
						setResult(RESULT_OK, data);
						finish();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						pDialog.hide();
						new ErrorParser(Login.this).ShowError(error);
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
		AppController.getInstance().addToRequestQueue(jsonObjCatReq, "catrItems");
	}
}
