/*
 * Robolectric tests of start-up, the home page, drawer browsing, list filters, the manufacturer,
 * specials and latest lists, and search. The helpers find the fragment shown in frame_container
 * and wait until a list gets a new adapter. They also reduce rows to their name field and pick out
 * the server's recorded requests by a "METHOD path" prefix. Most tests start the app, tap a view
 * or drawer entry, wait for the new fragment and its list, and then compare the names shown and
 * the requests sent. Config.VIEW_TYPE is static and is reset before each test because one test
 * switches it.
 */
package com.openCart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.openCart.config.Config;
import com.openCart.model.AppSettings;
import com.openCart.utils.TinyDB;
import com.openCart.volley.AppController;
import com.openCart.volley.Const;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Issue 4: start-up, home page, browsing, filters, product lists and search. */
@SuppressWarnings({ "unchecked", "rawtypes" })
public class MainScreenTest extends ShopTestBase {

	@Before
	public void listMode() {
		// 1 is list mode, which names() reads.
		// drawerCategoryOpensShopWithGridToggleSortAndNextPage switches it to 0, and the value
		// would otherwise carry into later tests.
		Config.VIEW_TYPE = 1;
	}

	// ---- helpers

	static SharedPreferences prefs() {
		// Mode 0 is MODE_PRIVATE; the app keeps its token and credentials in this file.
		return RuntimeEnvironment.getApplication().getSharedPreferences("login_pref", 0);
	}

	static Fragment shown(NavigationDrawer nd) {
		return nd.getSupportFragmentManager().findFragmentById(R.id.frame_container);
	}

	static <T extends Fragment> T waitShown(final NavigationDrawer nd, final Class<T> c) {
		// Both checks are needed: a fragment of the right class can be in place before its view is
		// created.
		waitFor(c.getSimpleName(), () -> c.isInstance(shown(nd)) && shown(nd).getView() != null);
		return c.cast(shown(nd));
	}

	/** The product (or category) list of a ShopActivity / LatestProductsActivity once it loaded. */
	static ListView loaded(final Fragment f, final ListAdapter old) {
		final ListView lv = (ListView) f.getView().findViewById(R.id.lvShopItems);
		// Passing the adapter in use lets a caller wait for the replacement after a sort or
		// filter; null waits for the first one.
		waitFor("list", () -> lv.getAdapter() != null && lv.getAdapter() != old);
		return lv;
	}

	static long timers() {
		// java.util.Timer names its thread "Timer-" plus a number, so this counts the live timers,
		// such as the home page's slide timer.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
	}

	static View row(ListView lv, int i) {
		return lv.getAdapter().getView(i, null, lv);
	}

