/*
 * Holds the endpoint addresses and the request-header keys and values shared by the app's network
 * code. Most endpoints are formed by appending a path to URL, while a few end in a query parameter
 * or slash so that callers can append a value.
 */
package com.openCart.volley;

public class Const {

    /**
     * The string ends with "gcm_regid=", so callers append a registration id to complete the
     * request.
     */
    public static final String SERVER_URL = "https://store.example/demo/opencart/app/webservices/insert_updatedata.php?Waction=insert&Wtable=gcm_users&gcm_regid=";
    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
    public static final String TAG = "OPENCART notification";

    /**
     * Pairs with Param1_KEY, giving the header Accept: application/json. It is not final, so other
     * code can reassign it.
     */
    public static String Param1_VALUE = "application/json";
    /**
     * Pairs with Param2_KEY as the Authorization header value. It is not final, so it can be
     * replaced at runtime.
     */
    public static String Param2_VALUE = "";
    public static final String URL = "https://store.example/demo/opencart/app/";

    /**
     * Each of these is a constant expression, so URL_LOGIN, for example, is the URL string
     * followed by "api/v1/account/login", fixed at compile time.
     */
    public static final String URL_OAUTH = URL + "api/v1/oauth2/token";
    public static final String URL_INIT = URL + "api/v1/common/init?include=cart";
    public static final String URL_CURRENCY = URL + "api/v1/common/currency";
    public static final String URL_LANGUAGE = URL + "api/v1/common/language";
    public static final String URL_Registration = URL + "api/v1/account/register";
    public static final String URL_LOGIN = URL + "api/v1/account/login";
    public static final String URL_LOGOUT = URL + "api/v1/account/logout";
    public static final String URL_ORDER_LIST = URL + "api/v1/account/order";
    public static final String URL_WISHLIST = URL + "api/v1/account/wishlist";
    public static final String URL_ADDRESS = URL + "api/v1/account/address";
    /**
     * The trailing slash lets a category id be appended directly to this path.
     */
    public static final String URL_ITEMS = URL + "api/v1/product/category/";
    public static final String URL_CATEGORY_LIST = URL + "api/v1/product/category";
    public static final String URL_MANUFACTURER_LIST = URL + "api/v1/product/manufacturer";
    public static final String URL_PRODUCT = URL + "api/v1/cart/product";
    public static final String URL_CUPON = URL + "api/v1/cart/";
    public static final String URL_GET_PRODUCT = URL + "api/v1/cart/cart";
    public static final String URL_SINGLE_ITEMS = URL + "api/v1/product/product/";
    public static final String URL_COMMENT = URL + "api/v1/product/product/";
    public static final String URL_SPECIAL_PRODUCT = URL + "api/v1/product/special";
    public static final String URL_LATEST_PRODUCT = URL + "api/v1/module/latest";
    public static final String URL_SLIDESHOW = URL + "api/v1/module/slideshow";
    /**
     * Ends with "get=", so the caller supplies the value of the get parameter.
     */
    public static final String URL_HOMEPAGE_CONFIG = URL + "api/v1/module/homescreen?get=";
    public static final String URL_REGISTER1 = URL + "api/v1/checkout/payment_address";
    public static final String URL_REGISTER2 = URL + "api/v1/checkout/shipping_address";
    public static final String URL_GUEST1 = URL + "api/v1/checkout/guest";
    public static final String URL_GUEST2 = URL + "api/v1/checkout/guest_shipping";
    /**
     * Results are sorted by price in ascending order, and the search term is appended after
     * "search=".
     */
    public static final String URL_SEARCH_PRODUCT = URL + "api/v1/product/search?order=ASC&sort=price&description=false&search=";
    public static final String URL_GET_PAYMENT_METHOD = URL + "api/v1/checkout/payment_method";
    public static final String URL_GET_SHIPPING_METHOD = URL + "api/v1/checkout/shipping_method";
    /**
     * Neither of these is assigned here, so each stays null until other code sets it.
     */
    public static String URL_CONFIRM;
    public static String URL_PAY;
    public static final String URL_CONTACT = URL + "api/v1/information/contact";
    public static final String URL_FORGET_PASSWORD = URL + "api/v1/account/forgotten";
    public static final String URL_CHANGE_PASSWORD = URL + "api/v1/account/password";
    public static final String URL_CHANGE_ACCOUNT_DATA = URL + "api/v1/account/account";
    public static final String URL_SUCCESS = URL + "api/v1/checkout/success";

    public static final String Param1_KEY = "Accept";
    public static final String Param2_KEY = "Authorization";
}
