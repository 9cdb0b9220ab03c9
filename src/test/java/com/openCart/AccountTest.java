/*
 * Robolectric tests that drive the account screens against the test server from ShopTestBase:
 * logging in from the drawer menu and again with stored credentials, logging out, signing up,
 * resetting a password, and viewing and editing the account. They check what remains afterwards in
 * the app object, the login preferences, the NoSQL "User" bucket, the TinyDB "love_ids" list and
 * the server's recorded requests and data. The refusal cases count requests to an endpoint before
 * and after an action, so an unchanged count proves local validation stopped the call.
 */
package com.openCart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import com.colintmiller.simplenosql.NoSQL;
import com.colintmiller.simplenosql.NoSQLEntity;
import com.openCart.JSONParser.CartGetter;
import com.openCart.model.user;
import com.openCart.utils.TinyDB;
import com.openCart.volley.AppController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 7: log in, log out, sign up, forgotten password and the account screen. */
public class AccountTest extends ShopTestBase {

	/**
	 * Credentials of the server's demo customer; the success cases depend on the server accepting
	 * them.
	 */
	static final String EMAIL = "demo@shop.example", PASS = "demo1234";

	static AppController app() {
		return AppController.getInstance();
	}

	static Context ctx() {
		return RuntimeEnvironment.getApplication();
	}

	static SharedPreferences prefs() {
		// The login preferences file is named by a string resource, and the tests look up each key
		// the same way.
		return ctx().getSharedPreferences(ctx().getString(R.string.login_Preference), Context.MODE_PRIVATE);
	}

	static String pref(int key) {
		// Returns an empty string when the key is absent, so "" means nothing was saved.
		return prefs().getString(ctx().getString(key), "");
	}

