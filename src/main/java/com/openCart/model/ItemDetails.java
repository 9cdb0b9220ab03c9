package com.openCart.model;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Product page payload with unknown keys ignored. Any list missing from the response stays null
 * rather than empty, so check each one before use.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
/*
 * "product_id":41,"title":"iMac","description":"iMac is styled with the love of nature in mind. Its white frame and powder-coated rear look stunning with a gleaming aluminium stand.
 iMac set you free and helps you to breathe. Apple iMac has a love for simplicity that shows right to the heart of the product:
 a very thin body relies on a single cable and attached us the power supply.","model":"Product 14",
"image":"image\/catalog\/demo\/ikb_netis300_rear.jpg","thumb_image":"image\/cache\/catalog\/demo\/ikb_netis300_rear-200x200.jpg","price":"$122.00","special":"$100.00","rating":5

"reviews_user":[{"author":"a","rating":"5","text":"review 1 text","date_added":"2014-11-27"},{"author":"test","rating":"4","text":"review 2 text","date_added":"2014-11-27"}],
 */
public class ItemDetails {
	
	public int product_id;
	public String title;
	public String description;
	public String model;
	public String thumb_image;
	public String image;
	public String price;
	public String special;
	public int rating;
	public String stock_status;
	/**
	 * Each review entry binds to a Comment.
	 */
	public ArrayList<Comment> reviews_user;
	public ArrayList<ItemImage> images;
	public ArrayList<Item> related_products;
	/**
	 * Options use the same Option type as cart line items.
	 */
	public ArrayList<Option> options;
	
}
