/*
 * Start and finish callbacks for a task; the result is a boxed Boolean.
 */
package com.openCart.interfaces;

public interface BackPressListener {
	
	void onPreExecute();
	void onComplete(Boolean result);
}
