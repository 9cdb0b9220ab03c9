/*
 * Shows a contact form with icons for the shop's email and social pages. Send checks name, email
 * and question in turn for emptiness, shows the first failing message through ErrorParser, and
 * otherwise posts the three fields to the contact endpoint. Success shows a toast and clears the
 * form, and a network error is shown by ErrorParser. The icons start an email chooser or open a
 * web page, and Cancel closes the activity.
 */
package com.openCart;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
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

public class ContactUsActivity extends ActionBarActivity implements View.OnClickListener {
	private ProgressDialog pDialog;
	private final String TAG = ContactUsActivity.class.getSimpleName();
	private EditText  edtName,edtEmail,edtQuestions;
	
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.contact_us);

		// Not cancelable, so it stays until send_mail's response or error listener dismisses it.
		pDialog = new ProgressDialog(this);
		pDialog.setMessage(getResources().getString(R.string.loading));
		pDialog.setCancelable(false);
		
		// The action bar title is found through the platform's own "action_bar_title" id, which
		// the app's R class does not hold.
		int titleId = getResources().getIdentifier("action_bar_title", "id", "android");
		TextView titleTextView = (TextView) findViewById(titleId);
		titleTextView.setTextColor(Color.parseColor("#4E6A9F"));
		getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffffff")));


		edtEmail = (EditText) findViewById(R.id.edt_email);
		edtName = (EditText) findViewById(R.id.edt_name);
		edtQuestions = (EditText)findViewById(R.id.edt_question);
		
		Button  bSend = (Button) findViewById(R.id.bContactUs_send);
		Button  bCancel = (Button) findViewById(R.id.bContactUs_cancel);
		
		bSend.setOnClickListener(this);
		bCancel.setOnClickListener(this);
		
		((ImageView) findViewById(R.id.ivAbout_email)).setOnClickListener(this);
		((ImageView) findViewById(R.id.ivAbout_facebook)).setOnClickListener(this);
		((ImageView) findViewById(R.id.ivAbout_twitter)).setOnClickListener(this);
		((ImageView) findViewById(R.id.ivAbout_gplus)).setOnClickListener(this);
		((ImageView) findViewById(R.id.ivAbout_ig)).setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.ivAbout_email:
			// ACTION_SEND with an email type, wrapped in a chooser, lets the user pick a mail app
			// with the shop address filled in as the recipient.
			Intent browserIntent = new Intent(Intent.ACTION_SEND);
			browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			browserIntent.setType("vnd.android.cursor.item/email");
			browserIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { " CS@SHOP.EXAMPLE" });
			startActivity(Intent.createChooser(browserIntent, "Send mail using..."));
			break;

		case R.id.ivAbout_facebook:
			browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/exampleshop"));
			startActivity(browserIntent);
			break;

		case R.id.ivAbout_twitter:
			browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/exampleshop"));
			startActivity(browserIntent);
			break;

		case R.id.ivAbout_gplus:
			browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://plus.google.com/+ExampleShop/posts"));
			startActivity(browserIntent);
			break;

		case R.id.ivAbout_ig:
			browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.pinterest.com/exampleshop/exampleshop/"));
			startActivity(browserIntent);
			break;
			
		case R.id.bContactUs_cancel:
			finish();
			break;
			
		case R.id.bContactUs_send:
			ErrorParser error = new ErrorParser(this);
			// Only emptiness is checked, in the order name, email, question; the first empty field
			// decides the single message shown, and no request is made.
			if(edtName.getText().toString().equals(""))
			{
				error.showTextError("Name must be between 3 and 32 characters!");
			}
			else if(edtEmail.getText().toString().equals("")){
				error.showTextError("E-Mail Address does not appear to be valid!");
			}
			else if(edtQuestions.getText().toString().equals("")){
				error.showTextError("Question are required!");
			}
			else
			{
				send_mail();	
			}
			
			break;

		default:
			break;
		}
	}
	/**
	 * Posts the form to the contact endpoint with the shared headers, showing the loading dialog
	 * until a response or error arrives.
	 */
	private void send_mail() {
		pDialog.show();
		final StringRequest jsonObjCatReq = new StringRequest(Request.Method.POST,
				"https://api.example/demo/opencart/app/api/v1/information/contact", new Response.Listener<String>() {
			@Override
			public void onResponse(final String response) {
				// On success the three fields are cleared after the toast.
				pDialog.dismiss();
				Toast.makeText(ContactUsActivity.this, "Your question has been successfully sent. We will answer you as soon as possible.", 2000).show();
				edtName.setText("");
				edtQuestions.setText("");
				edtEmail.setText("");
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// The dialog is dismissed after the error is shown, and the fields keep their text
				// so the user can retry.
				new ErrorParser(ContactUsActivity.this).ShowError(error);
				pDialog.dismiss();
			}
		}) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put(Const.Param1_KEY, Const.Param1_VALUE);
				headers.put(Const.Param2_KEY, Const.Param2_VALUE);
				return headers;
			}

			@Override
		    protected Map<String, String> getParams() {
		        Map<String, String> params = new HashMap<String, String>();
		        // The values are read from the fields when Volley builds the body, not when Send
		        // was tapped.
		        params.put("name",edtName.getText().toString());
		        params.put("email",edtEmail.getText().toString());
		        params.put("enquiry",edtQuestions.getText().toString());
		        return params;
		    }

		};
		// Queued under its own tag through the app-wide Volley queue.
		AppController.getInstance().addToRequestQueue(jsonObjCatReq,"COMMENT");
	}

}
