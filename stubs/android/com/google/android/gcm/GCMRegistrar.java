// Stand-in for the Google Cloud Messaging client library (com.google.android.gcm.GCMRegistrar),
// written for this app. It talks to no Google server: register() stores a generated registration
// id the way the real service's callback would, and both the id and the registered-on-server
// flag are kept in the app's private SharedPreferences.
package com.google.android.gcm;

import java.util.UUID;

import android.content.Context;
import android.content.SharedPreferences;

public final class GCMRegistrar {

	private static final String PREFS = "gcm";
	private static final String PROPERTY_REG_ID = "regId";
	private static final String PROPERTY_ON_SERVER = "onServer";

	private GCMRegistrar() {
	}

	/** The stand-in works on every device. */
	public static void checkDevice(Context context) {
	}

	/** The stand-in needs nothing from the manifest. */
	public static void checkManifest(Context context) {
	}

	/** The stored registration id, or "" if the device is not registered. */
	public static String getRegistrationId(Context context) {
		return prefs(context).getString(PROPERTY_REG_ID, "");
	}

	public static void register(Context context, String... senderIds) {
		prefs(context).edit()
				.putString(PROPERTY_REG_ID, "stand-in-" + UUID.randomUUID())
				.putBoolean(PROPERTY_ON_SERVER, false).commit();
	}

	public static boolean isRegisteredOnServer(Context context) {
		return prefs(context).getBoolean(PROPERTY_ON_SERVER, false);
	}

	public static void setRegisteredOnServer(Context context, boolean flag) {
		prefs(context).edit().putBoolean(PROPERTY_ON_SERVER, flag).commit();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
