/*
 * One user review as the server sends it; rating stays a string such as "5", unlike the int rating
 * on Item.
 */
package com.openCart.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)

/*
		 * ,"reviews_user":[{"author":"a","rating":"5","text":"review 1 text","date_added":"2014-11-27"},
{"author":"test","rating":"4","text":"review 2 text","date_added":"2014-11-27"}]
 */

public class Comment {
	
	public String author;
	public String rating;
	public String text;
	public String date_added;
}
