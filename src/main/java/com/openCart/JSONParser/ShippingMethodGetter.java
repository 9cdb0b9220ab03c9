/*
 * Binds the "shipping_methods" array of an already parsed response into a list of ShippingMethod
 * entries via Jackson.
 */
package com.openCart.JSONParser;

import android.content.Context;
import android.util.Log;

import com.openCart.model.ShippingMethod;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONObject;

public class ShippingMethodGetter 

{
	Context context;

	private String TAG=ShippingMethodGetter.class.getSimpleName();

	

	public ShippingMethodGetter(Context context)
	{
		this.context=context;
	}
	
	
	
	public ArrayList<ShippingMethod> getShippingMethods(JSONObject jsonObject)
	{
		ArrayList<ShippingMethod> arraylist=null;
		try
		{
			// The exact key "shipping_methods" must hold an array. Otherwise, or if an entry
			// cannot be bound, the error is logged and null is returned; an empty array gives an
			// empty list.
			JSONArray jarry=jsonObject.getJSONArray("shipping_methods");
			ObjectMapper mapper=new ObjectMapper();
			Log.d(TAG,"load");
			arraylist=new ArrayList<ShippingMethod>();
			arraylist=mapper.readValue(jarry.toString(), mapper.getTypeFactory().constructCollectionType(List.class,ShippingMethod.class));
			
		}
		catch(Exception ex)
		{
			Log.d(TAG,"Error"+ex.toString());
			arraylist=null;
		}
		
		return arraylist;
	}
	
	
}
