// Stand-in for the SimpleNoSQL library (com.colintmiller.simplenosql), written for this app:
// what NoSQL.with(context).using(class) returns. Entities are kept as JSON (Jackson) in the
// private SharedPreferences file "simplenosql" under the key bucket + "/" + entity id.
package com.colintmiller.simplenosql;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class QueryBuilder<T> {

	private static final String TAG = "SimpleNoSQL";
	private static final ObjectMapper mapper = new ObjectMapper();

	private Class<T> clazz;
	private SharedPreferences prefs;
	private String bucketId;
	private String entityId;

	QueryBuilder(Context context, Class<T> clazz) {
		this.clazz = clazz;
		this.prefs = context.getSharedPreferences(NoSQL.PREFS, Context.MODE_PRIVATE);
	}

	public QueryBuilder<T> bucketId(String bucketId) {
		this.bucketId = bucketId;
		return this;
	}

	public QueryBuilder<T> entityId(String entityId) {
		this.entityId = entityId;
		return this;
	}

	/** Stores (or replaces) the entity under its bucket and id. */
	public void save(NoSQLEntity<T> entity) {
		try {
			prefs.edit().putString(entity.bucket + "/" + entity.id,
					mapper.writeValueAsString(entity.getData())).commit();
		} catch (IOException e) {
			Log.e(TAG, "save failed", e);
		}
	}

	/** Removes the entity named by entityId, or every entity of the bucket if none is named. */
	public void delete() {
		SharedPreferences.Editor ed = prefs.edit();
		for (String key : matchingKeys()) {
			ed.remove(key);
		}
		ed.commit();
	}

	/** Reads the matching entities and hands them to the callback on the main thread. */
	public void retrieve(final RetrievalCallback<T> callback) {
		final List<NoSQLEntity<T>> results = new ArrayList<NoSQLEntity<T>>();
		for (String key : matchingKeys()) {
			NoSQLEntity<T> entity = new NoSQLEntity<T>(bucketId,
					key.substring(bucketId.length() + 1));
			try {
				entity.setData(mapper.readValue(prefs.getString(key, null), clazz));
				results.add(entity);
			} catch (IOException e) {
				Log.e(TAG, "retrieve failed for " + key, e);
			}
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.retrievedResults(results);
			}
		});
	}

	private List<String> matchingKeys() {
		List<String> keys = new ArrayList<String>();
		Map<String, ?> all = prefs.getAll();
		if (entityId != null) {
			if (all.containsKey(bucketId + "/" + entityId))
				keys.add(bucketId + "/" + entityId);
		} else {
			for (String key : all.keySet()) {
				if (key.startsWith(bucketId + "/"))
					keys.add(key);
			}
		}
		return keys;
	}
}
