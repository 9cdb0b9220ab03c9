/*
 * Shipping quote; cost is held as a double beside display_cost, the formatted price text.
 */
package com.openCart.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
/*
 * "code":"weight.weight","title":"Weight","cost":"5.0000","display_cost":"$5.00"
 */
public class Quotes {

	public String code;
	public String title;
	public double cost;
	public String display_cost;
	
}
