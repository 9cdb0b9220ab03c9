/*
 * Parses the "manufacturers" array of a JSON string into a list of manufacturers models using
 * Jackson.
 */
package com.openCart.JSONParser;

import android.util.Log;

import com.openCart.model.manufacturers;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONObject;

public class manufacturersGetter {
    private String TAG = manufacturersGetter.class
    .getSimpleName();
		public ArrayList<manufacturers> getManufacturers(String data){
   	 // Starts as null and stays null on any failure, because the catch block swallows the
   	 // exception without logging, so callers cannot tell a failed parse from a missing array.
   	 ArrayList<manufacturers> ar_list=null;
		try {
				 JSONObject object=new JSONObject(data);
				 JSONArray jarray=  object.getJSONArray("manufacturers");
				ObjectMapper objectMapper=new ObjectMapper();
				 Log.d(TAG,"load");
				 ar_list=(ArrayList<manufacturers>) objectMapper.readValue(jarray.toString(),objectMapper.getTypeFactory().constructCollectionType(List.class, manufacturers.class));
			
			
		} catch (Exception e) {
		}
   	 return ar_list;
    	
    	
    }
    


  

}
