/*
 * One cart line bound from JSON; key identifies the line for CartOperation's remove and quantity
 * calls, while price and total stay display text.
 */
package com.openCart.model;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CartItems {

	public String product_id;
	public String img;
	public String model;
	public String thumb_image;
	public int quantity;
	public String price;
	public String name;
	public String recurring;
	public String total;
    public String key;
    public int order_product_id;
	public String reward;
	public ArrayList<Option> option;
	public boolean in_stock;
	
}
