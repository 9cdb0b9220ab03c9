/*
 * Payment choice with a code such as "cod", a title and terms text.
 */
package com.openCart.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
/*
 * "code":"cod","title":"Cash On Delivery","terms":""
 */
public class PaymentMethodModel {

	public String code;
	public String title;
	public String terms;
	
}
