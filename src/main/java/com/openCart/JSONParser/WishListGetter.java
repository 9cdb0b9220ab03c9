package com.openCart.JSONParser;

import android.content.Context;
import android.util.Log;

import com.openCart.model.wishlist;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONObject;

public class WishListGetter {
        String TAG = "WishListGetter";
        Context context;

        public WishListGetter(Context context) {
                this.context = context;

        }

        /**
         * Reads the "products" array nested under "wishlist". Any parse or mapping error is
         * logged and the empty list created up front is returned. Callers therefore see the
         * same result for a failure and for an empty wishlist.
         */
        public ArrayList<wishlist> getWishlist(String data) {
                ArrayList<wishlist> ar_list = new ArrayList<wishlist>();
                try {
                        JSONObject object = new JSONObject(data);
                                JSONArray jarray = object.getJSONObject("wishlist").getJSONArray(
                                                "products");

                                ObjectMapper objectMapper = new ObjectMapper();
                                Log.d(TAG, "1load");
                                ar_list = (ArrayList<wishlist>) objectMapper.readValue(
                                                jarray.toString(), objectMapper.getTypeFactory()
                                                                .constructCollectionType(List.class, wishlist.class));
                        

                } catch (Exception e) {
                        Log.d(TAG, "Error" + e.toString());
                }
                return ar_list;

        }

}
