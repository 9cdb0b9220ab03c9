/*
 * Parses an order history response, binding its top-level "orders" array into a list of OrderList
 * entries with Jackson.
 */
package com.openCart.JSONParser;

import android.content.Context;
import android.util.Log;

import com.openCart.model.OrderList;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONObject;

public class OrdersGetter 
{
	Context c;
	String TAG="OrdersGetter";
	public OrdersGetter(Context c)
	{
		this.c=c;
	}
	
	public ArrayList<OrderList> GetOrders(String strJson)
	{
		ObjectMapper mapper=null;
		ArrayList<OrderList> ar_list =null;
		JSONArray jarray=null;
		
		try
		{
			ar_list=new ArrayList<OrderList>();
			// Any exception, including a missing "orders" key, is caught without logging and the
			// method returns null. An empty array gives an empty list.
			jarray=new JSONObject(strJson).getJSONArray("orders");
			mapper=new ObjectMapper();
			
			Log.d(TAG,"load");
			
			ar_list=(ArrayList<OrderList>) mapper.readValue(jarray.toString(), mapper.getTypeFactory().constructCollectionType(List.class,OrderList.class) );
			
		
		}
		catch(Exception ex){ar_list=null;}
		return ar_list;
		
		
	}
	
	

}
