/*
 * Maps the "account" object of a JSON response onto a user with Jackson, and returns null when the
 * key is missing or mapping fails.
 */
package com.openCart.JSONParser;

import android.content.Context;
import android.util.Log;

import com.openCart.model.user;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONObject;

public class UserGetter {
	private String TAG = "UserGetter";	
	Context context; 
	public UserGetter(Context context){
		this.context=context;
		
	}
	
	public user getUser(JSONObject jobj){
		user User=null;
		try {
			JSONObject jobj_account=  jobj.getJSONObject("account");
			ObjectMapper objectMapper=new ObjectMapper();
			 Log.d(TAG,"load");
			 // This empty user is replaced at once by the result of readValue.
			 User= new user();
			 User=objectMapper.readValue(jobj_account.toString(),user.class);
			
		} catch (Exception e) {
			
			Log.d(TAG,"Error"+e.toString());
			User=null;
		}
		return User;
	}

}
