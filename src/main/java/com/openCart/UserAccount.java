package com.openCart;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.colintmiller.simplenosql.NoSQL;
import com.colintmiller.simplenosql.NoSQLEntity;
import com.colintmiller.simplenosql.RetrievalCallback;
import com.openCart.JSONParser.ErrorParser;
import com.openCart.JSONParser.OrderHistoryDetailsGetter;
import com.openCart.JSONParser.OrdersGetter;
import com.openCart.JSONParser.PlaceGetter;
import com.openCart.JSONParser.WishListGetter;
import com.openCart.model.CartItems;
import com.openCart.model.OrderDetails;
import com.openCart.model.OrderList;
import com.openCart.model.Order_historie;
import com.openCart.model.Place;
import com.openCart.model.Total;
import com.openCart.model.user;
import com.openCart.model.wishlist;
import com.openCart.volley.AppController;
import com.openCart.volley.Const;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The logged-in customer's details (from NoSQL bucket "User") and the parts of the account:
 * orders, wishlist and address book as lists in dialogs, edit account and change password as
 * forms in dialogs.
 */
public class UserAccount extends Activity implements View.OnClickListener {

	String TAG = UserAccount.class.getSimpleName();
	private ProgressDialog pDialog;
	user customer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_account);

		pDialog = new ProgressDialog(this);
		pDialog.setMessage(getResources().getString(R.string.loading));
		pDialog.setCancelable(false);

		findViewById(R.id.btn_account_orders).setOnClickListener(this);
		findViewById(R.id.btn_account_wishlist).setOnClickListener(this);
		findViewById(R.id.btn_account_address).setOnClickListener(this);
		findViewById(R.id.btn_account_edit).setOnClickListener(this);
		findViewById(R.id.btn_account_password).setOnClickListener(this);

		NoSQL.with(this).using(user.class).bucketId("User").retrieve(new RetrievalCallback<user>() {
			@Override
			public void retrievedResults(List<NoSQLEntity<user>> entities) {
				if (entities.size() > 0) {
					customer = entities.get(0).getData();
					showDetails();
				}
			}
		});
	}

	private void showDetails() {
		((TextView) findViewById(R.id.tv_account_name)).setText(customer.firstname + " " + customer.lastname);
		((TextView) findViewById(R.id.tv_account_email)).setText(customer.email);
		((TextView) findViewById(R.id.tv_account_tel)).setText(customer.telephone);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_account_orders:
			request(Request.Method.GET, Const.URL_ORDER_LIST, null, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					final ArrayList<OrderList> orders = new OrdersGetter(UserAccount.this).GetOrders(response);
					String rows[] = new String[orders.size()];
					for (int i = 0; i < orders.size(); i++) {
						OrderList o = orders.get(i);
						rows[i] = "#" + o.order_id + "  " + o.date_added + "\n" + o.status + "  " + o.products + " x  " + o.total;
					}
					showList("Order History", rows, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							showOrder(orders.get(which).order_id);
						}
					});
				}
			});
			break;
		case R.id.btn_account_wishlist:
			request(Request.Method.GET, Const.URL_WISHLIST, null, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					final ArrayList<wishlist> items = new WishListGetter(UserAccount.this).getWishlist(response);
					String rows[] = new String[items.size()];
					for (int i = 0; i < items.size(); i++)
						rows[i] = items.get(i).name + "  " + (items.get(i).special == null || items.get(i).special.equals("") ? items.get(i).price : items.get(i).special);
					showList("Wish List", rows, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(UserAccount.this, SingleProductDrawerActivity.class);
							intent.putExtra("item_id", items.get(which).product_id);
							intent.putExtra("item_name", items.get(which).name);
							startActivity(intent);
						}
					});
				}
			});
			break;
		case R.id.btn_account_address:
			request(Request.Method.GET, Const.URL_ADDRESS, null, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					ArrayList<Place> places = new PlaceGetter(UserAccount.this).getPlaces(response);
					String rows[] = new String[places.size()];
					for (int i = 0; i < places.size(); i++) {
						Place p = places.get(i);
						rows[i] = p.firstname + " " + p.lastname + "\n" + p.address_1 + "\n" + p.city + " " + p.postcode + "\n" + p.zone + ", " + p.country;
					}
					showList("Address Book", rows, null);
				}
			});
			break;
		case R.id.btn_account_edit:
			editAccount();
			break;
		case R.id.btn_account_password:
			changePassword();
			break;
		}
	}

	private void showList(String title, String rows[], DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(this).setTitle(title).setItems(rows, listener).setNegativeButton("Close", null).show();
	}

	private void showOrder(int order_id) {
		request(Request.Method.GET, Const.URL_ORDER_LIST + "/" + order_id, null, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				OrderDetails d = new OrderHistoryDetailsGetter(UserAccount.this).getSingleOrderHistory(response);
				StringBuilder text = new StringBuilder();
				text.append("Date Added: " + d.date_added + "\nPayment Method: " + d.payment_method + "\nShipping Method: " + d.shipping_method + "\n\n");
				for (CartItems item : d.products)
					text.append(item.name + " x " + item.quantity + "  " + item.total + "\n");
				text.append("\n");
				for (Total t : d.totals)
					text.append(t.title + ": " + t.text + "\n");
				text.append("\n");
				for (Order_historie h : d.histories)
					text.append(h.date_added + "  " + h.status + "  " + h.comment + "\n");
				new AlertDialog.Builder(UserAccount.this).setTitle("Order ID: #" + d.order_id).setMessage(text.toString()).setPositiveButton("OK", null).show();
			}
		});
	}

	private void editAccount() {
		final View form = getLayoutInflater().inflate(R.layout.account_edit, null);
		final EditText fname = (EditText) form.findViewById(R.id.et_fname);
		final EditText lname = (EditText) form.findViewById(R.id.et_lname);
		final EditText email = (EditText) form.findViewById(R.id.et_Email);
		final EditText tel = (EditText) form.findViewById(R.id.et_tel);
		final EditText fax = (EditText) form.findViewById(R.id.et_fax);
		fname.setText(customer.firstname);
		lname.setText(customer.lastname);
		email.setText(customer.email);
		tel.setText(customer.telephone);
		fax.setText(customer.fax);
		new AlertDialog.Builder(this).setTitle("Edit Account").setView(form).setNegativeButton("Cancel", null)
				.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						final Map<String, String> params = new HashMap<String, String>();
						params.put("firstname", fname.getText().toString().trim());
						params.put("lastname", lname.getText().toString().trim());
						params.put("email", email.getText().toString().trim());
						params.put("telephone", tel.getText().toString().trim());
						params.put("fax", fax.getText().toString().trim());
						request(Request.Method.PUT, Const.URL_CHANGE_ACCOUNT_DATA, params, new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
								customer.firstname = params.get("firstname");
								customer.lastname = params.get("lastname");
								customer.email = params.get("email");
								customer.telephone = params.get("telephone");
								customer.fax = params.get("fax");
								NoSQLEntity<user> entity = new NoSQLEntity<user>("User", customer.customer_id + "");
								entity.setData(customer);
								NoSQL.with(UserAccount.this).using(user.class).save(entity);
								AppController.getInstance().UNAME = customer.firstname;
								SharedPreferences sp = getSharedPreferences(getResources().getString(R.string.login_Preference), Context.MODE_PRIVATE);
								sp.edit().putString(getResources().getString(R.string.pre_email), customer.email).commit();
								showDetails();
								Toast.makeText(UserAccount.this, "Success: Your account has been successfully updated.", 2000).show();
							}
						});
					}
				}).show();
	}

	private void changePassword() {
		final View form = getLayoutInflater().inflate(R.layout.password_change, null);
		new AlertDialog.Builder(this).setTitle("Change Password").setView(form).setNegativeButton("Cancel", null)
				.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						final String PASSWORD1 = ((EditText) form.findViewById(R.id.et_pass1)).getText().toString().trim();
						final String PASSWORD2 = ((EditText) form.findViewById(R.id.et_pass2)).getText().toString().trim();
						if (!PASSWORD1.equals(PASSWORD2)) {
							new ErrorParser(UserAccount.this).showTextError("Password confirmation does not match password!");
						} else {
							Map<String, String> params = new HashMap<String, String>();
							params.put("password", PASSWORD1);
							params.put("confirm", PASSWORD2);
							request(Request.Method.PUT, Const.URL_CHANGE_PASSWORD, params, new Response.Listener<String>() {
								@Override
								public void onResponse(String response) {
									// the next start logs in with the new password
									SharedPreferences sp = getSharedPreferences(getResources().getString(R.string.login_Preference), Context.MODE_PRIVATE);
									sp.edit().putString(getResources().getString(R.string.pre_pass), PASSWORD1).commit();
									Toast.makeText(UserAccount.this, "Success: Your password has been successfully updated.", 2000).show();
								}
							});
						}
					}
				}).show();
	}

	/** Sends one account request; server errors are shown by ErrorParser. */
	private void request(int method, String url, final Map<String, String> params, final Response.Listener<String> listener) {
		pDialog.show();
		StringRequest jsonObjReq = new StringRequest(method, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				pDialog.hide();
				listener.onResponse(response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				pDialog.hide();
				new ErrorParser(UserAccount.this).ShowError(error);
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
				return params != null ? params : new HashMap<String, String>();
			}
		};
		AppController.getInstance().addToRequestQueue(jsonObjReq, "Account");
	}
}
