package com.openCart.checkout;

import android.os.Bundle;

import com.openCart.volley.Const;

/**
 * Delivery address form: BillingAdddress's form and layout, saved locally under its own entity id
 * and posted to the shipping endpoints. On success it finishes with the Place as the "result"
 * extra.
 */
public class DeliveryAddress extends BillingAdddress {

	public DeliveryAddress() {
		entityId = "Delivery";
		urlRegister = Const.URL_REGISTER2;
		urlGuest = Const.URL_GUEST2;
	}

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		getActionBar().setTitle("Delivery Address");
	}

}
