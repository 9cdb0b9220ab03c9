package com.openCart.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Unknown JSON keys are ignored. Every field is static, so one copy of the settings is shared
 * across the whole app.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
/*
"store_name": "Your Store",
"store_owner": "Your Name",
"store_title": "Your Store",
"store_email": "you@yourdomain.com",
"store_telephone": "0123456789",
"store_fax": "",
"store_address": "",
"account_terms": "15",
"checkout_terms": "5",
"default_customer_group_id": "1",
"guest_checkout_allowed": true,
"display_product_count": false,
"no_stock_checkout": true
*/
public class AppSettings {
	
	public static String store_name;
	public static String store_title;
	public static String store_logo;
	public static String store_email;
	public static String store_telephone;
	public static String store_fax;
	public static String store_address;
	public static String account_terms;
	public static String checkout_terms;
	/**
	 * Static primitives stay 0 and false until something assigns them.
	 */
	public static int default_customer_group_id;
	public static boolean guest_checkout_allowed;
	public static boolean display_product_count;
	public static boolean no_stock_checkout;
	public static String store_owner;
	
	

}