	/** Names shown in list mode. */
	static List<String> names(ListView lv) {
		// Reads the list-mode name field, so it needs VIEW_TYPE 1.
		return IntStream.range(0, lv.getAdapter().getCount()).mapToObj(i -> text(row(lv, i), R.id.tvshop_single_name1))
				.collect(Collectors.toList());
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The row of an HListView. */
	static ViewGroup strip(View hlv) {
		// The items are the children of the HListView's first child, not of the HListView itself.
		return (ViewGroup) ((ViewGroup) hlv).getChildAt(0);
	}

	/** Taps a view that replaces the fragment and returns the new one. */
	static <T extends Fragment> T tap(NavigationDrawer nd, View v, Class<T> c) {
		v.performClick();
		// Runs the replacement at once so waitShown sees the new fragment, not the old one.
		nd.getSupportFragmentManager().executePendingTransactions();
		return waitShown(nd, c);
	}

	/** Chooses a drawer entry once the categories have loaded. */
	static <T extends Fragment> T drawer(NavigationDrawer nd, String entry, Class<T> c) {
		final ListView list = (ListView) nd.findViewById(R.id.list_slidermenu);
		// The drawer has four fixed entries (Home, All Categories, Specials, Latest) before the
		// categories, so more than four means the categories have arrived.
		waitFor("categories in the drawer", () -> list.getAdapter().getCount() > 4);
		// Every entry that matches is clicked; the loop does not stop at the first one.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (entry.equals(list.getAdapter().getItem(i)))
				list.performItemClick(null, i, 0);
		nd.getSupportFragmentManager().executePendingTransactions();
		return waitShown(nd, c);
	}

	static Menu menu(final NavigationDrawer nd) {
		// The field stays null until the options menu has been created.
		waitFor("options menu", () -> ReflectionHelpers.getField(nd, "menu") != null);
		return ReflectionHelpers.getField(nd, "menu");
	}

	List<String> requests(String prefix) {
		return server.requests().stream().filter(r -> r.startsWith(prefix)).collect(Collectors.toList());
	}

	// One module's map from the server's home-screen data, which the tests change in place.
	Map<String, Object> home(String module) {
		return (Map<String, Object>) ((Map) server.data("homescreen")).get(module);
	}

	// ---- 1. start

	@Test
	public void startGetsTokenLoadsInitAndShowsHomePage() {
		// Cleared so the next assertion proves that init filled it in.
		AppSettings.store_name = null;
		NavigationDrawer nd = startApp();
		String token = prefs().getString("access_token", "");
		assertEquals("Bearer", prefs().getString("token_type", ""));
		assertEquals("Bearer " + token, Const.Param2_VALUE);
		assertEquals("https://shop.example/opencart/app/api/v1/checkout/pay?access_token=" + token, Const.URL_PAY);
		// A guest's init asks for cart and settings only, once.
		assertEquals(1, requests("GET api/v1/common/init?include=cart,settings").size());
		assertEquals("Example Shop", AppSettings.store_name);
		assertFalse(AppController.getInstance().isLogin);
		waitShown(nd, MainActivity.class);
		assertEquals("OpenCart Shop", nd.getTitle().toString());
		assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("gcm", 0).getString("regId", "").isEmpty());
		// turning the device recreates the screen, which shows the home page again
		ActivityController<NavigationDrawer> turned = Robolectric.buildActivity(NavigationDrawer.class, nd.getIntent()).setup();
		settle(); // its home page loaded: a late answer to a destroyed page is another matter
		waitShown(turned.recreate().get(), MainActivity.class);
		menu(nd);
		// The login item opens the Login activity.
		shadowOf(nd).clickMenuItem(R.id.mnLogIn1);
		nextStarted(nd, Login.class);
		shadowOf(nd).clickMenuItem(R.id.mnCart);
		waitShown(nd, CartView.class);
		// The first back leaves the cart and the second closes the app.
		nd.onBackPressed();
		nd.onBackPressed();
		assertTrue(nd.isFinishing());
	}

	@Test
	public void startReusesStoredTokenAndLogsInWithStoredCredentials() {
		startApp();
		String token = prefs().getString("access_token", "");
		// The first start created a session on the server; a line is put into its cart directly,
		// without going through the app.
		Map session = (Map) ((Map) server.data("sessions")).get(token);
		((Map) session.get("cart")).put("29", new HashMap(Map.of("product_id", 29, "quantity", 1, "option", new HashMap())));
		prefs().edit().putString("email", "demo@shop.example").putString("password", "demo1234").commit();

		NavigationDrawer nd = startApp();
		// The second start reuses the stored token, so only one token request is made over both
		// starts.
		assertEquals(token, prefs().getString("access_token", ""));
		assertEquals(1, requests("POST api/v1/oauth2/token").size());
		assertEquals(1, requests("POST api/v1/account/login").size());
		// A logged-in init also asks for the wishlist.
		assertEquals(1, requests("GET api/v1/common/init?include=cart,settings,wishlist").size());
		assertTrue(AppController.getInstance().isLogin);
		// love_ids is filled from the demo customer's wishlist.
		assertEquals(Arrays.asList(30), new TinyDB(nd).getListInt("love_ids", nd));
		// The one line put into the session's cart above.
		assertEquals(1, AppController.cartItem);
		Menu menu = menu(nd);
		// With a login, the menu shows the customer's name and Logout, hides the add-comment item,
		// and uses cart1 for one line.
		assertEquals("Demo", menu.findItem(R.id.mnUser).getTitle());
		assertEquals("Logout", menu.findItem(R.id.mnLogIn1).getTitle());
		assertFalse(menu.findItem(R.id.mnAddComment).isVisible());
		assertEquals(R.drawable.cart1, shadowOf(menu.findItem(R.id.mnCart).getIcon()).getCreatedFromResId());
		waitFor("push id on the shop", () -> !((List) server.data("gcm_users")).isEmpty());
	}

