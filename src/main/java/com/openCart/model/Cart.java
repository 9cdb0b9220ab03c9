/*
 * Cart snapshot bound from JSON, ignoring unknown keys. Line prices and totals come as formatted
 * text such as "$124.00", so this model does no arithmetic on money, and totals keeps the server's
 * rows in the order sent.
 */
package com.openCart.model;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
/*
 * "products":[{"key":"41","order_product_id":0,"product_id":"41","name":"iMac","model":"Product 14","option":[],"quantity":1,"total":"$100.00","price":"$100.00","recurring":""}],
"error_warning":"","totals":[{"title":"Sub-Total","text":"$100.00"},
{"title":"Eco Tax (-2.00)","text":"$4.00"},{"title":"VAT (20%)","text":"$20.00"},{"title":"Total","text":"$124.00"}],"coupon":"","coupon_status":true,"voucher":"",
"voucher_status":true,"reward":"","reward_status":false,"max_reward_points_to_use":"0","payment_information":"Cash On Delivery","shipping_status":true,"weight":""
 */
public class Cart {
	
	public String error_warning;
	/**
	 * Title and text rows; in the sample the last row is the grand total.
	 */
	public ArrayList<Total> totals;
	public String coupon;
	public boolean coupon_status;
	public String voucher;
	public boolean voucher_status;
	public String reward;
	public boolean reward_status;
	public int max_reward_points_to_use;
	public String payment_information;
	public boolean shipping_status;
	public String weight;
	public ArrayList<CartItems> products;
	public boolean needs_payment_now;
	
	
	
}
