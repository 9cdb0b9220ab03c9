package com.openCart;

import android.app.Activity;

/** TEMPORARY shell so the build compiles; written under its own issue. */
public class Login extends Activity {
}
