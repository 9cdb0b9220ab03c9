package com.openCart.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Binds the object inside "error". code stays text, such as "422".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
/*
 * 		"error": {
            "code": "422",
            "message": "Email address already registered!"
        }
 */
public class Errors {
  public String code;
  public String message;
}
