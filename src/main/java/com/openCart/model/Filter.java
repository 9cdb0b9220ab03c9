/*
 * One selectable filter: numeric id and display name.
 */
package com.openCart.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
/*
 * "filter_id":4,"name":"Default"
 */
public class Filter {
	
	public int filter_id;
	public String name;
}
