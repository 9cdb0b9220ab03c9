/*
 * Robolectric tests that open the product page (SingleProductDrawerActivity) for one product id,
 * wait until its name text is filled, then click its views and check the views, toasts, started
 * intents and the requests kept by the shared server fixture. The helpers read the right-hand cart
 * list by asking its adapter for fresh row views, walk the option rows to open their popups, and
 * count POST requests by path prefix. Each test calls startApp() before opening a page. Some tests
 * change the server's product data in place, so the ids used (28, 29, 30, 32, 42, 47) must match
 * that data.
 */
package com.openCart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.openCart.model.ZoomImages;
import com.openCart.views.HorizontalListView;
import com.openCart.volley.AppController;

import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Issue 5: the product page, its cart drawer, wishlist, similar products and reviews. */
public class ProductPageTest extends ShopTestBase {

	/** Opens the product page straight from its intent extras (the app already has a token). */
	private SingleProductDrawerActivity open(int id, String name) {
		// The extra keys are the ones the hot-deal test reads back from the intent the home page
		// starts, so both ways of opening the page pass the same data.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), SingleProductDrawerActivity.class)
				.putExtra("item_id", id).putExtra("item_name", name);
		// setup() takes the activity through create, start and resume, so its requests are already
		// sent when loaded() begins waiting.
		return loaded(Robolectric.buildActivity(SingleProductDrawerActivity.class, i).setup().get());
	}

	/** Waits for the details and for every other answer (the page asks twice for the cart). */
	private static SingleProductDrawerActivity loaded(final SingleProductDrawerActivity a) {
		// A non-empty product name marks the arrival of the details answer. settle() then lets the
		// remaining queued answers finish, so cart assertions do not race the second cart request.
		waitFor("product details", () -> text(a, R.id.tvView_product_name).length() > 0);
		settle();
		return a;
	}

	/**
	 * Throws ClassCastException if the view is not a TextView; Buttons pass because Button extends
	 * TextView.
	 */
	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	/** The view of one line of the drawer's cart list, as its adapter makes it. */
	private static View cartLine(SingleProductDrawerActivity a, int pos) {
		// getView with a null convert view builds the row from the adapter's data, so this works
		// even while the drawer is closed and the list has laid out nothing.
		ListView list = (ListView) a.findViewById(R.id.lvMainNav_lvCart);
		return list.getAdapter().getView(pos, null, list);
	}

	/**
	 * Counts product lines from the adapter's cartItems rather than getCount(), because the
	 * adapter's count also covers the header and totals rows. A missing adapter counts as 0;
	 * deleting the last product leaves the list with no adapter.
	 */
	private static int cartLines(SingleProductDrawerActivity a) {
		ListView list = (ListView) a.findViewById(R.id.lvMainNav_lvCart);
		return list.getAdapter() == null ? 0 : ((SingleProductDrawerActivity.CartItemsAdapter) list.getAdapter()).cartItems.size();
	}

	/** Text of all the drawer's lines: items, header and totals. */
	private static String cartText(SingleProductDrawerActivity a) {
		ListView list = (ListView) a.findViewById(R.id.lvMainNav_lvCart);
		StringBuilder s = new StringBuilder();
		// The adapter is checked on every pass, so an empty cart yields an empty string instead of
		// a NullPointerException.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
			collect(list.getAdapter().getView(i, null, list), s);
		return s.toString();
	}

