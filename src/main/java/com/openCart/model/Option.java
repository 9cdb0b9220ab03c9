/*
 * Product option bound from JSON. In the sample, text options come with an empty
 * product_option_value list, while radio options list each choice there.
 */
package com.openCart.model;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
/*
 * [{"product_option_id":215,"option_id":11,"product_option_value":[],"value":"","type":"text","required":true,"name":"Logo style"},
{"product_option_id":224,"option_id":1,"product_option_value":[{"option_value_id":42,"product_option_value_id":195,"price":"$50.00","price_prefix":"+","name":"Large"},
{"option_value_id":43,"product_option_value_id":196,"price":"$100.00","price_prefix":"+","name":"Huge"},
{"option_value_id":41,"product_option_value_id":194,"price":"$25.00","price_prefix":"+","name":"Medium"}],"value":"","type":"radio","required":true,"name":"Size"}]
 */
public class Option {
	
	public int product_option_id;
	public int option_id;
	public ArrayList<OptionValue> product_option_value;
	public String value;
	public String type;
	/**
	 * Boxed Boolean, so it stays null when the key is absent rather than becoming false.
	 */
	public Boolean required;
	public String name;
}
