/*
 * One callback taking the same three values as an activity result.
 */
package com.openCart.interfaces;

import android.content.Intent;

public interface IFilter {
	
	void FilterProduct(int requestCode, int resultCode,  Intent data);

}
