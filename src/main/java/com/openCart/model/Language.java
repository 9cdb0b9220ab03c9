/*
 * Language entry with a name, a code such as "en" and an image file.
 */
package com.openCart.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
/*
 * 		"name":"English",
		"code":"en",
		"image":"en.png"
 */
public class Language {
	
	public String name;
	public String code;
	public String image;
}
