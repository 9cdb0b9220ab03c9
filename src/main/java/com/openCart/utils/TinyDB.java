package com.openCart.utils;

import java.util.ArrayList;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

/**
 * Small store for lists of ints in the default shared preferences; a list is kept as one string,
 * its values joined with commas.
 */
public class TinyDB {

	private SharedPreferences preferences;

	public TinyDB(Context appContext) {
		preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
	}

	/** The stored list, or an empty one if nothing is stored under the key. */
	public ArrayList<Integer> getListInt(String key, Context context) {
		ArrayList<Integer> list = new ArrayList<Integer>();
		String joined = preferences.getString(key, "");
		if (joined.length() > 0) {
			for (String value : joined.split(",")) {
				list.add(Integer.valueOf(value));
			}
		}
		return list;
	}

	public void putListInt(String key, ArrayList<Integer> list, Context context) {
		preferences.edit().putString(key, TextUtils.join(",", list)).commit();
	}

	public void clear() {
		preferences.edit().clear().commit();
	}
}
