/*
 * Argument-free notice that the cart has changed.
 */
package com.openCart.interfaces;

public interface CartChangeListener {
  public void onCartChanged();
}
