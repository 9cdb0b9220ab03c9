package com.openCart;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.openCart.model.AppSettings;

/**
 * The store's details, as InitGetter.getSetting stored them in AppSettings.
 */
public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		((TextView) findViewById(R.id.tvAbout_name)).setText(AppSettings.store_name);
		((TextView) findViewById(R.id.tvAbout_details)).setText(AppSettings.store_owner
				+ "\n" + AppSettings.store_address + "\nEmail: " + AppSettings.store_email
				+ "\nTelephone: " + AppSettings.store_telephone + "\nFax: "
				+ AppSettings.store_fax);
	}
}
