/*
 * Drives the settings screens end to end against the shop server that ShopTestBase starts. It
 * covers the Preference screen's language and currency dialogs, the contact form's checks and
 * posting, the contact icons' intents, the About screen, push registration from FirstActivity, and
 * ActivityHostFragment embedding an activity. Each test opens screens from the NavigationDrawer
 * menu or directly and acts on their views. It then checks what the server recorded through
 * server.data, the shared preferences, the toasts and the intents started. Server answers come
 * from Volley's own threads, so every check that depends on one goes through waitFor, which idles
 * the main looper until the condition holds.
 */
package com.openCart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.openCart.model.AppSettings;
import com.openCart.utils.ActivityHostFragment;
import com.openCart.volley.Const;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Issue 8: Preference, ContactUsActivity, AboutActivity, push registration, ActivityHostFragment. */
public class SettingsTest extends ShopTestBase {
	// Seed data of the stand-in server.
	private static final String LANGUAGE = "Deutsch", CURRENCY = "Pound Sterling", CURRENCY_SHOWN = "£  Pound Sterling";
	/**
	 * Expected texts of the About screen's two TextViews, compared exactly both here and in the
	 * ActivityHostFragment test.
	 */
	private static final String STORE_NAME = "Example Shop", STORE_DETAILS = "Example Shop Ltd.\n1 High Street, London"
			+ "\nEmail: contact@shop.example\nTelephone: 0123456789\nFax: 0123456780";

	/**
	 * Returns the server's session map stored under Const.Param2_VALUE with its first seven
	 * characters dropped; the preference test reads the language and currency the app posted
	 * there.
	 */
	@SuppressWarnings("unchecked")
	private Map<String, Object> session() {
		return (Map<String, Object>) ((Map<String, Object>) server.data("sessions")).get(Const.Param2_VALUE.substring(7));
	}

	/**
	 * One table of the server's data as a list of row maps, used to check what the app posted.
	 */
	private List<?> rows(String table) {
		return (List<?>) server.data(table);
	}

	/**
	 * Builds the started activity from the very intent the drawer sent, so any extras reach it;
	 * nextStarted fails the test if a different class starts.
	 */
	private static <T extends Activity> T openFromMenu(NavigationDrawer nav, int item, Class<T> cls) {
		shadowOf(nav).clickMenuItem(item);
		return Robolectric.buildActivity(cls, nextStarted(nav, cls)).setup().get();
	}