	/** The users stored in NoSQL bucket "User". */
	static List<user> storedUsers() {
		final List<user> found = new ArrayList<user>();
		// The list is filled from the retrieval callback, and idling the main looper first lets
		// queued callbacks run before the list is returned.
		NoSQL.with(ctx()).using(user.class).bucketId("User").retrieve(entities -> {
			for (NoSQLEntity<user> e : entities)
				found.add(e.getData());
		});
		shadowOf(Looper.getMainLooper()).idle();
		return found;
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** The app started with the demo customer's stored credentials, so it logs in. */
	static NavigationDrawer loggedInApp() {
		// Seeding the credentials before startApp makes the app log in at startup, which the
		// assert then confirms.
		prefs().edit().putString(ctx().getString(R.string.pre_email), EMAIL)
				.putString(ctx().getString(R.string.pre_pass), PASS).commit();
		NavigationDrawer nav = startApp();
		assertTrue(app().isLogin);
		return nav;
	}

	static Login loginScreen() {
		startApp();
		return Robolectric.setupActivity(Login.class);
	}

	static void logIn(Login login, String email, String pass) {
		type(login, R.id.et_login_email, email);
		type(login, R.id.et_login_pass, pass);
		login.findViewById(R.id.btn_login).performClick();
	}

	/** Waits for a dialog other than the last one and the progress dialog. */
	static AlertDialog nextDialog(final Dialog last) {
		waitFor("a dialog", () -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// Skipping the previous dialog keeps a reused latest dialog from matching again;
			// ProgressDialog is an AlertDialog subclass, so the loading dialog must be excluded
			// too.
			return d != null && d != last && !(d instanceof ProgressDialog) && d.isShowing();
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static String items(AlertDialog d) {
		return Arrays.toString(shadowOf(d).getItems());
	}

	@Test
	public void logInFromMenu() throws Exception {
		NavigationDrawer nav = startApp();
		assertFalse(app().isLogin);
		shadowOf(nav).clickMenuItem(R.id.mnLogIn1);
		// Builds Login from the intent the drawer actually started, so the extras the drawer sent
		// are used.
		final Login login = Robolectric.buildActivity(Login.class, nextStarted(nav, Login.class)).setup().get();
		logIn(login, EMAIL, PASS);
		waitFor("login to finish", login::isFinishing);

		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		String strCart = shadowOf(login).getResultIntent().getStringExtra("strCart");
		// The cart string returned by Login must parse into a cart with totals.
		assertNotNull(new CartGetter().getCartItems(strCart).totals);
		assertTrue(app().isLogin);
		assertEquals("Demo", app().UNAME);
		assertEquals(EMAIL, storedUsers().get(0).email);
		assertEquals(EMAIL, pref(R.string.pre_email));
		assertEquals(PASS, pref(R.string.pre_pass));
		// The demo account's wishlist, product 30, is copied into TinyDB at login.
		assertEquals(Arrays.asList(30), new TinyDB(login).getListInt("love_ids", login));

		// the next start logs in again with the stored credentials
		app().isLogin = false;
		startApp();
		assertTrue(app().isLogin);
	}

	@Test
	public void logInRefusesEmptyFieldAndShowsServerError() {
		Login login = loginScreen();
		// Taken before the empty-password attempt; an equal count afterwards shows no login
		// request was sent.
		long sent = sent("account/login");
		logIn(login, EMAIL, "");
		assertEquals("* A required field was not filled ! ", lastToast());
		assertEquals(sent, sent("account/login"));

		logIn(login, EMAIL, "wrong");
		waitForToast("Warning: No match for E-Mail Address and/or Password.");
		assertFalse(login.isFinishing());
		assertFalse(app().isLogin);
		assertEquals("", pref(R.string.pre_email));
	}

	@Test
	public void logOutFromMenu() {
		NavigationDrawer nav = loggedInApp();
		assertFalse(storedUsers().isEmpty());
		// When logged in, the same menu item logs out and restarts the drawer.
		shadowOf(nav).clickMenuItem(R.id.mnLogIn1);
		Intent restart = nextStarted(nav, NavigationDrawer.class);

		assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		assertFalse(app().isLogin);
		assertTrue(server.requests().contains("GET api/v1/account/logout"));
		assertTrue(storedUsers().isEmpty());
		// Logout wipes every login preference and, on the next line, the wishlist ids.
		assertTrue(prefs().getAll().isEmpty());
		assertTrue(new TinyDB(nav).getListInt("love_ids", nav).isEmpty());
	}

	@Test
	public void signUpFromLogin() {
		Login login = loginScreen();
		login.findViewById(R.id.btn_login_signup).performClick();
		Intent started = nextStarted(login, SignUp.class);
		final SignUp signUp = Robolectric.buildActivity(SignUp.class, started).setup().get();
		final Spinner zones = (Spinner) signUp.findViewById(R.id.sp_State);
		waitFor("the zones of the preselected country", () -> zones.getCount() > 0);
		// The preselected country sits at position 105, and its zones are fetched with id 106.
		assertEquals(105, ((Spinner) signUp.findViewById(R.id.sp_country)).getSelectedItemPosition());
		assertTrue(server.requests().contains("GET api/v1/common/country/106"));

		fillSignUp(signUp, "ann@shop.example", "secret1", "secret1");
		signUp.findViewById(R.id.btn_signup).performClick();
		waitFor("sign-up to finish", signUp::isFinishing);
		assertTrue(app().isLogin);
		assertEquals("Ann", app().UNAME);
		assertEquals("ann@shop.example", storedUsers().get(0).email);
		assertEquals("secret1", pref(R.string.pre_pass));

		// back on Login, the new account is logged in: Login returns with the cart
		shadowOf(login).receiveResult(started, Activity.RESULT_CANCELED, null);
		waitFor("login to finish", login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
	}

	@Test
	public void signUpRefusesMismatchAndRegisteredEmail() throws Exception {
		startApp();
		final SignUp signUp = Robolectric.setupActivity(SignUp.class);
		final Spinner zones = (Spinner) signUp.findViewById(R.id.sp_State);
		waitFor("zones", () -> zones.getCount() > 0);
		long sent = sent("account/register");
		fillSignUp(signUp, "ann@shop.example", "secret1", "secret2");
		signUp.findViewById(R.id.btn_signup).performClick();
		assertTrue(ShadowToast.showedCustomToast("Password confirmation does not match password!", R.id.tv_error_msg));
		// The passwords still differ, but an empty city is caught first by the required-field
		// check.
		type(signUp, R.id.et_city, "");
		signUp.findViewById(R.id.btn_signup).performClick();
		assertEquals("* A required field was not filled ! ", lastToast());
		assertEquals(sent, sent("account/register"));

		fillSignUp(signUp, EMAIL, "secret1", "secret1");
		signUp.findViewById(R.id.btn_signup).performClick();
		waitForToast("Warning: E-Mail Address is already registered!");
		assertFalse(signUp.isFinishing());
		assertFalse(app().isLogin);

		// a country without regions: the shop's own answer asks for one
		List<Object> countries = (List<Object>) server.data("countries");
		// A country with no zones is added to the server's data, and clearing the cached list
		// makes the new form fetch it again.
		countries.add(new HashMap<>(Map.of("country_id", 999, "name", "Zeeland", "zones", new ArrayList<>())));
		app().countries = null;
		SignUp other = Robolectric.setupActivity(SignUp.class);
		settle();
		((Spinner) other.findViewById(R.id.sp_country)).setSelection(countries.size() - 1);
		settle();
		fillSignUp(other, "ann@shop.example", "secret1", "secret1");
		other.findViewById(R.id.btn_signup).performClick();
		waitForToast("Please select a region / state!");

		// the country list failed to load: the shop's own answer asks for a country
		app().countries = null;
		SignUp offline = refused(() -> Robolectric.setupActivity(SignUp.class));
		fillSignUp(offline, "ann@shop.example", "secret1", "secret1");
		offline.findViewById(R.id.btn_signup).performClick();
		waitForToast("Please select a country!");
	}

	/** Requests sent so far to this endpoint. */
	long sent(String endpoint) {
		// Matches by substring: "account/login" matches a login request line but not "GET
		// api/v1/account/logout".
		return server.requests().stream().filter(r -> r.contains(endpoint)).count();
	}

	static void fillSignUp(SignUp s, String email, String pass1, String pass2) {
		// All required fields are filled, so each case differs only in the email and the two
		// passwords.
		type(s, R.id.et_fname, "Ann");
		type(s, R.id.et_lname, "Lee");
		type(s, R.id.et_Email, email);
		type(s, R.id.et_tel, "0987654321");
		type(s, R.id.et_address1, "2 High Street");
		type(s, R.id.et_city, "Leeds");
		type(s, R.id.et_pin, "LS1 1AA");
		type(s, R.id.et_pass1, pass1);
		type(s, R.id.et_pass2, pass2);
	}

	@Test
	public void forgottenPasswordFromLogin() {
		Login login = loginScreen();
		login.findViewById(R.id.btn_login_forget).performClick();
		final ForgetPassword forget = Robolectric.buildActivity(ForgetPassword.class,
				nextStarted(login, ForgetPassword.class)).setup().get();
		type(forget, R.id.edittext_forgetemail, EMAIL);
		forget.findViewById(R.id.button_send).performClick();
		waitFor("ForgetPassword to finish", forget::isFinishing);
		assertEquals("Password was send in your Email", lastToast());
		// The server records each reset request in its "resets" list.
		assertEquals(EMAIL, ((Map<?, ?>) ((List<?>) server.data("resets")).get(0)).get("email"));
	}

	@Test
	public void forgottenPasswordRefusesEmptyAndUnknownEmail() {
		startApp();
		ForgetPassword forget = Robolectric.setupActivity(ForgetPassword.class);
		long sent = sent("account/forgotten");
		forget.findViewById(R.id.button_send).performClick();
		// An empty email is refused locally, with no request sent.
		assertEquals("A email was required ", lastToast());
		assertEquals(sent, sent("account/forgotten"));

		type(forget, R.id.edittext_forgetemail, "nobody@shop.example");
		forget.findViewById(R.id.button_send).performClick();
		waitForToast("Warning: The E-Mail Address was not found in our records, please try again!");
		assertFalse(forget.isFinishing());
	}

	static UserAccount accountScreen() {
		NavigationDrawer nav = loggedInApp();
		shadowOf(nav).clickMenuItem(R.id.mnUser);
		final UserAccount account = Robolectric.buildActivity(UserAccount.class,
				nextStarted(nav, UserAccount.class)).setup().get();
		// The name appearing shows the customer's details have arrived from the server.
		waitFor("the customer's details", () -> "Demo Customer".equals(text(account, R.id.tv_account_name)));
		return account;
	}

	@Test
	public void accountShowsDetailsAndOrders() {
		UserAccount account = accountScreen();
		assertEquals(EMAIL, text(account, R.id.tv_account_email));
		assertEquals("0123456789", text(account, R.id.tv_account_tel));

		account.findViewById(R.id.btn_account_orders).performClick();
		AlertDialog orders = nextDialog(null);
		// Each order row reads order number and date, then the status on the next line.
		assertTrue(items(orders), items(orders).contains("#1  10/12/2014\nComplete"));
		shadowOf(orders).clickOnItem(0);
		// Passing the order list as the last dialog makes the wait pick up the new order-details
		// dialog.
		String order = shadowOf(nextDialog(orders)).getMessage().toString();
		assertTrue(order, order.contains("Precision Gaming Mouse x 2  $98.00"));
		assertTrue(order, order.contains("Total: $103.00"));
		assertTrue(order, order.contains("Complete  Sent by parcel post."));
	}

	@Test
	public void accountShowsWishlistAndAddressBook() {
		UserAccount account = accountScreen();
		account.findViewById(R.id.btn_account_address).performClick();
		AlertDialog places = nextDialog(null);
		assertTrue(items(places), items(places).contains("Demo Customer\n1 Market Street\nLondon EC1A 1AA"));

		account.findViewById(R.id.btn_account_wishlist).performClick();
		AlertDialog wishlist = nextDialog(places);
		assertEquals(1, shadowOf(wishlist).getItems().length);
		shadowOf(wishlist).clickOnItem(0);
		Intent product = nextStarted(account, SingleProductDrawerActivity.class);
		assertEquals(30, product.getIntExtra("item_id", 0));
		assertTrue(items(wishlist).startsWith("[" + product.getStringExtra("item_name") + "  "));
	}

	@Test
	public void accountEditsDetailsAndChangesPassword() {
		UserAccount account = accountScreen();
		account.findViewById(R.id.btn_account_edit).performClick();
		AlertDialog edit = nextDialog(null);
		((EditText) edit.findViewById(R.id.et_fname)).setText("");
		edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForToast("First Name must be between 1 and 32 characters!");
		assertEquals("Demo Customer", text(account, R.id.tv_account_name));

		account.findViewById(R.id.btn_account_edit).performClick();
		edit = nextDialog(edit);
		((EditText) edit.findViewById(R.id.et_tel)).setText("0111222333");
		edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForToast("Success: Your account has been successfully updated.");
		assertEquals("0111222333", text(account, R.id.tv_account_tel));
		// A successful edit is reflected in three places: the screen, the stored NoSQL user and
		// the server's customer record.
		assertEquals("0111222333", storedUsers().get(0).telephone);
		Map<?, ?> customer = (Map<?, ?>) ((List<?>) server.data("customers")).get(0);
		assertEquals("0111222333", customer.get("telephone"));

		account.findViewById(R.id.btn_account_password).performClick();
		AlertDialog form = nextDialog(edit);
		long sent = sent("account/password");
		((EditText) form.findViewById(R.id.et_pass1)).setText("newpass1");
		((EditText) form.findViewById(R.id.et_pass2)).setText("newpass2");
		form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The mismatch is checked locally, so idling the looper is enough, and the unchanged count
		// shows nothing was posted.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Password confirmation does not match password!", lastToast());
		assertEquals(sent, sent("account/password"));

		account.findViewById(R.id.btn_account_password).performClick();
		form = nextDialog(form);
		((EditText) form.findViewById(R.id.et_pass1)).setText("newpass1");
		((EditText) form.findViewById(R.id.et_pass2)).setText("newpass1");
		form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForToast("Success: Your password has been successfully updated.");
		// The customer map is the server's record read above, so it shows the change; the saved
		// password is updated too, so the next start logs in with it.
		assertEquals("newpass1", customer.get("password"));
		assertEquals("newpass1", pref(R.string.pre_pass));
	}
}
