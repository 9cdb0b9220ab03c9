package com.openCart.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * product_id and rating are ints. price and special arrive preformatted, e.g. "$122.00" and
 * "$100.00".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
/*
 {"special":"$100.00","product_id":41,"rating":4,"thumb_image":"image\/cache\/data\/demo\/imac_1-200x200.jpg",
"name":"iMac","description":"Nemo enim ipsam voluptatem quia voluptas sit aspernatur aut odit aut fugit, sed quia consequuntur magni ","price":"$122.00"}
 */
public class Item{
	
	public String name;
	public String description;
	public String price;
	public String special;
	public int product_id;
	public String thumb_image;
	public int rating;
	
	
}
