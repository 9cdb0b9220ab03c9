/*
 * Order summary row; total is display text and products is a number, 1 in the sample, not a list.
 */
package com.openCart.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
/*
 * 		"order_id":22,
		"total":"$1,004.00",
		"status":"Complete",
		"date_added":"01\/10\/2014",
		"products":1
 */
public class OrderList {

	public int order_id;
	public String name;
	public String total;
	public String status;
	public String date_added;
	public int products;
	
	
	
}
