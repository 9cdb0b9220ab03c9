/*
 * Receives the raw response text of a cart request, as CartOperation passes it.
 */
package com.openCart.interfaces;

public interface ICartOperation {
	
	void onCartChanged(String response);
}
