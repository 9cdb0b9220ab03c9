/*
 * Country choice: numeric id plus display name.
 */
package com.openCart.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Country {

	public int country_id;
	public String name;
	
}
