// Stand-in for the SimpleNoSQL library (com.colintmiller.simplenosql), written for this app:
// only the calls the app makes, storing each entity as JSON in a private SharedPreferences file.
package com.colintmiller.simplenosql;

import android.content.Context;

public class NoSQL {

	static final String PREFS = "simplenosql";

	private Context context;

	private NoSQL(Context context) {
		this.context = context.getApplicationContext();
	}

	public static NoSQL with(Context context) {
		return new NoSQL(context);
	}

	public <T> QueryBuilder<T> using(Class<T> clazz) {
		return new QueryBuilder<T>(context, clazz);
	}
}
