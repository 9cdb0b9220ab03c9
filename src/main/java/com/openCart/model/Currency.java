package com.openCart.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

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

	// the sample sends the symbol as symbol_left or symbol_right, the other one empty
	@JsonProperty("symbol_left")
	void setSymbolLeft(String s) {
		symbol = s + (symbol == null ? "" : symbol);
	}

	@JsonProperty("symbol_right")
	void setSymbolRight(String s) {
		symbol = (symbol == null ? "" : symbol) + s;
	}
}
