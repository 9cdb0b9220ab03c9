/*
 * Robolectric tests that drive the cart screen and each checkout step against a shop server whose
 * data the tests can change and read back. Each test starts the app, fills the session's cart
 * through api() the way another screen would, and opens the cart fragment from the drawer menu. It
 * then walks the checkout activities one at a time. nextStep pops the activity a screen started
 * for a result, the test builds that activity itself, and finishStep hands its result back to the
 * screen that started it. rows and text flatten list rows into "|"-joined strings, so one
 * assertion can check a whole row.
 */
package com.openCart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.openCart.JSONParser.InitGetter;
import com.openCart.checkout.BillingAdddress;
import com.openCart.checkout.CheckOutActivity;
import com.openCart.checkout.DeliveryAddress;
import com.openCart.checkout.DeliveryMethod;
import com.openCart.checkout.PaymentMethod;
import com.openCart.checkout.SelectAddress;
import com.openCart.config.Config;
import com.openCart.model.AppSettings;
import com.openCart.volley.AppController;
import com.openCart.volley.Const;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

/** Cart screen and checkout (issue 6). */
public class CheckoutTest extends ShopTestBase {

	@Test
	public void cartScreenShowsTheServersCartAndChangesIt() throws Exception {
		NavigationDrawer nav = startApp();
		// The products go into the server's cart directly, so the cart screen has to show what the
		// server holds for this session.
		api("POST", "cart/product", "product_id=28&quantity=1&option[201]=1003");
		api("POST", "cart/product", "product_id=45&quantity=2");
		CartView cart = openCart(nav);
		List<String> rows = rows(cart);
		// Two product rows, one row this test does not check, then Sub-Total and Total.
		assertEquals(5, rows.size());
		assertTrue(rows.get(0), rows.get(0).contains("Vega Phone X|Colour : Gold\n|$119.00|Qty |1"));
		assertTrue(rows.get(1), rows.get(1).contains("Glide Wireless Mouse||$38.00|Qty |2"));
		// 119.00 for the phone plus 2 × 38.00 for the mice gives 157.00.
		assertEquals("Sub-Total|$157.00", rows.get(3));
		assertEquals("Total|$157.00", rows.get(4));
		// With two lines in the cart the menu icon is cart2; after one line is removed below it
		// becomes cart1.
		assertEquals(R.drawable.cart2, cartIcon(nav));

		// The quantity cell opens a choice dialog. Item 2 of that dialog is expected to set
		// quantity 3, so the row shows 3 × 38.00 = 57.00 once the server has answered.
		row(cart, 1).findViewById(R.id.llCartItem_Qty).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		waitFor("quantity 3", () -> rows(cart).get(1).contains("$57.00|Qty |3"));
		// 119.00 + 57.00 = 176.00.
		assertEquals("Total|$176.00", rows(cart).get(4));

		// Deleting row 0 drops the list from five rows to four and moves the mouse up to row 0.
		row(cart, 0).findViewById(R.id.img_delete).performClick();
		waitFor("line removed", () -> rows(cart).size() == 4);
		assertTrue(rows(cart).get(0).contains("Glide Wireless Mouse"));
		assertEquals(R.drawable.cart1, cartIcon(nav));
	}

	@Test
	public void couponAndVoucherCodes() throws Exception {
		NavigationDrawer nav = startApp();
		api("POST", "cart/product", "product_id=45&quantity=2");
		CartView cart = openCart(nav);
		View v = cart.getView();
		// The coupon row has to be tapped before its fields are used.
		v.findViewById(R.id.ll_coupon).performClick();
		v.findViewById(R.id.btn_apply_coupon).performClick();
		// lastToast is read right after the click, with no waiting, so the empty-code warning is
		// shown without a round trip to the server.
		assertEquals("Warning: Please enter a coupon code!", lastToast());
		v.findViewById(R.id.btn_apply_voucher).performClick();
		assertEquals("Warning: Please enter a voucher code!", lastToast());

		((EditText) v.findViewById(R.id.edt_cupon_code)).setText("NOSUCHCODE");
		v.findViewById(R.id.btn_apply_coupon).performClick();
		// An unknown code is rejected by the server, so the warning arrives later and is waited
		// for.
		waitForToast("Warning: Coupon is either invalid, expired or reached its usage limit!");

		((EditText) v.findViewById(R.id.edt_cupon_code)).setText("SAVE10");
		v.findViewById(R.id.btn_apply_coupon).performClick();
		// The coupon adds its own row to the totals, with the discount on a sub-total of 2 × 38.00
		// = 76.00.
		waitFor("coupon total", () -> rows(cart).contains("Coupon (SAVE10)|-$3.80"));
		((EditText) v.findViewById(R.id.edt_voucher_code)).setText("GIFT25");
		v.findViewById(R.id.btn_apply_voucher).performClick();
		waitFor("voucher total", () -> rows(cart).contains("Voucher (GIFT25)|-$25.00"));
		// Total is always the last row, however many discount rows come before it.
		assertEquals("Total|$9.20", rows(cart).get(rows(cart).size() - 1));
		// A voucher that is accepted empties its input field.
		assertEquals("", ((EditText) v.findViewById(R.id.edt_voucher_code)).getText().toString());
	}

