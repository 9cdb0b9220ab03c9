/*
 * Shared app-wide constants: distinct int request codes, two view-mode values and one mutable
 * static view-type value that lives for the whole process.
 */
package com.openCart.config;

public class Config {
    public static final int REQUEST_CODE_PAYMENT = 1;
    public static final int REQUEST_CODE_FUTURE_PAYMENT = 2;
    public static final int REQUEST_CODE_PROFILE_SHARING = 3;
	public static final int REQUEST_CODE_SET_BILLING_PLACE = 4;
	public static final int REQUEST_CODE_SET_DELIVERY_PLACE = 5;
	public static final int REQUEST_CODE_SET_DELIVERY_METHOD = 6;
	public static final int REQUEST_CODE_SET_PAYMENT_METHOD = 7;
	public static final int REQUEST_CODE_SET_PAYMENT_STEP = 8;
	/**
	 * Codes skip 9 and 10, and each value from 1 to 8 and 11 to 18 is used once, so no two request
	 * constants collide.
	 */
	public static final int REQUEST_CODE_CHANGE_ADDRESS = 11;
	public static final int REQUEST_CODE_VIEW_ORDER_DETAILS = 12;
	public static final int REQUEST_CODE_FILTER_ACTIVITY = 13;
	public static final int REQUEST_CODE_LOGIN_ACTIVITY = 14;
	public static final int REQUEST_CODE_CART_ACTIVITY = 15;
	public static final int REQUEST_CODE_SHOP_ACTIVITY = 16;
	public static final int REQUEST_CODE_MAIN_ACTIVITY = 17;
	public static final int REQUEST_CODE_PREFRANCE_ACTIVITY = 18;
    public static final int GRIDVIEW = 0;
    public static final int LISTVIEW = 1;
    public static final String Activity_name="Activity Name";
    /**
     * Not final: it starts as GRIDVIEW and any code can switch it to LISTVIEW, and every reader
     * sees the change.
     */
    public static int VIEW_TYPE=GRIDVIEW;
}
