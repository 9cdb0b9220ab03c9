/*
 * Parses the sections of a home page response into model objects, one method per section. These
 * are a "banners" array, a "catoffer" object, a "Config" array, a "popularcategories" object and
 * an "exclusives" object, while getHotDeal binds the whole response. Each call parses the string
 * afresh with its own ObjectMapper, so the methods share no state and can be called in any order.
 * On failure each returns null; banner errors are logged, the others print a stack trace.
 */
package com.openCart.JSONParser;

import android.util.Log;

import com.openCart.model.BannerConfig;
import com.openCart.model.Banner_images;
import com.openCart.model.CategoryOffer;
import com.openCart.model.HotDeal;
import com.openCart.model.PopularCategory;
import com.openCart.model.SpecialBannerlist;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONObject;

public class HomePageParser {
	private String TAG = "HomePageParser";

	/**
	 * Binds the top-level "banners" array. An empty array gives an empty list, while a missing key
	 * or bad JSON gives null.
	 */
	public ArrayList<Banner_images> getBannerImages(String result_json) {

		ArrayList<Banner_images> ar_bannerList = null;
		try {
			JSONObject jobj_banners = new JSONObject(result_json);
			JSONArray jarry = jobj_banners.getJSONArray("banners");

			ObjectMapper mapper = new ObjectMapper();
			Log.d(TAG, "load");

			ar_bannerList = new ArrayList<Banner_images>();
			ar_bannerList = mapper.readValue(jarry.toString(), mapper
					.getTypeFactory().constructCollectionType(List.class,
							Banner_images.class));

		} catch (Exception ex) {
			Log.d(TAG, ex.toString());
			ar_bannerList = null;
		}
		return ar_bannerList;
	}

	/**
	 * The "catoffer" key must hold a JSON object. A missing key, an array there or a field Jackson
	 * cannot bind yields null.
	 */
	public CategoryOffer getCatgoryoffer(String result_json) {
		CategoryOffer catgoryoffer = null;

		try {
			JSONObject jobj_catoffer = new JSONObject(result_json).getJSONObject("catoffer");
			ObjectMapper mapper = new ObjectMapper();
			
			catgoryoffer = new CategoryOffer();
			catgoryoffer = mapper.readValue(jobj_catoffer.toString(),
					CategoryOffer.class);

		} catch (Exception ex) {
			ex.printStackTrace();
			catgoryoffer = null;
		}
		return catgoryoffer;

	}
	
	/**
	 * The key is "Config" with a capital C, and JSONObject lookups are case sensitive, so a
	 * "config" key would not match and null would be returned.
	 */
	public ArrayList<BannerConfig> getBannerConfig(String result_json) {

		ArrayList<BannerConfig> ar_bannerconfig = null;
		try {
			JSONObject jobj_Config = new JSONObject(result_json);
			JSONArray jarry_bannerconfig = jobj_Config.getJSONArray("Config");

			ObjectMapper mapper = new ObjectMapper();
			ar_bannerconfig = new ArrayList<BannerConfig>();
					
			ar_bannerconfig=mapper.readValue(jarry_bannerconfig.toString(), mapper.getTypeFactory().constructCollectionType(List.class,BannerConfig.class) );
			
			
		} catch (Exception ex) {
			ex.printStackTrace();
			ar_bannerconfig = null;
		}
		return ar_bannerconfig;

	}
	
	/**
	 * Same pattern as getCatgoryoffer, reading the "popularcategories" object.
	 */
	public PopularCategory getPopularCategories(String result_json){
		PopularCategory popularcategories = null;

		try {
			JSONObject jobj_popularcategories = new JSONObject(result_json).getJSONObject("popularcategories");
			ObjectMapper mapper = new ObjectMapper();
			
			popularcategories = new PopularCategory();
			popularcategories = mapper.readValue(jobj_popularcategories.toString(),
					PopularCategory.class);

		} catch (Exception ex) {
			ex.printStackTrace();
			popularcategories = null;
		}
		return popularcategories;

	}
	public SpecialBannerlist getSpecialBannerlist(String result_json){
		SpecialBannerlist specialbannerlist = null;

		try {
			// The section is read from the "exclusives" key, so a response must use that exact key
			// for a SpecialBannerlist to be returned.
			JSONObject jobj_specialofferlist = new JSONObject(result_json).getJSONObject("exclusives");
			ObjectMapper mapper = new ObjectMapper();
			
			specialbannerlist = new SpecialBannerlist();
			specialbannerlist = mapper.readValue(jobj_specialofferlist.toString(),
					SpecialBannerlist.class);

		} catch (Exception ex) {
			ex.printStackTrace();
			specialbannerlist = null;
		}
		return specialbannerlist;

	}
	
	/**
	 * No child key is selected: the entire response object is bound to HotDeal. Parsing into a
	 * JSONObject first rejects input that is not a JSON object before Jackson sees it.
	 */
	public HotDeal getHotDeal(String result_json){
		HotDeal hotDeals = null;

		try {
			JSONObject jobj_hotdeals = new JSONObject(result_json);
			ObjectMapper mapper = new ObjectMapper();
			
			hotDeals = new HotDeal();
			hotDeals = mapper.readValue(jobj_hotdeals.toString(),
					HotDeal.class);

		} catch (Exception ex) {
			ex.printStackTrace();
			hotDeals = null;
		}
		return hotDeals;

	}
}