	@Test
	public void emptyCartShowsItsViewAndRefusesCheckout() throws Exception {
		NavigationDrawer nav = startApp();
		CartView cart = openCart(nav);
		ListView list = (ListView) cart.getView().findViewById(R.id.lvMainNav_lvCart);
		// The list has no rows, so its empty view is the one shown.
		assertEquals(View.VISIBLE, list.getEmptyView().getVisibility());
		assertEquals(R.drawable.cart0, cartIcon(nav));
		cart.getView().findViewById(R.id.bCartSideBar_checkout).performClick();
		assertTrue(lastToast().startsWith("There are no products in the cart"));
		// Checkout only shows a toast and starts no activity.
		assertNull(shadowOf(nav).getNextStartedActivity());
	}

	@Test
	public void checkoutBeforeTheCartLoadedRefusesCheckout() throws Exception {
		NavigationDrawer nav = startApp();
		// The server cart now holds a product, but the screens opened below are built inside
		// refused. Their checkout buttons must still refuse, because they never got that cart.
		api("POST", "cart/product", "product_id=45&quantity=1");
		// refused returns what its lambda built, here the product page, so that page's own
		// checkout button can be tested too.
		SingleProductDrawerActivity page = refused(() -> {
			shadowOf(nav).clickMenuItem(R.id.mnCart);
			return Robolectric.buildActivity(SingleProductDrawerActivity.class, new Intent(nav, SingleProductDrawerActivity.class)
					.putExtra("item_id", 45).putExtra("item_name", "Glide Wireless Mouse")).setup().get();
		});
		CartView cart = (CartView) nav.getSupportFragmentManager().findFragmentById(R.id.frame_container);
		cart.getView().findViewById(R.id.bCartSideBar_checkout).performClick();
		assertTrue(lastToast().startsWith("There are no products in the cart"));
		assertNull(shadowOf(nav).getNextStartedActivity());
		page.findViewById(R.id.bCartSideBar_checkout).performClick();
		assertTrue(lastToast().startsWith("There are no products in the cart"));
		assertNull(shadowOf(page).getNextStartedActivity());
	}

