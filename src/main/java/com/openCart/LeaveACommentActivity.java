/*
 * Collects a product review (a name, text and star rating) and posts it for the product id the
 * fragment was built with. onCreateView wires the cancel and save buttons to this fragment's
 * onClick. Save checks both text fields and then calls doComment, which queues a POST through
 * AppController behind a non-cancelable progress dialog. Cancel and a successful post both close
 * the fragment through the host's finishCurrentFragment. A failure is reported through
 * ErrorParser, and the form stays filled for another try.
 */
package com.openCart;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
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

public class LeaveACommentActivity extends Fragment implements
		View.OnClickListener {
	private static String TAG = LeaveACommentActivity.class.getSimpleName();
	public SingleProductDrawerActivity context;
	private EditText edt_comment;
	private EditText edt_name;
	private int ITEM_ID;
	private ProgressDialog pDialog;
	private RatingBar ratin_product;

	/**
	 * ITEM_ID goes into the review URL path; for example, 42 gives a path ending in
	 * product/42/review.
	 */
	public LeaveACommentActivity(SingleProductDrawerActivity context, int ITEM_ID) {
		this.context = context;
		this.ITEM_ID = ITEM_ID;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.leave_comment, container, false);
		edt_name = (EditText) v.findViewById(R.id.editText_Name);
		edt_comment = (EditText) v.findViewById(R.id.editText_comment);
		ratin_product = (RatingBar) v.findViewById(R.id.ratinProduct);
		
		v.findViewById(R.id.btnComment_cancel).setOnClickListener(this);
		v.findViewById(R.id.btnComment_save).setOnClickListener(this);
		
		// pDialog exists only once the view is built; doComment needs it, and in this code it is
		// reached only from the save button.
		pDialog = new ProgressDialog(context);
		pDialog.setMessage(getResources().getString(R.string.loading));
		pDialog.setCancelable(false);
		return v;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnComment_cancel:
			context.finishCurrentFragment();
			break;
		case R.id.btnComment_save:
			// Both name and text must be non-empty, but the rating is not checked, so a zero-star
			// review can be sent.
			if (edt_comment.getText().toString().equals("")
					|| edt_name.getText().toString().equals(""))
				new ErrorParser(context).showTextError(
						"Your Name or Review are Required...");
			else
				doComment();

			break;
		default:
			break;
		}
	}

	public void doComment() {
		pDialog.show();
		StringRequest jsonObjCatReq = new StringRequest(Request.Method.POST,
				"https://shop.example/opencart/app/api/v1/product/product/" + ITEM_ID + "/review",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// The dialog is dismissed before the fragment is closed, so it does not
						// stay up over the host.
						pDialog.dismiss();
						Toast.makeText(
								context,
								" Review has been submitted to the webmaster for approval",
								2000).show();
						context.finishCurrentFragment();
						Log.d(TAG, "Response" + response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On failure the fragment stays open with its fields intact; only the
						// dialog is dismissed.
						new ErrorParser(context).ShowError(error);
						pDialog.dismiss();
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
				Map<String, String> params = new HashMap<String, String>();
				params.put("name", edt_name.getText().toString());
				params.put("text", edt_comment.getText().toString());
				// The float rating is turned into text by concatenation, so 3.5 stars sends "3.5"
				// and 4 stars sends "4.0".
				params.put("rating", ratin_product.getRating() + "");

				return params;
			}
		};

		AppController.getInstance().addToRequestQueue(jsonObjCatReq, "COMMENT");

	}

}
