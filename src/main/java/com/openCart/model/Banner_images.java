/*
 * Banner image record with title, link and image, all strings; Jackson skips unknown JSON keys.
 */
package com.openCart.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)

//"title":"iphone 6","link":"48","image":"

public class Banner_images {

	public String link;
	public String title;
	public String image;

	
}
