package com.openCart.checkout;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.openCart.JSONParser.ErrorParser;
import com.openCart.JSONParser.OrderHistoryDetailsGetter;
import com.openCart.R;
import com.openCart.config.Config;
import com.openCart.model.CartItems;
import com.openCart.model.OrderDetails;
import com.openCart.model.Place;
import com.openCart.model.Total;
import com.openCart.volley.AppController;
import com.openCart.volley.Const;

import java.util.HashMap;
import java.util.Map;

/**
 * Walks the checkout steps one after another with startActivityForResult: billing address, then
 * (when the cart needs shipping) delivery address and delivery method, then payment method. Each
 * choice is shown as it returns. A cancelled step leaves the user here; tapping its row starts it
 * again. After the payment method the order is confirmed and shown; Confirm Order pays for it and
 * finishes it.
 */
public class CheckOutActivity extends ActionBarActivity implements View.OnClickListener {
	static String TAG = CheckOutActivity.class.getSimpleName();
	private ProgressDialog pDialog;
	boolean shipping_status;
	TextView tvBilling, tvDelivery, tvDeliveryMethod, tvPayment, tvOrder;
	Button bConfirm;
	OrderDetails order;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.checkout_steps);
		getActionBar().setTitle("Checkout");

		pDialog = new ProgressDialog(this);
		pDialog.setMessage(getResources().getString(R.string.loading));
		pDialog.setCancelable(false);

		shipping_status = getIntent().getBooleanExtra("shipping_status", false);
		tvBilling = (TextView) findViewById(R.id.tv_billing_address);
		tvDelivery = (TextView) findViewById(R.id.tv_delivery_address);
		tvDeliveryMethod = (TextView) findViewById(R.id.tv_delivery_method);
		tvPayment = (TextView) findViewById(R.id.tv_payment_method);
		tvOrder = (TextView) findViewById(R.id.tv_order);
		bConfirm = (Button) findViewById(R.id.btn_confirm_order);
		tvBilling.setOnClickListener(this);
		tvDelivery.setOnClickListener(this);
		tvDeliveryMethod.setOnClickListener(this);
		tvPayment.setOnClickListener(this);
		bConfirm.setOnClickListener(this);
		if (!shipping_status) {
			tvDelivery.setVisibility(View.GONE);
			tvDeliveryMethod.setVisibility(View.GONE);
		}
		startStep(Config.REQUEST_CODE_SET_BILLING_PLACE);
	}

	/**
	 * Logged-in customers pick an address through SelectAddress; guests fill the form directly.
	 */
	private void startStep(int requestCode) {
		boolean login = AppController.getInstance().isLogin;
		Intent intent;
		switch (requestCode) {
		case Config.REQUEST_CODE_SET_BILLING_PLACE:
			intent = new Intent(this, login ? SelectAddress.class : BillingAdddress.class);
			intent.putExtra(Config.Activity_name, "BillingAdddress");
			break;
		case Config.REQUEST_CODE_SET_DELIVERY_PLACE:
			intent = new Intent(this, login ? SelectAddress.class : DeliveryAddress.class);
			intent.putExtra(Config.Activity_name, "DeliveryAddress");
			break;
		case Config.REQUEST_CODE_SET_DELIVERY_METHOD:
			intent = new Intent(this, DeliveryMethod.class);
			break;
		default:
			intent = new Intent(this, PaymentMethod.class);
		}
		startActivityForResult(intent, requestCode);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_billing_address:
			startStep(Config.REQUEST_CODE_SET_BILLING_PLACE);
			break;
		case R.id.tv_delivery_address:
			startStep(Config.REQUEST_CODE_SET_DELIVERY_PLACE);
			break;
		case R.id.tv_delivery_method:
			startStep(Config.REQUEST_CODE_SET_DELIVERY_METHOD);
			break;
		case R.id.tv_payment_method:
			startStep(Config.REQUEST_CODE_SET_PAYMENT_METHOD);
			break;
		case R.id.btn_confirm_order:
			send(Request.Method.GET, Const.URL_PAY);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_OK)
			return;
		switch (requestCode) {
		case Config.REQUEST_CODE_SET_BILLING_PLACE:
			tvBilling.setText("Billing address: " + placeText(data));
			startStep(shipping_status ? Config.REQUEST_CODE_SET_DELIVERY_PLACE
					: Config.REQUEST_CODE_SET_PAYMENT_METHOD);
			break;
		case Config.REQUEST_CODE_SET_DELIVERY_PLACE:
			tvDelivery.setText("Delivery address: " + placeText(data));
			startStep(Config.REQUEST_CODE_SET_DELIVERY_METHOD);
			break;
		case Config.REQUEST_CODE_SET_DELIVERY_METHOD:
			tvDeliveryMethod.setText("Delivery method: " + data.getStringExtra("result"));
			startStep(Config.REQUEST_CODE_SET_PAYMENT_METHOD);
			break;
		case Config.REQUEST_CODE_SET_PAYMENT_METHOD:
			send(Request.Method.POST, Const.URL_CONFIRM);
			break;
		}
	}

	private String placeText(Intent data) {
		Place p = (Place) data.getSerializableExtra("result");
		return p.firstname + " " + p.lastname + ", " + p.address_1 + ", " + p.city;
	}

	/**
	 * Confirm shows the order and its payment method; pay is followed by success, which empties
	 * the cart on the server, so the cart count here goes back to 0.
	 */
	private void send(int method, final String url) {
		pDialog.show();
		StringRequest request = new StringRequest(method, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						pDialog.hide();
						Log.d(TAG, url + " " + response);
						if (url.equals(Const.URL_CONFIRM)) {
							order = new OrderHistoryDetailsGetter(CheckOutActivity.this)
									.getSingleOrderHistory(response);
							tvPayment.setText("Payment method: " + order.payment_method);
							String text = "Order #" + order.order_id + "\n";
							for (CartItems item : order.products)
								text += item.name + " x " + item.quantity + "  " + item.total + "\n";
							for (Total total : order.totals)
								text += total.title + ": " + total.text + "\n";
							tvOrder.setText(text);
							bConfirm.setVisibility(View.VISIBLE);
						} else if (url.equals(Const.URL_PAY)) {
							send(Request.Method.GET, Const.URL_SUCCESS);
						} else {
							tvOrder.setText("Your order #" + order.order_id + " has been placed!");
							bConfirm.setVisibility(View.GONE);
							AppController.cartItem = 0;
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						pDialog.hide();
						new ErrorParser(CheckOutActivity.this).ShowError(error);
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
		AppController.getInstance().addToRequestQueue(request, "CheckOut");
	}

}