	@Test
	public void guestChecksOutThroughEveryStep() throws Exception {
		NavigationDrawer nav = startApp();
		api("POST", "cart/product", "product_id=28&quantity=1&option[201]=1003");
		// true: the phone needs shipping, and startCheckout asserts the extra it gets.
		CheckOutActivity checkout = startCheckout(openCart(nav), nav, true);

		// A guest is sent straight to the billing form, not to a list of saved addresses.
		Intent step = nextStep(checkout, BillingAdddress.class, Config.REQUEST_CODE_SET_BILLING_PLACE);
		finishStep(checkout, step, saveAddress(step, BillingAdddress.class, "Ann"));
		// The summary joins the first name given to saveAddress with the fixed "Smith", "2 Park
		// Lane" and "Leiden" from fillAndSave.
		assertEquals("Billing address: Ann Smith, 2 Park Lane, Leiden", text(checkout, R.id.tv_billing_address));

		// A cancelled step leaves the user here; its row starts it again.
		step = nextStep(checkout, DeliveryAddress.class, Config.REQUEST_CODE_SET_DELIVERY_PLACE);
		// Clearing first makes the null check below see only what the cancel itself started.
		shadowOf(checkout).clearNextStartedActivities();
		shadowOf(checkout).receiveResult(step, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(checkout).getNextStartedActivityForResult());
		// A cancelled step neither moves on to another step nor closes checkout.
		assertFalse(checkout.isFinishing());
		checkout.findViewById(R.id.tv_delivery_address).performClick();
		step = nextStep(checkout, DeliveryAddress.class, Config.REQUEST_CODE_SET_DELIVERY_PLACE);
		finishStep(checkout, step, saveAddress(step, DeliveryAddress.class, "Bob"));
		assertEquals("Delivery address: Bob Smith, 2 Park Lane, Leiden", text(checkout, R.id.tv_delivery_address));

		methodsAndConfirm(checkout);
		assertEquals("Delivery method: Flat Shipping Rate", text(checkout, R.id.tv_delivery_method));
		assertEquals("Payment method: Cash On Delivery", text(checkout, R.id.tv_payment_method));
		String order = text(checkout, R.id.tv_order);
		// 119.00 sub-total plus 5.00 flat shipping gives 124.00.
		assertTrue(order, order.contains("Vega Phone X x 1  $119.00\nSub-Total: $119.00\nFlat Shipping Rate: $5.00\nTotal: $124.00"));
		checkout.findViewById(R.id.btn_confirm_order).performClick();
		waitFor("order placed", () -> text(checkout, R.id.tv_order).endsWith("has been placed!"));
		// Placing the order sets the app's static cart count back to zero.
		assertEquals(0, AppController.cartItem);
		Map<?, ?> placed = lastOrder();
		assertEquals("Pending", placed.get("status"));
		assertEquals("Bob", placed.get("shipping_firstname"));
		// The server's cart is empty again once the order is placed.
		assertFalse(api("GET", "cart/cart", null).contains("products"));
	}

	@Test
	public void customerChecksOutWithSavedAddress() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Stored credentials make startApp log in, which the next assertion checks.
		app.getSharedPreferences(app.getString(R.string.login_Preference), Context.MODE_PRIVATE).edit()
				.putString(app.getString(R.string.pre_email), "demo@shop.example")
				.putString(app.getString(R.string.pre_pass), "demo1234").commit();
		NavigationDrawer nav = startApp();
		assertTrue(AppController.getInstance().isLogin);
		api("POST", "cart/product", "product_id=45&quantity=1");
		CheckOutActivity checkout = startCheckout(openCart(nav), nav, true);

		// A logged-in customer gets the saved-address list first. The extra names the form that
		// the list stands in for.
		Intent step = nextStep(checkout, SelectAddress.class, Config.REQUEST_CODE_SET_BILLING_PLACE);
		assertEquals("BillingAdddress", step.getStringExtra(Config.Activity_name));
		SelectAddress select = Robolectric.buildActivity(SelectAddress.class, step).setup().get();
		ListView list = (ListView) select.findViewById(R.id.lv_address_list);
		// The list has no adapter until the saved addresses arrive from the server.
		waitFor("saved addresses", () -> list.getAdapter() != null);
		assertEquals(1, list.getAdapter().getCount());
		String saved = text(list.getAdapter().getView(0, null, list));
		assertTrue(saved, saved.contains("Demo Customer||1 Market Street||London - EC1A 1AA|Greater London, United Kingdom"));
		// Continue with nothing tapped takes the one saved address.
		select.findViewById(R.id.btn_continue).performClick();
		finishStep(checkout, step, select);
		assertEquals("Billing address: Demo Customer, 1 Market Street, London", text(checkout, R.id.tv_billing_address));

		step = nextStep(checkout, SelectAddress.class, Config.REQUEST_CODE_SET_DELIVERY_PLACE);
		assertEquals("DeliveryAddress", step.getStringExtra(Config.Activity_name));
		select = Robolectric.buildActivity(SelectAddress.class, step).setup().get();
		// Choosing a new address starts the delivery form from the list screen. Its result passes
		// back through the list before it reaches checkout, so finishStep runs twice, the inner
		// step first.
		select.findViewById(R.id.btn_use_my_new_address).performClick();
		Intent form = nextStep(select, DeliveryAddress.class, Config.REQUEST_CODE_SET_DELIVERY_PLACE);
		finishStep(select, form, saveAddress(form, DeliveryAddress.class, "Bob"));
		finishStep(checkout, step, select);
		assertEquals("Delivery address: Bob Smith, 2 Park Lane, Leiden", text(checkout, R.id.tv_delivery_address));

