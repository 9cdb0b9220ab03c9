/*
 * List of Item products with a status string.
 */
package com.openCart.model;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class HotDeal {
	
	public ArrayList<Item> products;
	public String status;

}