	@Test
	public void wrongStoredPasswordStillOpensHomeAndStaleTokenClosesTheApp() {
		prefs().edit().putString("email", "demo@shop.example").putString("password", "wrong").commit();
		NavigationDrawer nd = startApp();
		// The failed login still goes on to a guest init and the home page.
		assertFalse(AppController.getInstance().isLogin);
		assertEquals(1, requests("GET api/v1/common/init?include=cart,settings").size());
		waitShown(nd, MainActivity.class);

		// A token the server does not know makes FirstActivity finish with an error toast and
		// start nothing.
		prefs().edit().putString("access_token", "stale").commit();
		FirstActivity first = Robolectric.setupActivity(FirstActivity.class);
		waitFor("the app to close", () -> first.isFinishing());
		assertTrue(lastToast().startsWith("Error"));
		assertNull(shadowOf(first).getNextStartedActivity());
	}

	// ---- 2. home page

	@Test
	public void homePageShowsEachSectionAndItsTapsOpenTheirScreens() {
		NavigationDrawer nd = startApp();
		final View v = waitShown(nd, MainActivity.class).getView();
		final ListView offers = (ListView) v.findViewById(R.id.listOffer);
		final ListView specials = (ListView) v.findViewById(R.id.lvSpecial);
		final ListView popular = (ListView) v.findViewById(R.id.popoulat_category_list);
		final GridView grid = (GridView) v.findViewById(R.id.popoulat_category_grid);
		final android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) v.findViewById(R.id.pager);
		final ViewGroup makers = strip(v.findViewById(R.id.hlv_manufacturer)), hot = strip(v.findViewById(R.id.list_hot_deals));
		waitFor("home sections", () -> offers.getAdapter() != null && specials.getAdapter() != null
				&& popular.getAdapter() != null && grid.getAdapter() != null && pager.getAdapter() != null
				&& makers.getChildCount() > 0 && hot.getChildCount() > 0
				&& v.findViewById(R.id.imgOffer).getVisibility() == View.VISIBLE);
		// Counts in this order: pager pages, manufacturers, hot deals, offers, specials, popular
		// list, popular grid.
		assertEquals(Arrays.asList(3, 4, 4, 2, 2, 2, 4), Arrays.asList(pager.getAdapter().getCount(), makers.getChildCount(),
				hot.getChildCount(), offers.getAdapter().getCount(), specials.getAdapter().getCount(),
				popular.getAdapter().getCount(), grid.getAdapter().getCount()));
		assertEquals("Hot Deals", text(v, R.id.hot_deals_label));
		assertEquals("Category offers", text(v, R.id.label_offer));
		assertEquals("Laptops from $649", text(row(offers, 0), R.id.tv_offer));
		assertEquals("Exclusives", text(v, R.id.special_label));
		assertEquals("Phones & PDAs", text(row(popular, 0), R.id.tv_offer));

		// Counted while the home page is shown; leaving it must stop exactly one timer.
		final long timers = timers();
		assertEquals(4, loaded(tap(nd, row(offers, 0), ShopActivity.class), null).getAdapter().getCount());
		waitFor("the slide timer to stop with the home page", () -> timers() == timers - 1);
		assertEquals("Laptops & Notebooks", nd.getTitle().toString());
		// The first page of category 18 is asked for, ten products at a time.
		assertEquals(1, requests("GET api/v1/product/category/18?limit=10&page=1").size());

