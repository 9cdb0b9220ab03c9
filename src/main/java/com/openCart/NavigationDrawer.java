package com.openCart;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.openCart.JSONParser.CategoryGetter;
import com.openCart.model.Category;
import com.openCart.model.UserOperation;
import com.openCart.volley.AppController;
import com.openCart.volley.Const;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Main screen: home page in frame_container, categories in the left drawer, search results and
 * the cart as fragments.
 */
public class NavigationDrawer extends ActionBarActivity {

	private static final String[] FIXED_ENTRIES = { "Home", "All Categories", "Specials", "Latest" };
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private FragmentManager fragmentManager = getSupportFragmentManager();
	private ArrayList<Category> categories = new ArrayList<Category>();
	private Menu menu;
	static String TAG = NavigationDrawer.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The screen builds its fragment again below, so none is restored from the saved state:
		// the fragments take constructor arguments and cannot be re-created by the system.
		super.onCreate(null);
		setContentView(R.layout.navigation_drawer);

		int titleId = getResources().getIdentifier("action_bar_title", "id",
				"android");
		TextView titleTextView = (TextView) findViewById(titleId);
		titleTextView.setTextColor(Color.parseColor("#4E6A9F"));
		getActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor("#ffffff")));

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.list_slidermenu);
		mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				onDrawerItem(pos);
			}
		});
		showDrawerEntries();

		fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged() {
				if (fragmentManager.getBackStackEntryCount() == 0)
					finish();
			}
		});

		setFragment(new MainActivity(this, getIntent().getBooleanExtra("Ischanges", false)));
		getCategories();
		handleSearch(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleSearch(intent);
	}

	private void handleSearch(Intent intent) {
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			String query = intent.getStringExtra(SearchManager.QUERY);
			setFragment(new LatestProductsActivity(this, LatestProductsActivity.TAG_SEARCH, 0, query));
		}
	}

	public void setFragment(Fragment fragment) {
		fragmentManager.beginTransaction().replace(R.id.frame_container, fragment)
				.addToBackStack(null).commit();
		mDrawerLayout.closeDrawer(mDrawerList);
	}

	public void setFragment(Fragment fragment, String title) {
		setFragment(fragment);
		setTitle(title);
	}

	private void showDrawerEntries() {
		ArrayList<String> entries = new ArrayList<String>();
		for (String entry : FIXED_ENTRIES)
			entries.add(entry);
		for (Category category : categories)
			entries.add(category.name);
		mDrawerList.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, entries));
	}

	private void onDrawerItem(int pos) {
		switch (pos) {
		case 0:
			setFragment(new MainActivity(this, false));
			break;
		case 1:
			setFragment(new ShopActivity(this, "0", categories, FIXED_ENTRIES[1]), FIXED_ENTRIES[1]);
			break;
		case 2:
			setFragment(new LatestProductsActivity(this, 2, 0, FIXED_ENTRIES[2]));
			break;
		case 3:
			setFragment(new LatestProductsActivity(this, 0, 0, FIXED_ENTRIES[3]));
			break;
		default:
			Category category = categories.get(pos - FIXED_ENTRIES.length);
			setFragment(new ShopActivity(this, category.category_id + "",
					category.categories, category.name), category.name);
		}
	}

	private void getCategories() {
		StringRequest categoryReq = new StringRequest(Request.Method.GET,
				Const.URL_CATEGORY_LIST, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						ArrayList<Category> list = new CategoryGetter(NavigationDrawer.this)
								.getCategories(response);
						if (list != null) {
							categories = list;
							showDrawerEntries();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.d(TAG, "Error: " + error.getMessage());
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put(Const.Param1_KEY, Const.Param1_VALUE);
				headers.put(Const.Param2_KEY, Const.Param2_VALUE);
				return headers;
			}
		};
		AppController.getInstance().addToRequestQueue(categoryReq, "category");
	}

	/** Cart menu icon from AppController.cartItem, as on the product page. */
	public void setMenu() {
		SingleProductDrawerActivity.setMenu(menu);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_single_product, menu);
		this.menu = menu;
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		SearchView searchView = (SearchView) menu.findItem(R.id.mnSearch).getActionView();
		searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
		menu.findItem(R.id.mnAddComment).setVisible(false);

		if (AppController.getInstance().isLogin) {
			menu.findItem(R.id.mnLogIn1).setTitle("Logout");
			MenuItem mnUser = menu.findItem(R.id.mnUser);
			mnUser.setTitle(AppController.getInstance().UNAME);
			mnUser.setVisible(true);
		}
		if (AppController.getInstance().status == 0)
			setMenu();
		else
			menu.findItem(R.id.mnCart).setVisible(false);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		SearchView mSearchView = (SearchView) menu.findItem(R.id.mnSearch).getActionView();
		int searchImgId = getResources().getIdentifier("android:id/search_button", null, null);
		ImageView v = (ImageView) mSearchView.findViewById(searchImgId);
		v.setImageResource(R.drawable.search);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (mDrawerLayout.isDrawerOpen(Gravity.LEFT))
			mDrawerLayout.closeDrawer(Gravity.LEFT);
		int id = item.getItemId();
		if (id == R.id.mnCart) {
			setFragment(new CartView(this));
		} else if (id == R.id.mnUser) {
			startActivity(new Intent(getBaseContext(), UserAccount.class));
		} else if (id == R.id.mnPreference) {
			startActivity(new Intent(getBaseContext(), Preference.class));
		} else if (id == R.id.mnAbout) {
			startActivity(new Intent(getBaseContext(), AboutActivity.class));
		} else if (id == R.id.mnContactUs) {
			startActivity(new Intent(getBaseContext(), ContactUsActivity.class));
		} else if (id == R.id.mnLogIn1) {
			if (!AppController.getInstance().isLogin)
				startActivity(new Intent(getBaseContext(), Login.class));
			else
				new UserOperation(this).doLogout();
		}
		return true;
	}

	@Override
	protected void onRestart() {
		invalidateOptionsMenu();
		super.onRestart();
	}
}
