/*
 * Customer profile, also the type of the stored record that logout deletes; balance is text.
 */
package com.openCart.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class user {
	public int customer_id;
	public String firstname;
	public String lastname;
	public String email;
	public String telephone;
	public String fax;
	public boolean newsletter;
	public String balance;

}
