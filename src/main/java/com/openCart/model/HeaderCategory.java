/*
 * Plain category fields with no JSON annotation.
 */
package com.openCart.model;

public class HeaderCategory {
 
	public int category_id;
	public String name;
	public int total_products;
}
