/*
 * Registers the device for GCM push messages when it is online. A device with no registration id
 * asks GCM for one. A device that has an id but is not marked as registered on the app server
 * sends that id to the server on a background thread. Any exception is logged, not thrown.
 */
package com.openCart.PushNotification;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.openCart.volley.Const;

public class RegisterPushNotification {
	
	private static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";

	Context context;
	AsyncTask<Void, Void, Void> mRegisterTask;

	
	public RegisterPushNotification(Context context) {
		this.context = context;
	}

	public void doRegistration() {

		try {

			// When offline, it only shows a toast and registers nothing.
			if (!Controller.isConnectingToInternet(context)) {
				Toast.makeText(context,
						"Please connect to Internet connection",
						Toast.LENGTH_SHORT).show();

			} else {
				GCMRegistrar.checkDevice(context);
				GCMRegistrar.checkManifest(context);
				// An empty id means GCM registration has not completed on this device.
				final String regId = GCMRegistrar.getRegistrationId(context);

				// Check if regid already presents
				if (regId.equals("")) {

					// Registration is not present, register now with GCM
					Log.d(Const.TAG, "SENDER ID" + GCM_SENDER_ID);

					// The id is not returned here; GCMRegistrar delivers it later through its
					// registration callback.
					GCMRegistrar.register(context, GCM_SENDER_ID);
				} else {
					// Device is already registered on GCM
					if (GCMRegistrar.isRegisteredOnServer(context)) {
						// Skips registration.

						Log.d(Const.TAG,
								"Already registered with GCM Server");

					} else {
						// Try to register again, but not in the UI thread.

						mRegisterTask = new AsyncTask<Void, Void, Void>() {

							@Override
							protected Void doInBackground(Void... params) {

								Log.d("REG id", "ID" + regId);

								Controller.register(context, regId);

								return null;
							}

							@Override
							protected void onPostExecute(Void result) {
								// Clearing the field once the task finishes drops the reference to
								// the completed task.
								mRegisterTask = null;
							}

						};

						// execute AsyncTask
						mRegisterTask.execute(null, null, null);
					}
				}
			}
		} catch (Exception e) {
			Log.d("RegisterPushNotification", e.toString());
		}
	}

}
