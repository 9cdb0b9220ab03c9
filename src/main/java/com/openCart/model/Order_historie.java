/*
 * One entry of an order's history: date text, status label and comment, all strings, as listed
 * under histories in OrderDetails.
 */
package com.openCart.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
/*
 * "date_added":"2014-12-10 14:52:34","status":"Missing Orders","comment":""
 */
public class Order_historie {

	
	public String date_added;
	public String status;
	public String comment;
	
	
	/*
	 * "histories":[{"date_added":"2014-12-10 14:52:34","status":"Missing Orders","comment":""}]
	 */
	
}
