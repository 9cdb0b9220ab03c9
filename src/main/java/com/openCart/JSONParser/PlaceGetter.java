/*
 * Maps address JSON to Place objects in three shapes. These are the first entry of an "addresses"
 * array in a parsed object, the whole "addresses" array from a response string, and a single
 * "address" object from a response string. Each method creates its own ObjectMapper, and all three
 * return null on failure.
 */
package com.openCart.JSONParser;

import android.content.Context;
import android.util.Log;

import com.openCart.model.Place;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONObject;

public class PlaceGetter 
{
	Context context;
	private String TAG="PlaceGetter";
	
	public PlaceGetter(Context context)
	{
		this.context=context;
	}
	
	/**
	 * Returns only the first address. An empty array falls through to null, as a parse error does,
	 * so callers cannot tell the two cases apart.
	 */
	public Place getPlace(JSONObject jsonObject)
	{
		
		try
		{
			JSONArray jarry=jsonObject.getJSONArray("addresses");
			ObjectMapper mapper=new ObjectMapper();
			Log.d(TAG,"load");
			ArrayList<Place> ar_list=new ArrayList<Place>();
			ar_list=mapper.readValue(jarry.toString(), mapper.getTypeFactory().constructCollectionType(List.class, Place.class));
			
			if (ar_list.size()>0)
			{
				return ar_list.get(0);
			}
			
		}
		catch(Exception ex)
		{
			Log.d(TAG,"Error"+ex.toString());
		}
		return null;
		
	}
	
	
	/**
	 * Unlike getPlace, this returns an empty list for an empty "addresses" array and null only on
	 * errors.
	 */
	public ArrayList<Place> getPlaces(String strPlaces)
	{
		 
		ArrayList<Place> ar_list =null;
		JSONArray jarray=null;
		
		try
		{
			jarray=new JSONObject(strPlaces).getJSONArray("addresses");
			ObjectMapper mapper=new ObjectMapper();
			Log.d(TAG,"load");
			ar_list=new ArrayList<Place>();
			ar_list=mapper.readValue(jarray.toString(), mapper.getTypeFactory().constructCollectionType(List.class, Place.class));
			
		}
		catch(Exception ex)
		{
			Log.d(TAG,"Error"+ex.toString());
			ar_list=null;
		}
		return ar_list;
		

	}

	/**
	 * Reads the singular "address" key, so a response holding only an "addresses" array does not
	 * match and returns null.
	 */
	public Place getPlaceusingID(String sttrPlaces) {

		Place place = null;
		try {
			JSONObject jsonObject = new JSONObject(sttrPlaces);
			JSONObject jobject = jsonObject.getJSONObject("address");
			ObjectMapper mapper = new ObjectMapper();
			Log.d(TAG, "load");
			place = new Place();
			place = mapper.readValue(jobject.toString(),
					Place.class);
			return place;
		} catch (Exception ex) {
			Log.d(TAG, "Error" + ex.toString());
		}

		return null;



	}
	
}
