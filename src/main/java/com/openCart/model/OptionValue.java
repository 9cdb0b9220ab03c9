/*
 * One choice of an option; price and its sign come apart, e.g. price "$50.00" with price_prefix
 * "+".
 */
package com.openCart.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
/*
 * {"option_value_id":42,"product_option_value_id":195,"price":"$50.00","price_prefix":"+","name":"Large"}
 */

public class OptionValue {
   public int option_value_id;
   public int product_option_value_id;
   public String price;
   public String price_prefix;
   public String name;
   public String image;
}