	/**
	 * Depth-first walk that appends each TextView's text followed by '|'. Neighbouring texts
	 * therefore keep their order, which lets a test match a pair such as "Silver|Colour|".
	 */
	private static void collect(View v, StringBuilder s) {
		if (v instanceof TextView)
			s.append(((TextView) v).getText()).append('|');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), s);
	}

	/** Taps the option row showing this name and returns the popup it opens. */
	private static Dialog optionPopup(SingleProductDrawerActivity a, String name) {
		// Each child of lvoption is a group. Only its even-indexed children are read as rows; the
		// odd ones are skipped. A row's child at index 1 holds the option name.
		LinearLayout options = (LinearLayout) a.findViewById(R.id.lvoption);
		for (int i = 0; i < options.getChildCount(); i++) {
			ViewGroup inner = (ViewGroup) options.getChildAt(i);
			for (int j = 0; j < inner.getChildCount(); j += 2) {
				ViewGroup row = (ViewGroup) inner.getChildAt(j);
				if (text(row.getChildAt(1)).equals(name)) {
					// Assumes the click shows the popup at once, so the latest dialog is the one
					// this row opened.
					row.performClick();
					return ShadowDialog.getLatestDialog();
				}
			}
		}
		// Fails the test if no row shows the name, instead of returning null and failing later.
		throw new AssertionError("no option row " + name);
	}

	private static ListView popupList(Dialog popup) {
		ListView list = (ListView) popup.findViewById(R.id.lvColorPopup_color);
		// populateItems makes the list create its child views, so getChildAt returns value rows in
		// tests where no layout pass runs.
		shadowOf(list).populateItems();
		return list;
	}

	private int posts(String path) {
		// Requests are recorded as "METHOD path" strings and matched by prefix. For example,
		// posts("account/wishlist") also counts "POST api/v1/account/wishlist/30".
		int n = 0;
		for (String r : server.requests())
			if (r.startsWith("POST api/v1/" + path))
				n++;
		return n;
	}

	private static Fragment shown(SingleProductDrawerActivity a) {
		// The fragment in frame_container tells which screen the page shows: the product, the
		// similar list or the review form.
		return a.getSupportFragmentManager().findFragmentById(R.id.frame_container);
	}

	private static RoboMenu menu(SingleProductDrawerActivity a) {
		// A fresh menu is built on each call, so item visibility reflects the activity's state at
		// that moment.
		RoboMenu menu = new RoboMenu(a);
		a.onCreateOptionsMenu(menu);
		return menu;
	}

	@Test
	public void homePageHotDealOpensProductDetails() {
		NavigationDrawer home = startApp();
		final HListView deals = (HListView) home.findViewById(R.id.list_hot_deals);
		// The deals list fills after the home answer arrives. Its first item's first child is the
		// clickable deal, which opens product 28.
		waitFor("hot deals", () -> deals.getChildCount() > 0 && ((ViewGroup) deals.getChildAt(0)).getChildCount() > 0);
		((ViewGroup) deals.getChildAt(0)).getChildAt(0).performClick();
		Intent page = nextStarted(home, SingleProductDrawerActivity.class);
		assertEquals(28, page.getIntExtra("item_id", 0));
		// Keeps the controller so recreate() can imitate a rotation and check that the page loads
		// the product again.
		ActivityController<SingleProductDrawerActivity> c = Robolectric.buildActivity(SingleProductDrawerActivity.class, page).setup();
		loaded(c.get());
		// turning the device recreates the page, which shows the product again
		SingleProductDrawerActivity a = loaded(c.recreate().get());

		assertEquals("Vega Phone X", a.getTitle().toString());
		assertEquals("Vega Phone X", text(a, R.id.tvView_product_name));
		assertEquals("VP-100", text(a, R.id.tvView_product_brand));
		assertEquals("$99.00", text(a, R.id.tvView_product_price));
		TextView old = (TextView) a.findViewById(R.id.tvView_product_price_special);
		assertEquals(View.VISIBLE, old.getVisibility());
		assertEquals("$120.00", text(old));
		// The old price is shown crossed out through the paint's strike-through flag.
		assertTrue((old.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		assertEquals("Stock: In Stock", text(a, R.id.tvView_product_status));
		assertEquals("5", text(a, R.id.tvView_Rating));
		assertEquals(5f, ((RatingBar) a.findViewById(R.id.rbView_product_rating)).getRating(), 0);
		assertTrue(text(a, R.id.tvView_product_info).contains("bright 5 inch screen"));
		ListView reviews = (ListView) a.findViewById(R.id.lvView_product_comments);
		assertEquals(2, reviews.getAdapter().getCount());
		// The two reviews may come in either order, so either author is accepted for the first
		// row.
		assertTrue(text(reviews.getAdapter().getView(0, null, reviews).findViewById(R.id.tvAuthorName)).matches("Anna|Ben"));

		// the main image and the two others, in the pager and the thumbnail strip
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		HorizontalListView thumbs = (HorizontalListView) a.findViewById(R.id.lvView_product_color_options);
		// The main image plus two others make three pages. Clicking the third thumbnail (index 2)
		// must move the pager to page 2.
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(3, thumbs.getChildCount());
		thumbs.getChildAt(2).performClick();
		assertEquals(2, pager.getCurrentItem());
	}

	@Test
	public void pagerImageOpensZoomAtFirstImage() {
		startApp();
		SingleProductDrawerActivity a = open(28, "Vega Phone X");
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		pager.getChildAt(0).findViewById(R.id.ivImageSlide).performClick();
		Intent zoom = nextStarted(a, ZoomInActivity.class);
		// The images travel in the intent as ZoomImages parcelables; the intent must carry no file
		// descriptors.
		assertFalse("no file descriptors in the intent", zoom.hasFileDescriptors());
		ArrayList<ZoomImages> imgs = zoom.getParcelableArrayListExtra("imgs");
		assertEquals(3, imgs.size());
		assertTrue(imgs.get(0).image.endsWith("/vega_x.png"));
		assertTrue(imgs.get(2).image.endsWith("/vega_x_side.png"));
		// The zoom list keeps separate full and thumbnail URLs for the same image.
		assertNotEquals(imgs.get(0).image, imgs.get(0).thumb_image);

		ZoomInActivity z = Robolectric.buildActivity(ZoomInActivity.class, zoom).setup().get();
		ViewPager zp = (ViewPager) z.findViewById(R.id.pager);
		assertEquals(3, zp.getAdapter().getCount());
		assertEquals(0, zp.getCurrentItem());
		assertTrue(zp.getChildAt(0) instanceof ImageView);

		// a product with other images but no main one: the pager still turns
		Map<String, Object> mini = ((List<Map<String, Object>>) server.data("products")).get(1);
		mini.put("image", null);
		mini.put("images", List.of("vega_mini_back.png"));
		pager = (ViewPager) open(29, "Vega Phone Mini").findViewById(R.id.pager);
		// With no main image the pager still has a page at index 1, and moving to it works.
		pager.setCurrentItem(1);
		assertEquals(1, pager.getCurrentItem());
	}

	@Test
	public void requiredOptionsThenAddToCartShowsCartInDrawer() {
		startApp();
		SingleProductDrawerActivity a = open(42, "Apex Camera Phone");
		Button add = (Button) a.findViewById(R.id.bView_product_add_to_cart);
		// With no option chosen, the toasts come in the order Colour, Storage, Extras, one per
		// click, and nothing is posted until all three are set.
		add.performClick();
		assertEquals("Colour required!", lastToast());

		// radio: tick a value in the popup, then close it; the row then shows the value
		Dialog popup = optionPopup(a, "Colour");
		ListView values = popupList(popup);
		// Position 1 in the Colour popup is the value the row then shows as Silver.
		values.getChildAt(1).findViewById(R.id.rdo).performClick();
		popup.cancel();
		// Closing the popup updates the row through the main looper, so it is run before the row
		// text is read.
		shadowOf(Looper.getMainLooper()).idle();
		StringBuilder rows = new StringBuilder();
		collect(a.findViewById(R.id.lvoption), rows);
		// In the row, the chosen value's text comes just before the option name.
		assertTrue(rows.toString(), rows.toString().contains("Silver|Colour|"));
		add.performClick();
		assertEquals("Storage required!", lastToast());
		assertEquals(0, posts("cart/product"));

		// select: tapping a value picks it and closes the popup
		popup = optionPopup(a, "Storage");
		// Unlike the radio list, a select list closes its popup as soon as an item is clicked.
		shadowOf(popupList(popup)).performItemClick(0);
		assertFalse(popup.isShowing());
		add.performClick();
		assertEquals("Extras required!", lastToast());
		assertEquals(0, posts("cart/product"));

		// checkbox: tick two values, close the popup; both are sent
		popup = optionPopup(a, "Extras");
		// popupList is called again for the second tick, so both checkbox rows exist when clicked.
		popupList(popup).getChildAt(0).findViewById(R.id.chk).performClick();
		popupList(popup).getChildAt(1).findViewById(R.id.chk).performClick();
		popup.cancel();
		add.performClick();
		waitFor("the cart in the drawer", () -> cartLines(a) == 1);
		String cart = cartText(a);
		assertTrue(cart, cart.contains("Apex Camera Phone"));
		assertTrue(cart, cart.contains("Colour : Silver"));
		assertTrue(cart, cart.contains("Storage : 32 GB"));
		assertTrue(cart, cart.contains("Extras : Case"));
		assertTrue(cart, cart.contains("Extras : Screen guard"));
		// Exactly one POST shows that the three earlier refusals sent nothing.
		assertEquals(1, posts("cart/product"));
	}

	/** Adds the open product (one without options) and waits for it in the drawer. */
	private static void addToCart(final SingleProductDrawerActivity a, final int lines) {
		a.findViewById(R.id.bView_product_add_to_cart).performClick();
		// Waits until the drawer holds the given number of product lines; one click adds one line
		// for a product without options.
		waitFor("the cart in the drawer", () -> cartLines(a) == lines);
	}

	private static void chooseQuantity(final SingleProductDrawerActivity a, final int qty) {
		cartLine(a, 0).findViewById(R.id.llCartItem_Qty).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The quantity dialog offers 20 entries, and entry index qty-1 means quantity qty; for
		// example, 3 is index 2.
		assertEquals(20, dialog.getListView().getAdapter().getCount());
		shadowOf(dialog).clickOnItem(qty - 1);
		// The line is rebuilt from the adapter each time, so the wait ends once the updated cart
		// has reached the list.
		waitFor("quantity " + qty, () -> text(cartLine(a, 0).findViewById(R.id.tvCartItem_Qty)).equals("" + qty));
	}

	@Test
	public void drawerCartQuantityRemoveAndCheckout() {
		startApp();
		final SingleProductDrawerActivity a = open(47, "Beat Player 8 GB");
		final ListView list = (ListView) a.findViewById(R.id.lvMainNav_lvCart);
		// The empty view is set once the first cart answer is handled. Checking out before any
		// product is added must only toast.
		waitFor("the empty cart", () -> list.getEmptyView() != null);
		View checkout = a.findViewById(R.id.bCartSideBar_checkout);
		checkout.performClick();
		assertTrue(lastToast().startsWith("There are no products in the cart"));

		addToCart(a, 1);
		// only two in stock: three are marked and refused at checkout
		chooseQuantity(a, 3);
		// Only two units are in stock, so three units mark the name with "***" and checkout is
		// refused.
		assertTrue(text(cartLine(a, 0).findViewById(R.id.tvCartItem_name)).endsWith("***"));
		checkout.performClick();
		assertEquals("Products marked with *** are not available in the desired quantity or not in stock!", lastToast());

		chooseQuantity(a, 2);
		assertTrue(cartText(a).contains("$118.00"));
		checkout.performClick();
		// With two units, checkout starts CheckOutActivity with shipping_status set to true.
		assertTrue(nextStarted(a, com.openCart.checkout.CheckOutActivity.class).getBooleanExtra("shipping_status", false));

		// The key is read before deleting, because the line and its data go away. The DELETE path
		// must carry this key.
		String key = a.cart.products.get(0).key;
		cartLine(a, 0).findViewById(R.id.img_delete).performClick();
		// Removing the last line leaves the list without an adapter and shows the empty view.
		waitFor("the line removed", () -> list.getAdapter() == null);
		assertEquals(View.VISIBLE, a.findViewById(R.id.empty).getVisibility());
		assertTrue(server.requests().contains("DELETE api/v1/cart/product/" + key));
	}

	@Test
	public void drawerCouponAndVoucher() {
		startApp();
		final SingleProductDrawerActivity a = open(29, "Vega Phone Mini");
		addToCart(a, 1);
		// Tapping the coupon header shows the coupon and voucher fields.
		a.findViewById(R.id.ll_coupon).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.layout_coupon).getVisibility());
		a.findViewById(R.id.btn_apply_coupon).performClick();
		assertEquals("Warning: Please enter a coupon code!", lastToast());
		a.findViewById(R.id.btn_apply_voucher).performClick();
		assertEquals("Warning: Please enter a voucher code!", lastToast());
		// Empty codes are refused in the app: the warnings appear, and no coupon or voucher
		// request is sent.
		assertEquals(0, posts("cart/coupon") + posts("cart/voucher"));

		EditText coupon = (EditText) a.findViewById(R.id.edt_cupon_code);
		EditText voucher = (EditText) a.findViewById(R.id.edt_voucher_code);
		coupon.setText("NOPE");
		a.findViewById(R.id.btn_apply_coupon).performClick();
		// Unknown codes reach the server, and its warning text is shown as a toast.
		waitForToast("Warning: Coupon is either invalid, expired or reached its usage limit!");
		voucher.setText("NOPE");
		a.findViewById(R.id.btn_apply_voucher).performClick();
		waitForToast("Warning: Gift Certificate is either invalid or the balance has been used up!");

		coupon.setText("SAVE10");
		a.findViewById(R.id.btn_apply_coupon).performClick();
		waitFor("coupon total", () -> cartText(a).contains("Coupon (SAVE10)") && cartText(a).contains("-$8.00"));
		// The success toast is compared exactly, leading and trailing spaces included. The fields
		// are hidden again after a successful coupon.
		assertEquals(" Success: Your coupon discount has been applied! ", lastToast());
		assertEquals(View.GONE, a.findViewById(R.id.layout_coupon).getVisibility());
		voucher.setText("GIFT25");
		a.findViewById(R.id.btn_apply_voucher).performClick();
		waitFor("voucher total", () -> cartText(a).contains("Voucher (GIFT25)") && cartText(a).contains("-$25.00"));
		// After both discounts the drawer shows the new total of $47.00.
		assertTrue(cartText(a).contains("$47.00"));
	}

	@Test
	public void wishlistHeartFollowsLoggedInCustomer() {
		Context app = RuntimeEnvironment.getApplication();
		// The stored login is written before startApp(), so the app signs in at start, as the
		// isLogin check confirms.
		app.getSharedPreferences(app.getString(R.string.login_Preference), Context.MODE_PRIVATE).edit()
				.putString(app.getString(R.string.pre_email), "demo@shop.example")
				.putString(app.getString(R.string.pre_pass), "demo1234").commit();
		startApp();
		assertTrue(AppController.getInstance().isLogin);
		SingleProductDrawerActivity a = open(30, "Polar Laptop 13");
		ImageView love = (ImageView) a.findViewById(R.id.ivView_product_love);
		// Product 30 opens in the wishlist, so the heart shows the red drawable.
		// getCreatedFromResId tells which drawable resource is set.
		assertEquals(R.drawable.love_red, shadowOf(love.getDrawable()).getCreatedFromResId());

		love.performClick();
		// The first click removes the product: the stored id list drops 30, a DELETE is sent, and
		// the plain heart is set.
		waitFor("removed", () -> !loveIds().contains(30));
		assertTrue(server.requests().contains("DELETE api/v1/account/wishlist/30"));
		assertEquals(R.drawable.love, shadowOf(love.getDrawable()).getCreatedFromResId());
		love.performClick();
		waitFor("added", () -> loveIds().contains(30));
		// The second click adds it back with exactly one POST and the red heart.
		assertEquals(1, posts("account/wishlist/30"));
		assertEquals(R.drawable.love_red, shadowOf(love.getDrawable()).getCreatedFromResId());
	}

	private static List<Integer> loveIds() {
		// Reads the app's stored wishlist ids under the "love_ids" key, with null as the second
		// argument.
		return new com.openCart.utils.TinyDB(RuntimeEnvironment.getApplication()).getListInt("love_ids", null);
	}

	@Test
	public void wishlistHeartOpensLoginWhenLoggedOut() {
		startApp();
		SingleProductDrawerActivity a = open(28, "Vega Phone X");
		a.findViewById(R.id.ivView_product_love).performClick();
		// Without a login, the heart opens Login and sends no wishlist request.
		nextStarted(a, Login.class);
		assertEquals(0, posts("account/wishlist"));
	}

	@Test
	public void similarButtonListsRelatedProductsThatOpen() {
		startApp();
		SingleProductDrawerActivity a = open(28, "Vega Phone X");
		a.findViewById(R.id.bView_product_similar).performClick();
		// The similar screen is a fragment; idling the main looper lets its transaction commit
		// before frame_container is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shown(a) instanceof SimilarActivity);
		assertEquals("Vega Phone X", text(a, R.id.tvSimilar_name));
		ListView list = (ListView) a.findViewById(R.id.lvShopItems);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		// Each list row holds two products, and names are cut to nine characters plus "...". For
		// example, "Vega Phone X" becomes "Vega Phon...".
		assertEquals("Vega Phon...", text(row.findViewById(R.id.tvshop_single_name1)));
		assertEquals("Apex Came...", text(row.findViewById(R.id.tvshop_single_name2)));
		row.findViewById(R.id.llsingle_item_col2).performClick();
		Intent next = nextStarted(a, SingleProductDrawerActivity.class);
		// The second column of the row opens product 42.
		assertEquals(42, next.getIntExtra("item_id", 0));
	}

	@Test
	public void leaveReview() {
		startApp();
		SingleProductDrawerActivity a = open(28, "Vega Phone X");
		// a similar product's page opened meanwhile does not take this page's review
		a.findViewById(R.id.bView_product_similar).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView similar = (ListView) a.findViewById(R.id.lvShopItems);
		similar.getAdapter().getView(0, null, similar).findViewById(R.id.llsingle_item_col2).performClick();
		Intent other = nextStarted(a, SingleProductDrawerActivity.class);
		// The similar product's page is loaded and finished before returning. The review sent
		// later must still carry product 28 from this page.
		loaded(Robolectric.buildActivity(SingleProductDrawerActivity.class, other).setup().get()).finish();
		a.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		// The review form is reached through the options menu item, and the fragment commits on
		// idle.
		a.onOptionsItemSelected(menu(a).findItem(R.id.mnAddComment));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shown(a) instanceof LeaveACommentActivity);
		a.findViewById(R.id.btnComment_save).performClick();
		// Empty name or text is refused in the app, before any request.
		assertEquals("Your Name or Review are Required...", lastToast());

		((EditText) a.findViewById(R.id.editText_Name)).setText("Jo");
		((EditText) a.findViewById(R.id.editText_comment)).setText("A very good phone, I use it every day.");
		((RatingBar) a.findViewById(R.id.ratinProduct)).setRating(4);
		a.findViewById(R.id.btnComment_save).performClick();
		// A two-letter name gets past the app but is refused by the server, and the form stays
		// shown.
		waitForToast("Warning: Review Name must be between 3 and 25 characters!");
		assertTrue(shown(a) instanceof LeaveACommentActivity);

		((EditText) a.findViewById(R.id.editText_Name)).setText("Joan");
		a.findViewById(R.id.btnComment_save).performClick();
		waitForToast(" Review has been submitted to the webmaster for approval");
		shadowOf(Looper.getMainLooper()).idle();
		// After the accepted review, the page goes back to the product fragment.
		assertTrue(shown(a) instanceof SingleProductActivity);
		List<?> reviews = (List<?>) server.data("reviews");
		// The newest stored review must carry the typed author, this page's product id and the
		// rating set on the bar.
		Map<?, ?> review = (Map<?, ?>) reviews.get(reviews.size() - 1);
		assertEquals("Joan", review.get("author"));
		assertEquals(28, review.get("product_id"));
		assertEquals(4, review.get("rating"));
	}

	@Test
	public void serverRefusalsAreShown() {
		startApp();
		SingleProductDrawerActivity a = open(32, "Drift Notebook 15");
		// Product 32 is out of stock and has no special price, so the crossed-out price is hidden.
		assertEquals("Stock: Out Of Stock", text(a, R.id.tvView_product_status));
		assertEquals(View.GONE, a.findViewById(R.id.tvView_product_price_special).getVisibility());
		a.findViewById(R.id.bView_product_add_to_cart).performClick();
		waitForToast("Warning: Drift Notebook 15 is out of stock!");
		// The server refuses the add, so the cart's product list stays null.
		assertNull(a.cart.products);

		// An unknown id with no name extra only produces the server's not-found toast.
		Intent i = new Intent(a, SingleProductDrawerActivity.class).putExtra("item_id", 999);
		Robolectric.buildActivity(SingleProductDrawerActivity.class, i).setup();
		waitForToast("Product not found!");
	}

	@Test
	public void catalogueModeHasContactButtonAndNoCart() {
		startApp();
		// With status set to 1 before the page opens, the add button reads Contact Us, the cart
		// drawer is locked closed and the cart menu item is hidden.
		AppController.getInstance().status = 1;
		SingleProductDrawerActivity a = open(28, "Vega Phone X");
		assertEquals("Contact Us", text(a, R.id.bView_product_add_to_cart));
		DrawerLayout drawer = (DrawerLayout) a.findViewById(R.id.drawer_layout);
		assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(Gravity.RIGHT));
		assertFalse(menu(a).findItem(R.id.mnCart).isVisible());
		a.findViewById(R.id.bView_product_add_to_cart).performClick();
		// The button starts a chooser intent and sends no cart request.
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(a).getNextStartedActivity().getAction());
		assertEquals(0, posts("cart/product"));
	}
}
