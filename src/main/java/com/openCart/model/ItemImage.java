/*
 * Full image path paired with its thumbnail path.
 */
package com.openCart.model;

public class ItemImage {
   public  String image;
   public  String thumb_image;
	
}
