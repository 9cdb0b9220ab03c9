/*
 * Lets the user pick a language and a currency from lists fetched from a server, and shows the
 * current choices read from shared preferences. onCreate shows the stored strings and sends a GET
 * for each list. Each GET response stores its parsed list and only then attaches the click
 * listener to its row, so a dialog cannot open before its list exists. Picking an item sends a
 * POST with that item's code; on success the label and the stored string are updated and
 * IsUpdateData is set. On back, if anything changed, the navigation drawer is started in a fresh
 * task; otherwise normal back handling runs.
 */
package com.openCart;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.openCart.JSONParser.ErrorParser;
import com.openCart.JSONParser.CurrencyGetter;
import com.openCart.JSONParser.LanguageGetter;
import com.openCart.model.Currency;
import com.openCart.model.Language;
import com.openCart.volley.AppController;
import com.openCart.volley.Const;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Preference extends Activity implements View.OnClickListener {
	/**
	 * Name of the private preferences file used both by the reads in onCreate and by the writes in
	 * the POST handlers.
	 */
	public static final String MYPREFRANCE = "mypref";
	public static final String LANGUGE = "languge";
	public static final String CURRENCY = "currency";
	/**
	 * One non-cancelable progress dialog is shared by all requests; it is shown before each
	 * request and dismissed by both the success and the error listener.
	 */
	private ProgressDialog pDialog;
	/**
	 * Stays null until the language GET succeeds, and the row's click listener is attached only
	 * then, so onClick never reads it while null.
	 */
	ArrayList<Language> languages;
	ArrayList<Currency> currencys;
	TextView tvLanguage, tvCurrency;
	SharedPreferences sp;
	/**
	 * Display strings read from preferences; each is the empty string when nothing has been stored
	 * yet.
	 */
	private String language, Currency;
	/**
	 * Set to true only by a successful POST; onBackPressed uses it to decide whether to restart at
	 * the drawer.
	 */
	private boolean IsUpdateData=false;
	static String TAG = Preference.class.getSimpleName();  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preference);

		pDialog = new ProgressDialog(this);
		pDialog.setMessage(getResources().getString(R.string.loading));
		pDialog.setCancelable(false);
		tvCurrency = (TextView) findViewById(R.id.tv_currency);
		tvLanguage = (TextView) findViewById(R.id.tv_language);

		SharedPreferences preferences = getSharedPreferences(MYPREFRANCE, Context.MODE_PRIVATE);
		preferences.edit();
        // These literal keys match the ones the POST handlers write, so each label shows exactly
        // the text saved last time, such as a currency saved as symbol, two spaces and title.
        language =preferences.getString("LANGUGE","");
        Currency =preferences.getString("CURRENCY","");
        tvLanguage.setText(language);
        tvCurrency.setText(Currency);
		
		
		// Neither row has a click listener yet; each row is wired up only when its list arrives.
		LanguageOperation(Method.GET, null);
		CurrencyOperation(Method.GET, null);
	}
	@Override
	public void onBackPressed() {
		if(IsUpdateData){
		Intent i=new Intent(Preference.this,NavigationDrawer.class);
		// Clearing the task means the drawer starts over, and the "Ischanges" extra tells it that
		// settings changed.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
		i.putExtra("Ischanges", true);
		Log.d(TAG, "Ischanges Prfrance " );
		startActivity(i);
		finish();}
		else
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_language:
			final Dialog dialogLanguage = new Dialog(this,
					R.style.FullHeightDialog);
			dialogLanguage.getWindow().setBackgroundDrawable(
					new ColorDrawable(Color.parseColor("#00000000")));
			dialogLanguage.setContentView(R.layout.language_dailog_view);

			final TextView tvDialogHeader = (TextView) dialogLanguage
					.findViewById(R.id.tv_dialog_header);
			tvDialogHeader.setText(getResources().getString(
					R.string.select_language));

			final ListView listLanguage = (ListView) dialogLanguage
					.findViewById(R.id.list_language);
			// The one-argument constructor puts the adapter in language mode.
			listLanguage.setAdapter(new LanguageAdapter(languages));

			// A touch outside the dialog does not close it; picking an item dismisses it.
			dialogLanguage.setCanceledOnTouchOutside(false);
			dialogLanguage.show();
			listLanguage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The POST is sent before the dialog closes, but the label changes only once
					// the server answers.
					LanguageOperation(Method.POST, languages.get(position));
					dialogLanguage.dismiss();
				}
			});
			break;
		case R.id.ll_currency:
			final Dialog dialogCurrency = new Dialog(this,
					R.style.FullHeightDialog);
			dialogCurrency.getWindow().setBackgroundDrawable(
					new ColorDrawable(Color.parseColor("#4184F3")));
			dialogCurrency.setContentView(R.layout.language_dailog_view);

			final TextView tvDialogHeader1 = (TextView) dialogCurrency
					.findViewById(R.id.tv_dialog_header);
			tvDialogHeader1.setText(getResources().getString(
					R.string.select_currency));

			final ListView listCurrency = (ListView) dialogCurrency
					.findViewById(R.id.list_language);
			// The boolean only selects the currency constructor and its value is ignored, so this
			// adapter shows currencies.
			listCurrency.setAdapter(new LanguageAdapter(currencys, false));
			
			
			dialogCurrency.setCanceledOnTouchOutside(false);
			dialogCurrency.show();
			listCurrency.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					CurrencyOperation(Method.POST, currencys.get(position));
					dialogCurrency.dismiss();
				}

				
			});
			break;

		}
	}

	// GET loads the language list, POST sets the selected language
	private void LanguageOperation(final int method,
			final Language SelectedLanguage) {
		pDialog.show();
		StringRequest jsonObjCatReq = new StringRequest(method,
				"https://api.example/demo/opencart/app/api/v1/common/language",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// An editor is created for every response, but it is committed only on the
						// POST path.
						final SharedPreferences sp = getSharedPreferences(
								MYPREFRANCE, Context.MODE_PRIVATE);
						final SharedPreferences.Editor editor = sp.edit();
						pDialog.dismiss();
						if (method == Method.GET) {

							LanguageGetter parser = new LanguageGetter(
									Preference.this);
							// The new list replaces any earlier one, and the listener is attached
							// after it, so the dialog always receives a parsed list.
							languages = parser.getLanguages(response);
							findViewById(R.id.ll_language).setOnClickListener(
									Preference.this);
						} else {
							IsUpdateData=true;
							tvLanguage.setText(SelectedLanguage.name);
							// The stored value is read back from the label, so what is saved is
							// exactly what is shown.
							editor.putString("LANGUGE", tvLanguage.getText()
									.toString());
							editor.commit();
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.d(TAG, "Error: WISHLIST " + error.getMessage());
						pDialog.dismiss();
						// On error, neither the label, the stored value nor IsUpdateData changes;
						// the failure is handed to ErrorParser.ShowError.
						new ErrorParser(Preference.this).ShowError(error);
					}
				}) {
			/**
			 * Passing some request headers
			 * */
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				// Every request carries the same two header pairs taken from Const.
				headers.put(Const.Param1_KEY, Const.Param1_VALUE);
				headers.put(Const.Param2_KEY, Const.Param2_VALUE);
				return headers;
			}

			@Override
			protected Map<String, String> getParams() {

				Map<String, String> params = new HashMap<String, String>();
				// A GET sends no parameters; a POST sends the chosen item's code under "code",
				// which is why SelectedLanguage may be null only for GET.
				if (method == Method.POST) {
					params.put("code", SelectedLanguage.code);
					Log.d("code", SelectedLanguage.code);
				}
				return params;
			}
		};

		// Adding request to request queue
		AppController.getInstance().addToRequestQueue(jsonObjCatReq, "catrItems");
	}

	// GET loads the currency list, POST sets the selected currency
	private void CurrencyOperation(final int method,
			final Currency SelectedCurrency) {
		pDialog.show();
		StringRequest jsonObjCatReq = new StringRequest(method,
				"https://api.example/demo/opencart/app/api/v1/common/currency",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						final SharedPreferences sp = getSharedPreferences(
								MYPREFRANCE, Context.MODE_PRIVATE);
						final SharedPreferences.Editor editor = sp.edit();
						pDialog.dismiss();
						if (method == Method.GET) {

							CurrencyGetter parser = new CurrencyGetter(
									Preference.this);
							currencys = parser.getCurrency(response);
							findViewById(R.id.ll_currency).setOnClickListener(
									Preference.this);
						} else {
							IsUpdateData=true;
							Log.d(TAG, "post");
							// For example, symbol "$" and title "US Dollar" give "$  US Dollar"
							// with two spaces, while the list rows use one space.
							String strCurrency=new StringBuilder().append(SelectedCurrency.symbol).append("  ").append(SelectedCurrency.title).toString();
					

							tvCurrency.setText(strCurrency);
							editor.putString("CURRENCY", tvCurrency.getText()
									.toString());
							editor.commit();
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.d(TAG, "Error: WISHLIST " + error.getMessage());
						pDialog.dismiss();
						new ErrorParser(Preference.this).ShowError(error);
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
				if (method == Method.POST) {
					params.put("code", SelectedCurrency.code);

				}
				return params;
			}
		};

		// Adding request to request queue
		AppController.getInstance().addToRequestQueue(jsonObjCatReq, "catrItems");
	}

	// list adapter for languages or currencies

	private class LanguageAdapter extends BaseAdapter {
		/**
		 * Only one of the two lists is set, depending on the constructor used; IsLanguage picks
		 * which list getCount and getView read.
		 */
		ArrayList<Language> language;
		ArrayList<Currency> currencys;
		Context context;
		boolean IsLanguage = true;

		public LanguageAdapter(ArrayList<Language> language) {
			this.language = language;
			context = Preference.this;
		}

		public LanguageAdapter(ArrayList<Currency> currencys, boolean flag) {
			this.currencys = currencys;
			context = Preference.this;
			IsLanguage = false;
		}

		@Override
		public int getCount() {
			// Counts whichever list is active, so a row is built for each language or each
			// currency.
			return IsLanguage ? language.size() : currencys.size();

		}

		@Override
		public Object getItem(int position) {
			// The click listeners index the activity's own lists by position, so they never call
			// getItem or getItemId.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View v = inflater.inflate(R.layout.single_languge_item, null,
					false);
			
			TextView tv_name = ((TextView) v.findViewById(R.id.tv_language));
			if(IsLanguage){
			tv_name.setText(language.get(position).name);
			// The flag image is made visible only for language rows; currency rows keep the
			// layout's default visibility.
			final ImageView img = (ImageView) v.findViewById(R.id.img_language);
			img.setVisibility(View.VISIBLE);
			String imgLanguage = language.get(position).image;
			if (imgLanguage != null) {
				ImageLoader imageLoader = AppController.getInstance()
						.getImageLoader();

				// The image loads asynchronously, and the listener captures this row's ImageView,
				// so the bitmap goes into the row it was requested for.
				imageLoader.get(imgLanguage, new ImageLoader.ImageListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e(TAG, "Image Load Error: " + error.getMessage());
					}

					@Override
					public void onResponse(ImageLoader.ImageContainer response,
							boolean arg1) {
						// Volley's ImageLoader can call back with a null bitmap before the image
						// arrives, so the view is set only when a bitmap is present.
						if (response.getBitmap() != null) {
							// load image into imageview
							img.setImageBitmap(response.getBitmap());
						}
					}
				});

			}}
			else{	
				// Currency rows show the symbol, one space and then the title.
				String strCurrency=new StringBuilder().append(currencys.get(position).symbol).append(" ").append(currencys.get(position).title).toString();
				tv_name.setText(strCurrency);
						
			}
			
			return v;
		}

	}
}
