/*
 * Lists each filter group from the JSON array in the "filters" extra and shows, under each group
 * name, the filters already chosen for it in AppController's SelectedFilter. Tapping a row
 * remembers its position and opens FilterActivity with that group's raw JSON. When that returns
 * OK, onActivityResult rebuilds the summary of the remembered row via getViewByPosition. Reset
 * empties the shared selection and Apply leaves it as it is; both return RESULT_OK and finish.
 */
package com.openCart;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.openCart.config.Config;
import com.openCart.model.Filter;
import com.openCart.model.FilterGroup;
import com.openCart.volley.AppController;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONException;

public class FilterGroupActivity extends Activity implements View.OnClickListener{
	ListView lvFilter;
	String TAG = FilterGroupActivity.class.getSimpleName();
	/**
	 * Index of the row last opened; onActivityResult and getViewByPosition both read it, so it is
	 * set before the child activity starts.
	 */
	int SelectedPosition=0;
	/**
	 * Raw group array kept beside the parsed list so a row's JSON can be passed on unchanged; both
	 * come from the same array, so their indexes match.
	 */
	JSONArray jarray;
	ArrayList<FilterGroup> filterGroups = new ArrayList<FilterGroup>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filter_activity);
		String strFilterGroup = getIntent().getStringExtra("filters");
		
		try {
			ObjectMapper objectMapper = new ObjectMapper();
			jarray = new JSONArray(strFilterGroup);
			
			
			// A parse failure is only logged; filterGroups then stays empty and the list shows no
			// rows.
			filterGroups = objectMapper.readValue(jarray.toString(), objectMapper.getTypeFactory()
					.constructCollectionType(List.class, FilterGroup.class));

		} catch (Exception e) {

			Log.d(TAG, "Exception " + e.toString());

		}
		lvFilter = (ListView) findViewById(R.id.lv_filter);
		
		lvFilter.setAdapter(new FilterAdapter(this));
		
		lvFilter.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int pos, long id) {
				try {
					Log.d(TAG, jarray.getString(pos));
					SelectedPosition=pos;
					Intent Filterintent = new Intent(FilterGroupActivity.this,
							FilterActivity.class);
					// Hands over the group's own JSON object, which FilterActivity parses for id,
					// name and filter array.
					Filterintent.putExtra("filters",
							jarray.getString(pos));
					startActivityForResult(Filterintent, Config.REQUEST_CODE_FILTER_ACTIVITY);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				
			}
		});
		
		findViewById(R.id.tv_apply_filter).setOnClickListener(this);
		findViewById(R.id.tv_reset).setOnClickListener(this);
		
		
	}

	
	@Override
	public void onClick(View v) {
		Intent returnIntent = new Intent();
		
		switch (v.getId()) {
		// Clearing the shared list in place drops the choices of every group at once.
		case R.id.tv_reset:
			AppController.getInstance().SelectedFilter.clear();
			
			setResult(RESULT_OK, returnIntent);
			finish();
			break;

		// Nothing to store here, since FilterActivity already wrote each group's selection on
		// Done.
		case R.id.tv_apply_filter:
			
			
			setResult(RESULT_OK, returnIntent);
			finish();
			break;

		default:
			break;
		}
		
	}
	
	 /**
	  * Rows read filterGroups straight from the enclosing activity, so the adapter keeps no copy
	  * of the data.
	  */
	 public class FilterAdapter extends BaseAdapter {
			Context context;
			Typeface font;
			Typeface font_light;
			public FilterAdapter(Context ctx) {
				context = ctx;
				font = Typeface.createFromAsset(context.getAssets(),
						"fonts/HelveticaNeueLTPro-Roman.otf");
				font_light = Typeface.createFromAsset(context.getAssets(),
						"fonts/HelveticaNeueLTPro-Lt.otf");
			}

			@Override
			public int getCount() {
				return filterGroups.size();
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
				View v = li.inflate(R.layout.filergroup_layout, null, false);
				final TextView FilterGroupName = (TextView) v
						.findViewById(R.id.tvshop_single_category_name);
				FilterGroupName.setText(filterGroups.get(position).name);
				FilterGroupName.setTypeface(font);
				TextView FilterName = (TextView) v
						.findViewById(R.id.tvshop_single_category_results);
				
				// Comma-separated names of the filters selected in this group
				String Name="";
				for (FilterGroup selectedGroup : AppController.getInstance().SelectedFilter)
				{
					if(selectedGroup.filter_group_id==filterGroups.get(position).filter_group_id)
					{
						// Joins names with ", " and leaves it off after the last: i counts from 1,
						// so filters A, B and C give "A, B, C"; with no matching group Name stays
						// empty.
						int i=1;
						int size  =selectedGroup.filter.size();
						for (Filter filter :selectedGroup.filter)
						{
							if(i==size)
							{
								Name=Name+filter.name;
							} else {
								Name=Name+filter.name+", "; 
							}i++;
							
						}FilterName.setText(Name);
						break;
					}
					
				}
				
				// Setting the text here as well means a group with no stored selection shows an
				// empty summary instead of whatever the layout holds.
				FilterName.setText(Name);
				FilterName.setTypeface(font_light);
				return v;
			}
		}
	
	 
	 @Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Only the remembered row's summary is rebuilt, using the same ", " join as getView.
			if (resultCode == RESULT_OK && requestCode == Config.REQUEST_CODE_FILTER_ACTIVITY) {
				Log.d(TAG, "onActivityResult");
				
				for(FilterGroup filterGroup :AppController.getInstance().SelectedFilter )
				{
					// Matching is by group id, because FilterActivity appends the edited group at
					// the end, so list positions no longer line up with rows.
					if(filterGroup.filter_group_id==filterGroups.get(SelectedPosition).filter_group_id)
					{
						ArrayList<Filter> selectedFilters =filterGroup.filter ;
						TextView FilterName = (TextView) getViewByPosition().findViewById(R.id.tvshop_single_category_results);
						int i=1;
						int size  =selectedFilters.size();
						String Name="";
						for (Filter filter :selectedFilters)
						{
							if(i==size)
							{
								Name=Name+filter.name;
							} else {
								Name=Name+filter.name+", "; 
							}i++;
							
						}FilterName.setText(Name);
						break;
					}
					
				}
				
			}
			
		}
	 
	 // Returns the visible row for SelectedPosition, or a freshly built one if it is off screen
	 public View getViewByPosition() {
			// Example: first visible 4 with 6 children gives last 9; SelectedPosition 7 maps to
			// child 3, while 12 falls outside and gets a detached row that is not shown on screen.
			final int firstListItemPosition = lvFilter.getFirstVisiblePosition();
		    final int lastListItemPosition = firstListItemPosition + lvFilter.getChildCount() - 1;

		    if (SelectedPosition < firstListItemPosition || SelectedPosition > lastListItemPosition ) {
		        return lvFilter.getAdapter().getView(SelectedPosition, null, lvFilter);
		    } else {
		        final int childIndex = SelectedPosition - firstListItemPosition;
		        return lvFilter.getChildAt(childIndex);
		    }
		}
	 
}
