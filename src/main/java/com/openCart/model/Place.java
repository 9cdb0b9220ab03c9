/*
 * Address record bound from JSON; Serializable so a whole address can travel in a Bundle or Intent
 * extra. Zone and country appear both as ids and as names.
 */
package com.openCart.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Place implements Serializable{

	public int address_id;
	public String firstname;
	public String lastname;
	public String company;
	public String address_1;
	public String address_2;
	public String postcode;
	public String city;
	public int zone_id;
	public String zone;
	public int country_id;
	public String country;
	public String telephone;
	public String fax;
	public String email;
}
