package com.openCart.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Sample keys not listed here, such as currency_id, are dropped when parsing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
/*
 * "currency_id":"4","title":"US Dollar","code":"USD","symbol_left":"$","symbol_right":"","decimal_place":"2","default":"1"
 */
public class Currency {

	public String title;
	public String code;
	public String symbol;
}
