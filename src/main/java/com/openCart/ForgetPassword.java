/*
 * Lets a user ask for a password reset by email. onCreate wires the cancel and send buttons to
 * this activity's onClick. Send posts the typed address to the forgotten-password endpoint through
 * the shared Volley queue from AppController. A modal progress dialog stays up from queuing until
 * a callback dismisses it. Success shows a toast and closes the activity, while failure hands the
 * VolleyError to ErrorParser and leaves the screen open for another try.
 */
package com.openCart;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.openCart.JSONParser.ErrorParser;
import com.openCart.volley.AppController;
import com.openCart.volley.Const;

import java.util.HashMap;
import java.util.Map;

public class ForgetPassword extends Activity implements View.OnClickListener{

	String TAG = ForgetPassword.class.getSimpleName();
	private ProgressDialog pDialog;
	Button btn_forget_cancel;
	Button btn_forget_send;
	EditText et_forget_email;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_password);
		
		// The dialog is non-cancelable, so the back key cannot close it and only
		// hideProgressDialog removes it.
		pDialog = new ProgressDialog(ForgetPassword.this);
		pDialog.setMessage(getResources().getString(R.string.loading));
		pDialog.setCancelable(false);

		btn_forget_cancel = (Button) findViewById(R.id.button_cancel);
		btn_forget_send =(Button) findViewById(R.id.button_send);
		et_forget_email = (EditText) findViewById(R.id.edittext_forgetemail);
		
		btn_forget_cancel.setOnClickListener(this);
		btn_forget_send.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_cancel:
			finish();
			break;
		case R.id.button_send:
			// An empty field is rejected locally with no network call, but text made only of
			// spaces passes this check.
			if (et_forget_email.getText().toString().equals("")) {
				new ErrorParser(ForgetPassword.this).showTextError("A email was required ");
			} else {
				Log.d(TAG, "send click");
				pDialog.show();
				StringRequest jsonObjCatReq = new StringRequest(Request.Method.POST,"https://shop.example/opencart/app/api/v1/account/forgotten", new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
								hideProgressDialog();
								Toast.makeText(ForgetPassword.this,"Password was send in your Email", 2000).show();	
								Log.d(TAG, "Response" + response);
								// Closing after success returns the user to the screen that
								// started this activity.
								finish();
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								hideProgressDialog();
								new ErrorParser(
										ForgetPassword.this)
										.ShowError(error);
							}
						}) {
					@Override
					public Map<String, String> getHeaders()
							throws AuthFailureError {
						HashMap<String, String> headers = new HashMap<String, String>();

						headers.put(Const.Param1_KEY, Const.Param1_VALUE);
						headers.put(Const.Param2_KEY, Const.Param2_VALUE);
						return headers;
					}

					@Override
					protected Map<String, String> getParams() {
						Map<String, String> params = new HashMap<String, String>();
						// Volley calls getParams when it builds the form body, so the email is
						// read from the field at send time rather than captured at the click.
						params.put("email", et_forget_email.getText().toString());
						
						return params;
					}
				};
				AppController.getInstance().addToRequestQueue(jsonObjCatReq,"FORGET_PASSWORD");
			}
		// The send case has no break of its own and runs on into default, whose break ends the
		// switch.
		default:
			break;
		}
	}
	private void hideProgressDialog() {
		// The isShowing guard makes this a no-op when the dialog is not up.
		if (pDialog.isShowing()) {
			pDialog.dismiss();
		}
	}
}