		methodsAndConfirm(checkout);
		Map<?, ?> order = lastOrder();
		// Billing comes from the saved address and shipping from the new form.
		assertEquals("1 Market Street", order.get("payment_address_1"));
		assertEquals("Bob", order.get("shipping_firstname"));
		// The new delivery address is stored on the server next to the saved one.
		assertEquals(2, ((List<?>) server.data("addresses")).size());
	}

	@Test
	public void checkoutOpensLoginWhenGuestsAreNotAllowed() throws Exception {
		// the store's own setting, read at start
		((Map<String, Object>) server.data("settings")).put("guest_checkout_allowed", false);
		NavigationDrawer nav = startApp();
		api("POST", "cart/product", "product_id=45&quantity=1");
		CartView cart = openCart(nav);
		IntentForResult login;
		try {
			cart.getView().findViewById(R.id.bCartSideBar_checkout).performClick();
			login = shadowOf(nav).getNextStartedActivityForResult();
		} finally {
			// AppSettings is static, so the flag is restored even if the click throws; later tests
			// then still let guests check out.
			AppSettings.guest_checkout_allowed = true;
		}
		assertEquals(Login.class.getName(), login.intent.getComponent().getClassName());
		// Login is started from the cart fragment. A fragment's request codes carry extra bits
		// above the low 16, and masking leaves the code the cart screen asked for.
		assertEquals(Config.REQUEST_CODE_LOGIN_ACTIVITY, login.requestCode & 0xffff);

		// Login hands back its session's cart as text; the cart screen shows it at once.
		api("POST", "cart/product", "product_id=28&quantity=1&option[201]=1001");
		// InitGetter parses an init response; getCartString gives the cart in the text form that
		// Login hands back.
		String strCart = new InitGetter(api("GET", "common/init?include=cart", null)).getCartString();
		shadowOf(nav).receiveResult(login.intent, Activity.RESULT_OK, new Intent().putExtra("strCart", strCart));
		List<String> rows = rows(cart);
		assertEquals(5, rows.size());
		// The line added last shows at row 1 with its own option text.
		assertTrue(rows.get(1), rows.get(1).startsWith("Vega Phone X|Colour : Black"));
		assertEquals(R.drawable.cart2, cartIcon(nav));
	}

	@Test
	public void stepMistakesShowWarnings() throws Exception {
		NavigationDrawer nav = startApp();
		api("POST", "cart/product", "product_id=49&quantity=1");
		// false: product 49 needs no shipping, so the delivery address row is hidden.
		CheckOutActivity checkout = startCheckout(openCart(nav), nav, false);
		assertEquals(View.GONE, checkout.findViewById(R.id.tv_delivery_address).getVisibility());

		Intent step = nextStep(checkout, BillingAdddress.class, Config.REQUEST_CODE_SET_BILLING_PLACE);
		// An empty first name fails the check on save, and the form stays open with a warning.
		BillingAdddress billing = saveAddress(step, BillingAdddress.class, "");
		waitForToast("First Name must be between 1 and 32 characters!");
		assertFalse(billing.isFinishing());
		((EditText) billing.findViewById(R.id.etCheckOut_Fname)).setText("Ann");
		// The same form activity is saved again after the fix; finishStep then takes its result.
		billing.findViewById(R.id.bCheckOut_save).performClick();
		finishStep(checkout, step, billing);

		// No shipping needed: payment method follows the billing address.
		step = nextStep(checkout, PaymentMethod.class, Config.REQUEST_CODE_SET_PAYMENT_METHOD);
		PaymentMethod payment = Robolectric.buildActivity(PaymentMethod.class, step).setup().get();
		waitFor("payment methods", () -> ((ListView) payment.findViewById(R.id.listview_deliveryMethod)).getAdapter() != null);
		// Next without the terms box ticked gives a warning and leaves the screen open.
		payment.findViewById(R.id.next).performClick();
		assertEquals("Warning: You must agree to the Terms & Conditions!", lastToast());
		assertFalse(payment.isFinishing());
	}

	@Test
	public void addressFormSavesWhenItsListsFailedToLoad() throws Exception {
		startApp();
		// A bare Intent with no extras, as opened from outside a checkout.
		Intent form = new Intent(RuntimeEnvironment.getApplication(), BillingAdddress.class);
		// No country list: the server is left to ask for the country.
		fillAndSave(refused(() -> Robolectric.buildActivity(BillingAdddress.class, form).setup().get()), "Ann");
		waitForToast("Please select a country!");
		// The address kept on the device has no country of the list: the form keeps its default one.
		BillingAdddress billing = saveAddress(form, BillingAdddress.class, "Ann");
		waitFor("saved", billing::isFinishing);
		// The saved address has no country of the list, so the spinner stays at its default
		// position.
		assertEquals(105, ((Spinner) billing.findViewById(R.id.spCheckOut_country)).getSelectedItemPosition());
		// No state list: the server is left to ask for the state.
		fillAndSave(refused(() -> Robolectric.buildActivity(BillingAdddress.class, form).setup().get()), "Ann");
		waitForToast("Please select a region / state!");
	}

	/** Delivery method (Flat Shipping Rate) and payment method (terms ticked), then the confirmed order. */
	private void methodsAndConfirm(CheckOutActivity checkout) {
		// The delivery step's list must hold two quotes. The adapter puts Flat Shipping Rate at
		// row 0 and Pick Up From Store at row 1.
		Intent step = nextStep(checkout, DeliveryMethod.class, Config.REQUEST_CODE_SET_DELIVERY_METHOD);
		DeliveryMethod delivery = Robolectric.buildActivity(DeliveryMethod.class, step).setup().get();
		ListView quotes = (ListView) delivery.findViewById(R.id.listview_deliveryMethod);
		waitFor("shipping quotes", () -> quotes.getAdapter() != null);
		assertEquals(2, quotes.getAdapter().getCount());
		assertEquals("Pick Up From Store - $0.00", text(quotes.getAdapter().getView(1, null, quotes)));
		assertEquals("Flat Shipping Rate - $5.00", text(quotes.getAdapter().getView(0, null, quotes)));
		// Next is clicked without tapping a row, so the screen's own preselected quote is taken;
		// the summary later shows Flat Shipping Rate.
		delivery.findViewById(R.id.next).performClick();
		finishStep(checkout, step, delivery);

		step = nextStep(checkout, PaymentMethod.class, Config.REQUEST_CODE_SET_PAYMENT_METHOD);
		PaymentMethod payment = Robolectric.buildActivity(PaymentMethod.class, step).setup().get();
		waitFor("payment methods", () -> ((ListView) payment.findViewById(R.id.listview_deliveryMethod)).getAdapter() != null);
		((CheckBox) payment.findViewById(R.id.check_term)).setChecked(true);
		payment.findViewById(R.id.next).performClick();
		finishStep(checkout, step, payment);
		// The confirm button only appears once the order summary has been loaded.
		waitFor("confirmed order", () -> checkout.findViewById(R.id.btn_confirm_order).getVisibility() == View.VISIBLE);
	}

	private static CartView openCart(NavigationDrawer nav) {
		shadowOf(nav).clickMenuItem(R.id.mnCart);
		// While the fragment transaction is still pending, the fragment or its view can be null.
		// The cart counts as loaded once its list has an adapter or an empty view.
		waitFor("cart", () -> {
			CartView cart = (CartView) nav.getSupportFragmentManager().findFragmentById(R.id.frame_container);
			ListView list = cart == null || cart.getView() == null ? null
					: (ListView) cart.getView().findViewById(R.id.lvMainNav_lvCart);
			return list != null && (list.getAdapter() != null || list.getEmptyView() != null);
		});
		return (CartView) nav.getSupportFragmentManager().findFragmentById(R.id.frame_container);
	}

	private static CheckOutActivity startCheckout(CartView cart, NavigationDrawer nav, boolean shipping) {
		cart.getView().findViewById(R.id.bCartSideBar_checkout).performClick();
		Intent intent = nextStarted(nav, CheckOutActivity.class);
		// Using !shipping as the default makes a missing extra fail the assertion in both cases.
		assertEquals(shipping, intent.getBooleanExtra("shipping_status", !shipping));
		return Robolectric.buildActivity(CheckOutActivity.class, intent).setup().get();
	}

	/**
	 * Pops the next activity started for a result; every call uses one up, and each call in a test
	 * consumes the step it asserted.
	 */
	private static Intent nextStep(Activity from, Class<?> expected, int requestCode) {
		IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(expected.getName(), started.intent.getComponent().getClassName());
		// Compared unmasked, since the checkout screens start their steps from an activity, not a
		// fragment.
		assertEquals(requestCode, started.requestCode);
		return started.intent;
	}

	/** Waits for the step to finish and hands its result to the activity that started it. */
	private static void finishStep(Activity from, Intent step, Activity done) {
		// Robolectric does not return results by itself, so the test waits for the step to finish
		// and then delivers the result code and intent by hand.
		waitFor(done.getClass().getSimpleName() + " to finish", () -> done.isFinishing());
		shadowOf(from).receiveResult(step, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
	}

	/** Fills the address form (default country, its first state) and clicks Save. */
	private static <T extends BillingAdddress> T saveAddress(Intent step, Class<T> form, String firstName) {
		T a = Robolectric.buildActivity(form, step).setup().get();
		// The state spinner gets its adapter only when the states arrive from the server. Saving
		// before that would send the form without a state.
		waitFor("states", () -> ((Spinner) a.findViewById(R.id.spCheckOut_State)).getAdapter() != null);
		return fillAndSave(a, firstName);
	}

	private static <T extends BillingAdddress> T fillAndSave(T a, String firstName) {
		// ids and values are paired by index, with the given first name in first place.
		int[] ids = { R.id.etCheckOut_Fname, R.id.etCheckOut_Lname, R.id.etCheckOut_email, R.id.etCheckOut_telphone,
				R.id.etCheckOut_address1, R.id.etCheckOut_city, R.id.etCheckOut_pin };
		String[] values = { firstName, "Smith", "ann@mail.example", "0612345678", "2 Park Lane", "Leiden", "2311 AA" };
		for (int i = 0; i < ids.length; i++)
			((EditText) a.findViewById(ids[i])).setText(values[i]);
		a.findViewById(R.id.bCheckOut_save).performClick();
		return a;
	}

	private Map<?, ?> lastOrder() {
		List<?> orders = (List<?>) server.data("orders");
		// The newest order is the last entry in the server's list; callers only call this after an
		// order has been placed.
		return (Map<?, ?>) orders.get(orders.size() - 1);
	}

	/** Calls the shop's API with the app's session token (to fill the cart as another screen would). */
	static String api(String method, String path, String form) throws Exception {
		// path goes after api/v1/ in the shop URL. The Param2 header carries the session token set
		// at start-up, so the request lands in the app's own cart.
		HttpURLConnection c = (HttpURLConnection) new URL(Const.URL + "api/v1/" + path).openConnection();
		c.setRequestMethod(method);
		c.setRequestProperty(Const.Param2_KEY, Const.Param2_VALUE);
		// A body is only written for a form; GET calls pass null.
		if (form != null) {
			c.setDoOutput(true);
			c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		}
		// HttpURLConnection throws from getInputStream on an error status, so a failing call fails
		// the test.
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	private static View row(CartView cart, int position) {
		ListView list = (ListView) cart.getView().findViewById(R.id.lvMainNav_lvCart);
		// With a null convertView the adapter binds a new row view each time, so clicks go to that
		// new view, not to the one on screen.
		return list.getAdapter().getView(position, null, list);
	}

	/** Each row of the cart list as the text of its views joined by "|". */
	private static List<String> rows(CartView cart) {
		ListView list = (ListView) cart.getView().findViewById(R.id.lvMainNav_lvCart);
		List<String> rows = new ArrayList<String>();
		// A list without an adapter gives an empty list. Rows are read fresh on every call, which
		// lets waitFor lambdas see updates.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
			rows.add(text(row(cart, i)));
		return rows;
	}

	/**
	 * A TextView gives its text, even an empty one. That is why an item with no options shows
	 * "Glide Wireless Mouse||$38.00".
	 */
	private static String text(View v) {
		if (v instanceof TextView)
			return ((TextView) v).getText().toString();
		List<String> parts = new ArrayList<String>();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			String t = text(((ViewGroup) v).getChildAt(i));
			if (t != null)
				parts.add(t);
		}
		// Children are visited depth-first and those with no text at all are skipped; a view with
		// no text gives null.
		return parts.isEmpty() ? null : String.join("|", parts);
	}

	private static int cartIcon(NavigationDrawer nav) throws Exception {
		// The menu is a private field of NavigationDrawer, so it is read by reflection. The shadow
		// gives the resource the icon drawable was made from.
		Field menu = NavigationDrawer.class.getDeclaredField("menu");
		menu.setAccessible(true);
		android.view.Menu m = (android.view.Menu) menu.get(nav);
		return shadowOf(m.findItem(R.id.mnCart).getIcon()).getCreatedFromResId();
	}
}
