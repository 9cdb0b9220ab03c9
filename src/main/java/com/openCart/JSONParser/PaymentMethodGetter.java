/*
 * Binds the "payment_methods" array of an already parsed response object into a list of
 * PaymentMethodModel entries with Jackson.
 */
package com.openCart.JSONParser;

import android.content.Context;
import android.util.Log;

import com.openCart.model.PaymentMethodModel;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONObject;

public class PaymentMethodGetter 
{
	Context context;
	
	
	private String TAG=PaymentMethodGetter.class.getSimpleName();
	
	

	public PaymentMethodGetter(Context context)
	{
		this.context=context;
	}
	
	
	
	public ArrayList<PaymentMethodModel> getPaymentMethods(JSONObject jsonObject)
	{
		ArrayList<PaymentMethodModel> arraylist=null;
		try
		{
			// A missing key or non-array value throws here. That error, or any binding error, is
			// logged and returns null, while an empty array returns an empty list for the caller
			// to handle.
			JSONArray jarry=jsonObject.getJSONArray("payment_methods");
			ObjectMapper mapper=new ObjectMapper();
			Log.d(TAG,"load");
			arraylist=new ArrayList<PaymentMethodModel>();
			arraylist=mapper.readValue(jarry.toString(), mapper.getTypeFactory().constructCollectionType(List.class,PaymentMethodModel.class));
			
		}
		catch(Exception ex)
		{
			Log.d(TAG,"Error"+ex.toString());
			arraylist=null;
		}
		
		return arraylist;
	}
	
}
