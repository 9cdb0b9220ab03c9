/*
 * Labelled list of Offer entries plus a status string.
 */
package com.openCart.model;

import com.openCart.JSONParser.Offer;

import java.util.ArrayList;

public class CategoryOffer {
	
	public String label;
	public ArrayList<Offer> categoryoffers;
	public String status;

}
