/*
 * Category node bound from JSON; categories holds child nodes of the same type, so the tree nests
 * as deep as the server sends. category_id is an int while parent_id stays a string.
 */
package com.openCart.model;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
/*
 * "category_id":35,"name":"Desktops","parent_id":"0","total_products":"3","image":"data/category/desktops.jpg","description":""
 */
public class Category {
	
	public int category_id;
	public String name;
	public int total_products;
	public String thumb_image;
	public String parent_id;
	public String image;
	public String description;
	public ArrayList<Category> categories;
	
	
}
