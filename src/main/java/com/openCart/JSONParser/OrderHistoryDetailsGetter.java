/*
 * Binds the "order" object of a single-order response to OrderDetails with Jackson. Any parsing or
 * binding failure is logged and gives null.
 */
package com.openCart.JSONParser;

import android.content.Context;
import android.util.Log;

import com.openCart.model.OrderDetails;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONObject;

public class OrderHistoryDetailsGetter 
{
	Context context;
	public OrderHistoryDetailsGetter(Context context)
	{
		this.context=context;
	}



	String TAG =OrderHistoryDetailsGetter.class.getSimpleName();

	public OrderDetails getSingleOrderHistory(String strResult)
	{
		OrderDetails f_OrderDetails=null;

		try
		{
			// The response must be a JSON object with an "order" child object. An array there or a
			// missing key ends in null.
			JSONObject jobj_order=new JSONObject(strResult).getJSONObject("order");
			f_OrderDetails=new OrderDetails();
			ObjectMapper mapper=new ObjectMapper();
			Log.d(TAG,"load");

			f_OrderDetails=mapper.readValue(jobj_order.toString(),OrderDetails.class);
		}
		catch(Exception ex){Log.d(TAG,ex.toString());f_OrderDetails=null;}

		return f_OrderDetails;


	}
}
