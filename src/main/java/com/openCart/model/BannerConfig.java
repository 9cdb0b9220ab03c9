/*
 * Banner entry bound from JSON; status, image path and category id are all kept as strings.
 */
package com.openCart.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
/*
 * "status":true,
"image":images/banners/one.jpg
"category_id":"35"
 */
public class BannerConfig {

	public  String status;
	public  String image;
	public String category_id;
	
}
