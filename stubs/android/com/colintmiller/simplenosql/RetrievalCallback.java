// Stand-in for the SimpleNoSQL library (com.colintmiller.simplenosql), written for this app.
package com.colintmiller.simplenosql;

import java.util.List;

public interface RetrievalCallback<T> {

	/** Called on the main thread with the stored entities that matched (possibly none). */
	void retrievedResults(List<NoSQLEntity<T>> entities);
}
