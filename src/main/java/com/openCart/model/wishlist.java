package com.openCart.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Wish list entry; price and special are text, and special is empty in the sample.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
/*{product_id":49,"name":"HTC Touch HD",
 * "model":"Product 1","stock":"In Stock","price":"100","special":""
 */
public class wishlist {
	public  int product_id;
	public String name;
	public String model;
	public String stock;
	public String price;
	public String special;
	public String thumb_image;

}
