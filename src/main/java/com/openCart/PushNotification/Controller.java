package com.openCart.PushNotification;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.openCart.volley.Const;

/**
 * Network check and the shop server side of push registration.
 */
public class Controller {

	public static boolean isConnectingToInternet(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo info = connectivity.getActiveNetworkInfo();
			return info != null && info.isConnected();
		}
		return false;
	}

	/**
	 * Sends the registration id to the shop server and, on success, marks it registered on server.
	 * Blocks until the server answers, so it must not run on the UI thread.
	 */
	public static void register(Context context, String regId) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(Const.SERVER_URL + regId).openConnection();
			conn.setRequestProperty(Const.Param1_KEY, Const.Param1_VALUE);
			conn.setRequestProperty(Const.Param2_KEY, Const.Param2_VALUE);
			int status = conn.getResponseCode();
			Log.d(Const.TAG, "register on server: " + status);
			if (status >= 200 && status < 300) {
				GCMRegistrar.setRegisteredOnServer(context, true);
			}
		} catch (IOException e) {
			Log.e(Const.TAG, "register on server failed: " + e.getMessage());
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}
}
