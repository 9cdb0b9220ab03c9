/*
 * Full order bound from JSON: customer contact fields, then two parallel address groups prefixed
 * payment_ and shipping_, each with its chosen method, followed by the lines, totals and status
 * history. Lines reuse CartItems and totals reuse Total, so an order's lines and totals have the
 * same shape as the cart's.
 */
package com.openCart.model;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderDetails {

	public int order_id;
	public String invoice_no;
	public String firstname;
	public String lastname;
	public String email;
	public String telephone;
	public String fax;
	public String payment_firstname;
	public String payment_lastname;
	public String payment_company;
	public String payment_postcode;
	public String payment_address_format;
	public String payment_city;
	public String payment_zone;
	public String payment_country;
	public String payment_address_1;
	public String payment_address_2;
	public String payment_method;
	public String shipping_firstname;
	public String shipping_lastname;
	public String shipping_company;
	public String shipping_postcode;
	public String shipping_address_format;
	public String shipping_city;
	public String shipping_zone;
	public String shipping_country;
	public String shipping_address_1;
	public String shipping_address_2;
	public String shipping_method;
	public String comment;
	public String date_added;
	public ArrayList<CartItems> products;
	public ArrayList<Total> totals;
	/**
	 * Status changes of the order, each with a date, status text and comment.
	 */
	public ArrayList<Order_historie> histories;
	
	
	/*
	 * "histories":[{"date_added":"2014-12-10 14:52:34","status":"Missing Orders","comment":""}]
	 */
	
}