		hot.getChildAt(0).performClick();
		Intent product = nextStarted(nd, SingleProductDrawerActivity.class);
		// The hot-deal item passes the product id as the item_id extra.
		assertEquals(28, product.getIntExtra("item_id", 0));
	}

	@Test
	public void sectionNotEnabledIsHiddenAndHotDealsReloadOnlyAfterPreferenceChanges() {
		NavigationDrawer nd = startApp();
		waitShown(nd, MainActivity.class);
		// Lets the first home load finish before the server data is changed, so the changes only
		// reach the next load.
		settle();
		home("catoffer").put("status", "disabled");
		// An empty status counts as not enabled, the same as "disabled".
		home("bannerlist").put("status", "");
		((Map) ((List) ((Map) server.data("homescreen")).get("banner")).get(0)).put("status", "disabled");
		home("hotdeals").put("status", "disabled");

		View v = drawer(nd, "Home", MainActivity.class).getView();
		settle();
		assertEquals(View.GONE, v.findViewById(R.id.llCategoryOffer).getVisibility());
		assertEquals(View.GONE, v.findViewById(R.id.llSpecialBanner).getVisibility());
		assertEquals(View.GONE, v.findViewById(R.id.imgOffer).getVisibility());
		// Hot deals stay visible: reopening home from the drawer uses the hot deals it already
		// has, and only one hotdeals request is made.
		assertEquals(View.VISIBLE, v.findViewById(R.id.llHotDeal).getVisibility());
		assertTrue(((ListView) v.findViewById(R.id.popoulat_category_list)).getAdapter() != null);
		assertEquals(1, requests("GET api/v1/module/homescreen?get=hotdeals").size());

		// An Ischanges extra makes a new home page ask for hot deals again, which now hides the
		// section; that is the second request.
		nd = Robolectric.buildActivity(NavigationDrawer.class, new Intent().putExtra("Ischanges", true)).setup().get();
		v = waitShown(nd, MainActivity.class).getView();
		settle();
		assertEquals(View.GONE, v.findViewById(R.id.llHotDeal).getVisibility());
		assertEquals(2, requests("GET api/v1/module/homescreen?get=hotdeals").size());
	}

	// ---- 3. browse

	@Test
	public void drawerCategoryOpensShopWithGridToggleSortAndNextPage() {
		List<Map<String, Object>> products = (List<Map<String, Object>>) server.data("products");
		Map<String, Object> polar = products.get(2);
		// Eight copies of product 2 without a special, with ids 100–107 and prices 10 to 80. They
		// join its category and make 12 products, 10 on page one and 2 on page two.
		for (int i = 0; i < 8; i++) {
			Map<String, Object> p = new HashMap<String, Object>(polar);
			p.putAll(Map.of("id", 100 + i, "name", "Extra " + i, "price", 10 * (i + 1)));
			p.remove("special");
			products.add(p);
		}
		final NavigationDrawer nd = startApp();
		ShopActivity shop = drawer(nd, "Laptops & Notebooks", ShopActivity.class);
		ListView list = (ListView) nd.findViewById(R.id.list_slidermenu);
		List<Object> entries = IntStream.range(0, list.getCount()).mapToObj(list::getItemAtPosition).collect(Collectors.toList());
		// The four fixed entries come first, then the categories in the server's order.
		assertEquals(Arrays.asList("Home", "All Categories", "Specials", "Latest", "Desktops", "Laptops & Notebooks",
				"Components", "Tablets", "Phones & PDAs", "MP3 Players", "Software"), entries);
		final ListView lv = loaded(shop, null);
		assertEquals("Laptops & Notebooks", nd.getTitle().toString());
		int rows = lv.getAdapter().getCount();
		View view = shop.getView();
		view.findViewById(R.id.ll_view_type).performClick();
		assertEquals(0, Config.VIEW_TYPE);
		// Grid mode puts two products in each row, rounding up: 10 products give 5 rows.
		assertEquals((rows + 1) / 2, lv.getAdapter().getCount());
		// The toggle then shows the icon for going back to list mode.
		assertEquals(R.drawable.listview, shadowOf(((android.widget.ImageView) view.findViewById(R.id.iv_view_type)).getDrawable()).getCreatedFromResId());
		view.findViewById(R.id.ll_view_type).performClick();
		assertEquals(rows, lv.getAdapter().getCount());
		// Scrolling to the last row loads the next page, which brings the count to 12.
		lv.setSelection(rows - 1);
		waitFor("next page", () -> lv.getAdapter().getCount() == 12);

		view.findViewById(R.id.ll_sort).performClick();
		ListView orders = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvColorPopup_color);
		// The sort dialog offers six orders; entry 1 asks for price, highest first, as the page-2
		// request below shows.
		assertEquals(6, orders.getAdapter().getCount());
		orders.performItemClick(null, 1, 0);
		final ListAdapter byPrice = loaded(shop, lv.getAdapter()).getAdapter();
		// Row 9 is the last product on page one, so it starts the next-page load for the new
		// order.
		lv.setSelection(9);
		waitFor("next page", () -> byPrice.getCount() == 12);
		assertEquals(Arrays.asList("Polar Laptop 15", "Zen Ultrabook 13", "Polar Laptop 13", "Drift Notebook 15", "Extra 7",
				"Extra 6", "Extra 5", "Extra 4", "Extra 3", "Extra 2", "Extra 1", "Extra 0"), names(lv));
		assertTrue(requests("GET api/v1/product/category/18?").contains(
				"GET api/v1/product/category/18?limit=10&page=2&order=DESC&sort=price&"));
	}

	@Test
	public void allCategoriesAndACategoryWithoutOwnProductsShowSubcategories() {
		NavigationDrawer nd = startApp();
		ShopActivity shop = drawer(nd, "All Categories", ShopActivity.class);
		ListView lv = loaded(shop, null);
		assertEquals(Arrays.asList("Desktops", "Laptops & Notebooks", "Components", "Tablets", "Phones & PDAs",
				"MP3 Players", "Software"), names(lv));
		// The category overview offers no sort and no filter.
		assertEquals(View.GONE, shop.getView().findViewById(R.id.ll_sort).getVisibility());
		assertEquals(View.GONE, shop.getView().findViewById(R.id.ll_filter).getVisibility());

		// A category with subcategories shows them in place of products; tapping one opens the
		// next level down.
		lv = loaded(tap(nd, row(lv, 0).findViewById(R.id.llsingle_item_col1), ShopActivity.class), null);
		assertEquals("Desktops", nd.getTitle().toString());
		assertEquals(Arrays.asList("PC", "Mac"), names(lv));

		lv = loaded(tap(nd, row(lv, 0).findViewById(R.id.llsingle_item_col1), ShopActivity.class), null);
		assertEquals("PC", nd.getTitle().toString());
		assertEquals(Arrays.asList("Nimbus Mini PC", "Titan Tower PC"), names(lv));

		// Three backs undo the three fragments opened in this test and return to the home page.
		nd.onBackPressed();
		nd.onBackPressed();
		nd.onBackPressed();
		final GridView grid = (GridView) waitShown(nd, MainActivity.class).getView().findViewById(R.id.popoulat_category_grid);
		waitFor("popular grid", () -> grid.getAdapter() != null);
		shop = tap(nd, grid.getAdapter().getView(1, null, grid), ShopActivity.class);
		settle();
		// A category with no products gets no adapter at all, and its empty view is shown.
		assertNull(((ListView) shop.getView().findViewById(R.id.lvShopItems)).getAdapter());
		assertEquals(View.VISIBLE, shop.getView().findViewById(R.id.empty).getVisibility());
	}

	// ---- 4. filters

	@Test
	public void filterGroupsSendFilterIdsAndResetClearsThem() {
		final NavigationDrawer nd = startApp();
		loaded(drawer(nd, "Software", ShopActivity.class), null);
		settle();
		shown(nd).getView().findViewById(R.id.ll_filter).performClick();
		// For Software, the filter button starts nothing.
		assertNull(shadowOf(nd).getNextStartedActivity());

		ShopActivity shop;
		synchronized (server) { // the shop has not answered yet: the button does nothing
			shop = drawer(nd, "Laptops & Notebooks", ShopActivity.class);
			shop.getView().findViewById(R.id.ll_filter).performClick();
		}
		assertNull(shadowOf(nd).getNextStartedActivity());
		ListView lv = loaded(shop, null);
		settle();
		shop.getView().findViewById(R.id.ll_filter).performClick();
		// After the shop has answered, the same button opens the filter groups.
		Intent toGroups = nextStarted(nd, FilterGroupActivity.class);
		FilterGroupActivity groups = Robolectric.buildActivity(FilterGroupActivity.class, toGroups).setup().get();
		final ListView groupList = (ListView) groups.findViewById(R.id.lv_filter);
		assertEquals("Colour", text(row(groupList, 0), R.id.tvshop_single_category_name));
		assertEquals(3, groupList.getAdapter().getCount());
		// The rows must be laid out because getChildAt(0) is read after the result comes back.
		waitFor("group rows", () -> groupList.getChildCount() == 3);
		groupList.performItemClick(null, 0, 0);

		Intent toFilters = nextStarted(groups, FilterActivity.class);
		FilterActivity filters = Robolectric.buildActivity(FilterActivity.class, toFilters).setup().get();
		ListView filterList = (ListView) filters.findViewById(R.id.lvShopItems);
		android.widget.CheckBox black = (android.widget.CheckBox) row(filterList, 0).findViewById(R.id.chk);
		assertEquals("Black", black.getText().toString());
		black.setChecked(true);
		// Done finishes the filter screen with its result, which the test then passes to the
		// groups screen.
		filters.getActionBar().getCustomView().findViewById(R.id.actionbar_done).performClick();
		assertTrue(filters.isFinishing());
		shadowOf(groups).receiveResult(toFilters, Activity.RESULT_OK, shadowOf(filters).getResultIntent());
		assertEquals("Black", text(groupList.getChildAt(0), R.id.tvshop_single_category_results));
		// The row on screen and a freshly bound row both show the choice, so the adapter keeps it.
		assertEquals("Black", text(row(groupList, 0), R.id.tvshop_single_category_results)); // drawn again
		// ticks undone by Cancel leave the kept selection as it was
		groupList.performItemClick(null, 0, 0);
		filters = Robolectric.buildActivity(FilterActivity.class, nextStarted(groups, FilterActivity.class)).setup().get();
		filterList = (ListView) filters.findViewById(R.id.lvShopItems);
		((android.widget.CheckBox) row(filterList, 1).findViewById(R.id.chk)).setChecked(true);
		filters.getActionBar().getCustomView().findViewById(R.id.actionbar_cancel).performClick();
		// Apply hands the selection to the shop screen, which reloads with filter=1 in the query.
		groups.findViewById(R.id.tv_apply_filter).performClick();
		shadowOf(nd).receiveResult(toGroups, Activity.RESULT_OK, shadowOf(groups).getResultIntent());
		lv = loaded(shop, lv.getAdapter());
		assertEquals(Arrays.asList("Drift Notebook 15"), names(lv));
		assertTrue(requests("GET api/v1/product/category/18?").contains("GET api/v1/product/category/18?limit=10&page=1&&filter=1"));

		settle();
		shop.getView().findViewById(R.id.ll_filter).performClick();
		toGroups = nextStarted(nd, FilterGroupActivity.class);
		groups = Robolectric.buildActivity(FilterGroupActivity.class, toGroups).setup().get();
		groups.findViewById(R.id.tv_reset).performClick();
		// Reset empties the selection kept in AppController before the result is delivered.
		assertTrue(AppController.getInstance().SelectedFilter.isEmpty());
		shadowOf(nd).receiveResult(toGroups, Activity.RESULT_OK, shadowOf(groups).getResultIntent());
		lv = loaded(shop, lv.getAdapter());
		// Without a filter, all four products of the category are back.
		assertEquals(4, names(lv).size());
	}

	// ---- 5. manufacturer, specials and latest lists

	@Test
	public void manufacturerSpecialsAndLatestLists() {
		final NavigationDrawer nd = startApp();
		final ViewGroup makers = strip(waitShown(nd, MainActivity.class).getView().findViewById(R.id.hlv_manufacturer));
		// The strip gets its children only once the manufacturers have loaded.
		waitFor("manufacturers", () -> makers.getChildCount() == 4);
		// A manufacturer opens the product list screen, titled with its name.
		ListView lv = loaded(tap(nd, makers.getChildAt(0).findViewById(R.id.ivSingleThumbNail_image), LatestProductsActivity.class), null);
		assertEquals("Acme", nd.getTitle().toString());
		assertEquals(Arrays.asList("Beat Player 16 GB", "Beat Player 8 GB", "Echo Tablet 10", "Echo Tablet 8",
				"Vega Phone Mini", "Vega Phone X"), names(lv));

		lv = loaded(drawer(nd, "Specials", LatestProductsActivity.class), null);
		assertEquals("Specials", nd.getTitle().toString());
		assertEquals(Arrays.asList("Photo Studio", "Nimbus Mini PC", "Echo Tablet 10", "Vega Phone X", "Polar Laptop 13",
				"Clear View 27 Monitor", "Glide Wireless Mouse"), names(lv));

		lv = loaded(drawer(nd, "Latest", LatestProductsActivity.class), null);
		assertEquals("Latest", nd.getTitle().toString());
		// Latest shows every latest product in one list, with no paging.
		assertEquals(21, lv.getAdapter().getCount());
		assertEquals(Arrays.asList("Zen Ultrabook 13", "Photo Studio", "Apex Camera Phone"), names(lv).subList(0, 3));
		assertTrue(server.requests().containsAll(Arrays.asList("GET api/v1/product/manufacturer/5", "GET api/v1/product/special",
				"GET api/v1/module/latest")));
	}

	// ---- 6. search

	@Test
	public void searchShowsMatchingProductsInTheProductList() {
		// Starting from FirstActivity gives the drawer activity its real start intent.
		FirstActivity first = Robolectric.setupActivity(FirstActivity.class);
		ActivityController<NavigationDrawer> controller = Robolectric.buildActivity(NavigationDrawer.class,
				nextStarted(first, NavigationDrawer.class)).setup();
		final NavigationDrawer nd = controller.get();
		assertTrue(menu(nd).findItem(R.id.mnSearch).getActionView() instanceof android.widget.SearchView);
		// newIntent hands the search to the running activity, which shows its results in place.
		controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "echo tablet"));
		ListView lv = loaded(waitShown(nd, LatestProductsActivity.class), null);
		assertEquals("echo tablet", nd.getTitle().toString());
		assertEquals(Arrays.asList("Echo Tablet 8", "Echo Tablet 10"), names(lv));
		// Search asks for price ascending, and the space in the query is sent as %20.
		assertTrue(requests("GET api/v1/product/search").contains(
				"GET api/v1/product/search?order=ASC&sort=price&description=false&search=echo%20tablet"));

		// A drawer activity started by a search intent shows the results on first start.
		final NavigationDrawer fresh = Robolectric.buildActivity(NavigationDrawer.class,
				new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "nothing like this")).setup().get();
		LatestProductsActivity results = waitShown(fresh, LatestProductsActivity.class);
		lv = loaded(results, null);
		// With no match the list still gets an adapter, but an empty one, and the empty view is
		// shown.
		assertEquals(0, lv.getAdapter().getCount());
		assertEquals(View.VISIBLE, results.getView().findViewById(R.id.empty).getVisibility());
	}
}