	/** Opens the row's dialog and clicks the entry whose text contains the given words. */
	private static void choose(Activity a, int row, String entry) {
		a.findViewById(row).performClick();
		// The same dialog layout, with R.id.list_language, serves both the language list and the
		// currency list.
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView list = (ListView) dialog.findViewById(R.id.list_language);
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Rows are built straight from the adapter instead of being read from the list's
			// children, so entries that were never laid out are searched too.
			View v = adapter.getView(i, null, list);
			if (((TextView) v.findViewById(R.id.tv_language)).getText().toString().contains(entry)) {
				shadowOf(list).performItemClick(i);
				// Picking an entry must also close the dialog.
				assertFalse(dialog.isShowing());
				return;
			}
		}
		throw new AssertionError(entry + " not offered");
	}

	@Test
	public void preferenceChoiceIsPostedShownStoredAndTheHomePageReloadsInIt() {
		NavigationDrawer nav = startApp();
		final Preference pref = openFromMenu(nav, R.id.mnPreference, Preference.class);
		// Waits until both rows have click listeners, which the test takes as the sign that the
		// lists arrived; clicking earlier might open no dialog.
		waitFor("languages and currencies", () -> pref.findViewById(R.id.ll_language).hasOnClickListeners()
				&& pref.findViewById(R.id.ll_currency).hasOnClickListeners());

		choose(pref, R.id.ll_language, LANGUAGE);
		waitFor("language shown", () -> LANGUAGE.equals(text(pref, R.id.tv_language)));
		choose(pref, R.id.ll_currency, CURRENCY);
		// The row shows the symbol, two spaces and the title, while the dialog entry was matched
		// only by the title.
		waitFor("currency shown", () -> CURRENCY_SHOWN.equals(text(pref, R.id.tv_currency)));
		// Locally the choices are stored as the shown texts under LANGUGE and CURRENCY, while the
		// server session receives the codes de and GBP.
		SharedPreferences sp = pref.getSharedPreferences(Preference.MYPREFRANCE, Context.MODE_PRIVATE);
		assertEquals(LANGUAGE, sp.getString("LANGUGE", null));
		assertEquals(CURRENCY_SHOWN, sp.getString("CURRENCY", null));
		assertEquals("de", session().get("language"));
		assertEquals("GBP", session().get("currency"));

		// Opened again, the screen shows the stored choices.
		Preference again = Robolectric.setupActivity(Preference.class);
		// A fresh Preference reads the stored choices back and shows them.
		assertEquals(LANGUAGE, text(again, R.id.tv_language));
		assertEquals(CURRENCY_SHOWN, text(again, R.id.tv_currency));

		// Back starts NavigationDrawer with Ischanges set and with NEW_TASK | CLEAR_TASK, so the
		// old task is cleared and the home page is rebuilt.
		pref.onBackPressed();
		Intent back = nextStarted(pref, NavigationDrawer.class);
		assertTrue(back.getBooleanExtra("Ischanges", false));
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, back.getFlags());
		assertTrue(pref.isFinishing());
		final NavigationDrawer home = Robolectric.buildActivity(NavigationDrawer.class, back).setup().get();
		// The first hot deal only turns to pounds after the rebuilt home page has loaded again in
		// GBP.
		waitFor("hot deals in pounds", () -> firstHotDealPrice(home).startsWith("£"));
	}

	/**
	 * Returns an empty string until the list and a price view inside it exist, so waitFor keeps
	 * polling instead of failing on null; findViewById returns the first price view in depth-first
	 * order.
	 */
	private static String firstHotDealPrice(NavigationDrawer home) {
		View list = home.findViewById(R.id.list_hot_deals);
		TextView price = list == null ? null : (TextView) list.findViewById(R.id.tv_smilar_product_price);
		return price == null ? "" : price.getText().toString();
	}

	private static final String SENT = "Your question has been successfully sent. We will answer you as soon as possible.";

	private static void fill(Activity a, String name, String email, String question) {
		((EditText) a.findViewById(R.id.edt_name)).setText(name);
		((EditText) a.findViewById(R.id.edt_email)).setText(email);
		((EditText) a.findViewById(R.id.edt_question)).setText(question);
	}

	@Test
	public void contactUsPostsTheEnquiryAndClearsTheForm() {
		NavigationDrawer nav = startApp();
		ContactUsActivity contact = openFromMenu(nav, R.id.mnContactUs, ContactUsActivity.class);
		fill(contact, "Jane Doe", "jane@example.com", "Do you ship to Norway as well?");
		contact.findViewById(R.id.bContactUs_send).performClick();
		waitForToast(SENT);
		assertEquals("", text(contact, R.id.edt_name));
		assertEquals("", text(contact, R.id.edt_email));
		assertEquals("", text(contact, R.id.edt_question));
		Map<?, ?> enquiry = (Map<?, ?>) rows("enquiries").get(0);
		assertEquals("Jane Doe", enquiry.get("name"));
		assertEquals("jane@example.com", enquiry.get("email"));
		assertEquals("Do you ship to Norway as well?", enquiry.get("enquiry"));
	}

	@Test
	public void contactUsChecksNameEmailQuestionInOrderThenShowsTheServersError() {
		startApp();
		ContactUsActivity contact = Robolectric.setupActivity(ContactUsActivity.class);
		View send = contact.findViewById(R.id.bContactUs_send);
		// Each step expects the message of the first check that fails, so name comes before email
		// and email before question; the last step shows that an empty name wins even when the
		// other two fields are filled.
		String[][] steps = { { "", "", "", "Name must be between 3 and 32 characters!" },
				{ "Jane Doe", "", "", "E-Mail Address does not appear to be valid!" },
				{ "Jane Doe", "jane@example.com", "", "Question are required!" },
				{ "", "jane@example.com", "Where is it?", "Name must be between 3 and 32 characters!" } };
		for (String[] step : steps) {
			fill(contact, step[0], step[1], step[2]);
			// After the reset, lastToast returns null unless this click showed a toast, so a stale
			// message from the previous step cannot pass.
			ShadowToast.reset();
			send.performClick();
			assertEquals(step[3], lastToast());
		}
		// A seven-character question passes the app's own checks, so the server rejects it; the
		// form keeps the text and no enquiry row is stored.
		fill(contact, "Jane Doe", "jane@example.com", "Norway?");
		send.performClick();
		waitForToast("Enquiry must be between 10 and 3000 characters!");
		assertEquals("Norway?", text(contact, R.id.edt_question));
		assertTrue(rows("enquiries").isEmpty());
	}

	@Test
	public void contactIconsStartTheirIntents() {
		// No startApp here: these icons only start intents and send nothing to the server.
		ContactUsActivity contact = Robolectric.setupActivity(ContactUsActivity.class);
		contact.findViewById(R.id.ivAbout_email).performClick();
		Intent chooser = shadowOf(contact).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		// The address is compared as the app puts it into the intent, in upper case with a leading
		// space.
		assertEquals(" CS@SHOP.EXAMPLE", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		int[] icons = { R.id.ivAbout_facebook, R.id.ivAbout_twitter, R.id.ivAbout_gplus, R.id.ivAbout_ig };
		String[] urls = { "https://www.facebook.com/exampleshop", "https://twitter.com/exampleshop",
				"https://plus.google.com/+ExampleShop/posts", "https://www.pinterest.com/exampleshop/exampleshop/" };
		// The icons and the URLs are paired by index; each icon must start an ACTION_VIEW intent
		// for its own page.
		for (int i = 0; i < icons.length; i++) {
			contact.findViewById(icons[i]).performClick();
			Intent view = shadowOf(contact).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals(urls[i], view.getDataString());
		}
		contact.findViewById(R.id.bContactUs_cancel).performClick();
		assertTrue(contact.isFinishing());
	}

	@Test
	public void aboutShowsTheStoreDetailsLoadedAtStart() {
		// AppSettings keeps these fields in statics, so they are cleared first; otherwise a value
		// left by an earlier test could pass without startApp loading anything.
		AppSettings.store_name = AppSettings.store_owner = AppSettings.store_address = null;
		AppSettings.store_email = AppSettings.store_telephone = AppSettings.store_fax = null;
		NavigationDrawer nav = startApp();
		AboutActivity about = openFromMenu(nav, R.id.mnAbout, AboutActivity.class);
		assertEquals(STORE_NAME, text(about, R.id.tvAbout_name));
		assertEquals(STORE_DETAILS, text(about, R.id.tvAbout_details));
	}

	@Test
	public void pushRegistersAtFirstStartAndSendsTheIdToTheServerAtTheNext() {
		Context app = RuntimeEnvironment.getApplication();
		startApp();
		// After the first start a registration id exists but has not been sent: the server flag is
		// false and gcm_users is empty.
		String id = GCMRegistrar.getRegistrationId(app);
		assertFalse(id.isEmpty());
		assertFalse(GCMRegistrar.isRegisteredOnServer(app));
		assertTrue(rows("gcm_users").isEmpty());

		// The second start sends the id, and the server stores it as a single row.
		Robolectric.setupActivity(FirstActivity.class);
		waitFor("registered on server", () -> GCMRegistrar.isRegisteredOnServer(app));
		assertEquals(id, GCMRegistrar.getRegistrationId(app));
		assertEquals(1, rows("gcm_users").size());
		assertEquals(id, ((Map<?, ?>) rows("gcm_users").get(0)).get("gcm_regid"));

		// Once registered on the server, a start sends it no more.
		nextStarted(Robolectric.setupActivity(FirstActivity.class), NavigationDrawer.class);
		// Counts every request in this test that carried gcm_regid, so the third start must not
		// have sent it again.
		assertEquals(1, server.requests().stream().filter(r -> r.contains("gcm_regid=")).count());
	}

	@Test
	public void pushOfflineOnlyShowsItsToast() {
		Context app = RuntimeEnvironment.getApplication();
		// With no active network, FirstActivity shows its toast and leaves the registration id
		// empty.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Robolectric.setupActivity(FirstActivity.class);
		assertEquals("Please connect to Internet connection", ShadowToast.getTextOfLatestToast());
		assertEquals("", GCMRegistrar.getRegistrationId(app));
	}

	/** The way a caller uses ActivityHostFragment: a subclass naming the activity and its extras. */
	public static class AboutHost extends ActivityHostFragment {
		/**
		 * Left non-final so a test can set it to null and see a fragment with no activity to host.
		 */
		Class<? extends Activity> embedded = AboutActivity.class;

		@Override
		protected Class<? extends Activity> getActivityClass() {
			return embedded;
		}

		@Override
		protected Bundle getBundle() {
			// Extras the embedded activity should find on its intent.
			Bundle extras = new Bundle();
			extras.putString("from", "host");
			return extras;
		}

		Activity hosted() {
			// The activity that the fragment's LocalActivityManager is currently showing.
			return getLocalActivityManager().getCurrentActivity();
		}
	}

	@Test
	public void activityHostFragmentShowsTheEmbeddedActivityInARunningOne() {
		// Robolectric's ActivityThread has no system context for the SDK-sandbox check that
		// LocalActivityManager's launch makes at SDK 35: that check (off before SDK 34) is turned off.
		com.android.sdksandbox.flags.FeatureFlags flags = ReflectionHelpers.getStaticField(
				com.android.sdksandbox.flags.Flags.class, "FEATURE_FLAGS");
		com.android.sdksandbox.flags.FakeFeatureFlagsImpl noSandbox = new com.android.sdksandbox.flags.FakeFeatureFlagsImpl(flags);
		noSandbox.setFlag(com.android.sdksandbox.flags.Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		ReflectionHelpers.setStaticField(com.android.sdksandbox.flags.Flags.class, "FEATURE_FLAGS", noSandbox);
		// The finally block restores the original flags, so later tests in the same JVM see them
		// unchanged.
		try {
			NavigationDrawer nav = startApp();
			AboutHost host = new AboutHost();
			nav.setFragment(host);
			nav.getSupportFragmentManager().executePendingTransactions();
			View view = host.getView();
			// The hosted activity's view is the fragment's view, placed directly inside the
			// drawer's frame container.
			assertTrue(view.getParent() == nav.findViewById(R.id.frame_container));
			assertEquals(STORE_NAME, ((TextView) view.findViewById(R.id.tvAbout_name)).getText().toString());
			Activity hosted = host.hosted();
			assertTrue(hosted instanceof AboutActivity);
			assertEquals("host", hosted.getIntent().getStringExtra("from"));
			// The embedded activity ends with its fragment.
			nav.getSupportFragmentManager().popBackStackImmediate();
			assertTrue(hosted.isDestroyed());

			AboutHost plain = new AboutHost();
			// With no activity class to host, the fragment gives no view.
			plain.embedded = null;
			nav.setFragment(plain);
			nav.getSupportFragmentManager().executePendingTransactions();
			assertNull(plain.getView());
		} finally {
			ReflectionHelpers.setStaticField(com.android.sdksandbox.flags.Flags.class, "FEATURE_FLAGS", flags);
		}
	}
}
