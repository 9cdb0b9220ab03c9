/*
 * Manufacturer entry: numeric id, name and thumbnail path.
 */
package com.openCart.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
/*manufacturer_id":"1","name":"hp"
 */
public class manufacturers {
	
	public int manufacturer_id;
	public String name;
	public String thumb_image;

}
