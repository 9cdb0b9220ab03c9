/*
 * Region choice: zone id, name and short code.
 */
package com.openCart.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
/*
 * "zone_id":440,"name":"Samtskhe-Javakheti","code":"SJ"

 */
public class States {
	
	public int zone_id;
	public String name;
	public String code;


}
