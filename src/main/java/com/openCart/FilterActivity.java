/*
 * Lets the user tick filters within one filter group and writes the choice into the shared
 * SelectedFilter list held by AppController. onCreate parses the group from the "filters" intent
 * extra: the id, the name and a "filter" array that Jackson maps to Filter objects. It then seeds
 * UserselectedFilter from any earlier selection stored for the same group id. Each row's checkbox
 * adds to or removes from UserselectedFilter through Iscontains. Done replaces the group's entry
 * in a copy of the shared list and returns RESULT_OK, while Cancel finishes without setting a
 * result or touching shared state.
 */
package com.openCart;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.openCart.model.Filter;
import com.openCart.model.FilterGroup;
import com.openCart.volley.AppController;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONObject;

public class FilterActivity extends Activity {
	String TAG = FilterActivity.class.getSimpleName();
	/**
	 * Group id and name parsed from the intent; they stay 0 and empty if parsing fails, and both
	 * are copied into the FilterGroup built on Done.
	 */
	int filter_group_id = 0;
	String filter_name = "";
	/**
	 * Working set of ticked filters for this group; every match against it is by filter_id, not by
	 * object identity.
	 */
	ArrayList<Filter> UserselectedFilter = new ArrayList<Filter>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Custom action bar with done and cancel buttons
		LayoutInflater mInflater = (LayoutInflater) getActionBar()
				.getThemedContext().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
		final View mCustomView = mInflater.inflate(
				R.layout.actionbar_custom_view_done_cancel, null);
		View actionButton = mCustomView
				.findViewById(R.id.actionbar_done);
		actionButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				// Works on a copy of the shared list, and the break right after remove stops the
				// for-each loop from advancing its iterator after the list has changed.
				ArrayList<FilterGroup> fgs= new ArrayList<FilterGroup>(AppController.getInstance().SelectedFilter);
				
				// Replace any previous selection for this group
				for (FilterGroup filterGroup : fgs)
				{
					if(filterGroup.filter_group_id==filter_group_id)
					{
						fgs.remove(filterGroup);
						break;
					}
				}
				FilterGroup fg = new FilterGroup();
				// The stored group shares this list object, and onCreate takes a fresh copy when
				// the screen reopens, so edits made there stay local until Done.
				fg.filter = UserselectedFilter;
				Log.d(TAG, "At the Done filter size :: "+UserselectedFilter.size());
				fg.filter_group_id =filter_group_id;
				fg.name = filter_name;
				fgs.add(fg);
				// The whole list is swapped in one assignment, and the group was appended at the
				// end, so its place in SelectedFilter moves after each Done.
				AppController.getInstance().SelectedFilter = fgs;
				
				Intent returnIntent = new Intent();
				setResult(RESULT_OK, returnIntent);
				finish();

			}
		});
		actionButton = mCustomView
				.findViewById(R.id.actionbar_cancel);
		actionButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();

			}
		});

		ActionBar actionBar = getActionBar();
		// Shows only the custom done/cancel view: DISPLAY_SHOW_CUSTOM is set while home and title
		// are masked off.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM,
				ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
		actionBar.setCustomView(mCustomView, new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT));

		setContentView(R.layout.shop_categories);
		ListView lvFilter = (ListView) findViewById(R.id.lvShopItems);
		String strFilter = getIntent().getStringExtra("filters");
		ArrayList<Filter> filters = new ArrayList<Filter>();

		// Example extra: {"filter_group_id":3,"name":"Colour","filter":[...]} gives id 3, name
		// "Colour" and one Filter per array item; any parse error is only logged, leaving filters
		// empty.
		try {
			ObjectMapper objectMapper = new ObjectMapper();
			JSONObject jobj = new JSONObject(strFilter);

			filter_group_id = jobj.getInt("filter_group_id");
			filter_name = jobj.getString("name");

			JSONArray jarray = jobj.getJSONArray("filter");
			filters = objectMapper.readValue(jarray.toString(),
					objectMapper.getTypeFactory()
							.constructCollectionType(List.class, Filter.class));

		} catch (Exception e) {

			Log.d(TAG, "Exception " + e.toString());

		}

		Log.d(TAG, "Filter Group ID" + filter_group_id);
		Log.d(TAG, "Filter Group NAME " + filter_name);

		// Restores the earlier choice for this group so its boxes start ticked; a copy is taken so
		// unticking here does not alter the stored group before Done.
		for (FilterGroup filterGroup : AppController.getInstance().SelectedFilter)
		{
			Log.d(TAG, "Filter Group ID " + filter_group_id);
			Log.d(TAG, "Filter Group NAME " + filterGroup.name);
			Log.d(TAG, "Filter SIZE " + filterGroup.filter.size());
			if(filterGroup.filter_group_id==filter_group_id){
				Log.d(TAG, "MATCH");
				UserselectedFilter=new ArrayList<Filter>(filterGroup.filter);
				break;
			}
			
		}
		lvFilter.setAdapter(new FilterAdapter(this, filters));

	}

	/**
	 * Shows one checkbox row per filter of the group; getItem and getItemId return placeholders,
	 * so rows are addressed only by position in filters.
	 */
	public class FilterAdapter extends BaseAdapter {
		Context context;
		ArrayList<Filter> filters;

		Typeface font;
		Typeface font_light;

		public FilterAdapter(Context ctx, ArrayList<Filter> filters) {
			context = ctx;
			this.filters = filters;
			font = Typeface.createFromAsset(context.getAssets(),
					"fonts/HelveticaNeueLTPro-Roman.otf");
			font_light = Typeface.createFromAsset(context.getAssets(),
					"fonts/HelveticaNeueLTPro-Lt.otf");

		}

		@Override
		public int getCount() {
			return filters.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			LayoutInflater li = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A new row is inflated on every call, so each checkbox starts unchecked before the
			// stored selection is applied.
			View v = li.inflate(R.layout.single_option_checkbox, null, false);
			CheckBox checkbox = (CheckBox) v.findViewById(R.id.chk);

				// Ticks the box when this filter's id is already selected; this runs before the
				// listener below is attached, so it does not fire onCheckedChanged.
				for(Filter filter:UserselectedFilter){
					if (filter.filter_id == filters.get(position).filter_id){

						checkbox.setChecked(true);
						break;
					}
					
				}
			
			
			checkbox.setText(filters.get(position).name);
			
			checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if (isChecked) {
						
						// The containment check stops the same filter id from being added twice.
						if(!Iscontains(filters.get(position).filter_id,false)){
							
							Log.d(TAG, "add  filter :: "+filters.get(position).name);
							UserselectedFilter.add(filters.get(position));
						}
					} else {
						// Passing true makes Iscontains drop the first entry with this id; the
						// returned flag only decides whether to log.
						if(Iscontains(filters.get(position).filter_id,true)){
							
							Log.d(TAG, "remove filter :: "+filters.get(position).name);
						}
					}
				}
			});

			return v;
		}
	}

	// Checks whether the filter is selected, optionally removing it
	private boolean Iscontains(int FID,boolean ForRemove) {
		
		// Linear scan by filter_id; the break stops at the first match, so at most one entry is
		// removed per call.
		boolean found=false;
		for(int i=0;i<UserselectedFilter.size();i++){
			if(UserselectedFilter.get(i).filter_id==FID){
				if(ForRemove){
					UserselectedFilter.remove(i);
					
				}found =true;
				break;
			}
		}
		
		return found;

	}

}
