/*
 * One shipping method with its list of Quotes and an error string, empty in the sample.
 */
package com.openCart.model;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
/*
 *  "title":"Flat Rate","quote":[{"code":"flat.flat","title":"Flat Shipping Rate","cost":"2.0000","display_cost":"$2.00"}],"error":""
 */
public class ShippingMethod {
	
	public String title;
	public ArrayList<Quotes> quote;
	public String error;

}
