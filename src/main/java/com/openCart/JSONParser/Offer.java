/*
 * Holds one offer's fields as public strings for Jackson binding. Unknown JSON keys are ignored
 * rather than failing the bind.
 */
package com.openCart.JSONParser;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Offer {
	public String id;
	public String name;
	public String image;
	public String thumb;
	public String title;
	public String cat_id;
}
