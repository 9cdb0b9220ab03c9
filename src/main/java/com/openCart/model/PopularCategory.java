/*
 * Label with two Offer lists, one named for list layout and one for grid layout.
 */
package com.openCart.model;

import com.openCart.JSONParser.Offer;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
/*
 * 	"label":"Popular categories are:","popular_categories_list":[
 */
public class PopularCategory {
	
	public String label;
	public ArrayList<Offer> popular_categories_list;
	public ArrayList<Offer> popular_categories_grid;

}
