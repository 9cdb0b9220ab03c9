/*
 * Labelled list of ExclusivesBanner tiles with a status string.
 */
package com.openCart.model;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SpecialBannerlist {
	
	public String label;
	public ArrayList<ExclusivesBanner> exclusives;
	public String status;

}
