/*
 * Banner tile bound from JSON; id and category_id stay strings, with image and a separate thumb
 * path.
 */
package com.openCart.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
/*  "id":"97",
        "category_id":"85",
       "image":"data\/demo\/kb_russian_charms_covers_case_detail_2-1280x720.jpg"
       */
public class ExclusivesBanner {

	public String id;
	public String category_id;
	public String image;
	public String thumb;
	
}
