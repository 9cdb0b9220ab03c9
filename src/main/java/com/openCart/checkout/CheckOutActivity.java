package com.openCart.checkout;

import android.app.Activity;

/** TEMPORARY shell so the build compiles; written under its own issue. */
public class CheckOutActivity extends Activity {
}
