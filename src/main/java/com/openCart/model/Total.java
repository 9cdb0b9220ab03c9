/*
 * One totals row: a title and its formatted amount text.
 */
package com.openCart.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
/*
 * [{"title":"Eco Tax (-2.00)","text":"$4.00"},{"title":"Total","text":"$104.00"}]
 */
public class Total {
	
	public String title;
	public String text;

}
