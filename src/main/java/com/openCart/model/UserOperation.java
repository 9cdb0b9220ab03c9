/*
 * Logs the customer out with one GET to the logout endpoint; only when it succeeds is local
 * session state wiped and the app restarted at NavigationDrawer. On failure nothing local changes,
 * so the user stays signed in on the device. The progress dialog shown at the start is hidden on
 * both paths through hideProgressDialog.
 */
package com.openCart.model;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.colintmiller.simplenosql.NoSQL;
import com.openCart.NavigationDrawer;
import com.openCart.R;
import com.openCart.utils.TinyDB;
import com.openCart.volley.AppController;
import com.openCart.volley.Const;

import java.util.HashMap;
import java.util.Map;

public class UserOperation {
  Context context;
  SharedPreferences sp;
  
  
  /**
   * Opens the private preferences file named by R.string.login_Preference; doLogout later clears
   * it.
   */
  public UserOperation(Context c){
	  this.context=c;
	  pDialog = new ProgressDialog(c);
		pDialog.setMessage(c.getResources().getString(R.string.loading));
		pDialog.setCancelable(false);
		sp = context.getSharedPreferences(context
				.getResources().getString(R.string.login_Preference), Context.MODE_PRIVATE);
  }
  
  
	private String TAG = "Logout";
	// Progress dialog
	private ProgressDialog pDialog;
	

	public void doLogout() {
		
		pDialog.show();
		
		StringRequest jsonObjCatReq = new StringRequest(Request.Method.GET,
				"https://store.example/opencart/app/api/v1/account/logout",

		new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				hideProgressDialog();
				Log.d(TAG, "Response" + response);
				Toast.makeText(context, "Sussesfully logout", 2000).show();
				NoSQL.with(context).using(user.class).bucketId("User").delete();
				// Removes the stored user record from the "User" bucket, then resets the shared
				// cart count and login flag so other screens see a logged-out state.
				AppController.cartItem=0;
				AppController.getInstance().isLogin=false;
				
				
			    SharedPreferences.Editor ed=sp.edit();
			    ed.clear();
			    // commit writes synchronously, so the preferences are already empty before the new
			    // activity starts.
			    ed.commit();
			    TinyDB tinydb=new TinyDB(context);
			    tinydb.clear();
			    
			    Intent i=new Intent(context,NavigationDrawer.class);
			    // CLEAR_TASK with NEW_TASK drops the existing back stack, so Back cannot return to
			    // signed-in screens; NEW_TASK also allows starting from a non-activity context.
			    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
			    context.startActivity(i);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.d(TAG, "Error: " + error.getMessage());
				Toast.makeText(context, "Error: Not scussesfully logout", 2000).show();
			
				hideProgressDialog();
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
			};

			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				return params;
			}
		};

		AppController.getInstance().addToRequestQueue(jsonObjCatReq, "LOGOUT");
	}
	
	private void hideProgressDialog() {
		// Guarded so hiding a dialog that is not showing does nothing.
		if (pDialog.isShowing())
			pDialog.dismiss();
	}
   
	

}
