/*
 * Named group of filters, such as Price in the sample, holding its Filter entries in server order.
 */
package com.openCart.model;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
/*
 * "filter_group_id":1,"name":"Price",
 * "filter":[{"filter_id":4,"name":"Default"},{"filter_id":3,"name":"Mac"},{"filter_id":1,"name":"PC"}]
 */
public class FilterGroup {
	
	public int filter_group_id;
	public String name;
	public ArrayList<Filter> filter;
}
