package com.openCart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.openCart.volley.AppController;

import stubserver.ShopServer;

/**
 * Runs the app under Robolectric against the stand-in shop server, started the way Android starts
 * it: from the launcher activity FirstActivity.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTestBase {
	protected ShopServer server;

	@Before
	public void startServer() throws Exception {
		server = ShopServer.start();
		server.reset();
		// the home page keeps its hot deals across starts (static cache): none left from another test
		Field hotDeals = MainActivity.class.getDeclaredField("strHotDeal");
		hotDeals.setAccessible(true);
		hotDeals.set(null, null);
	}

	@After
	public void noAuthorizationOverPlainHttp() {
		assertEquals("requests with an Authorization header over plain http", "[]", server.cleartext().toString());
	}

	/** Runs the main looper until the condition holds: Volley answers from its own threads. */
	public static void waitFor(String what, Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 20000;
		try {
			while (true) {
				shadowOf(Looper.getMainLooper()).idle();
				if (Boolean.TRUE.equals(condition.call()))
					return;
				if (System.currentTimeMillis() > end)
					fail("timed out waiting for " + what);
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Starts FirstActivity and returns the NavigationDrawer it opens once the shop answered. */
	public static NavigationDrawer startApp() {
		FirstActivity first = Robolectric.setupActivity(FirstActivity.class);
		Intent next = nextStarted(first, NavigationDrawer.class);
		return Robolectric.buildActivity(NavigationDrawer.class, next).setup().get();
	}

	/** Waits for the activity to start another and checks which one. */
	public static Intent nextStarted(final Activity from, Class<? extends Activity> expected) {
		final Intent[] started = new Intent[1];
		waitFor(expected.getSimpleName() + " to start",
				() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertEquals(expected.getName(), started[0].getComponent().getClassName());
		return started[0];
	}

	/** Text of the latest toast, also of ErrorParser's custom toast view. */
	public static String lastToast() {
		Toast toast = ShadowToast.getLatestToast();
		if (toast == null)
			return null;
		View view = toast.getView();
		if (view != null && view.findViewById(R.id.tv_error_msg) != null)
			return ((TextView) view.findViewById(R.id.tv_error_msg)).getText().toString();
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits until every Volley request has been answered and its listener has run. */
	public static void settle() {
		Object queue = ReflectionHelpers.getField(AppController.getInstance(), "mRequestQueue");
		Set<?> current = ReflectionHelpers.getField(queue, "mCurrentRequests");
		waitFor("requests to finish", () -> current.isEmpty());
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Runs this while the server refuses the app's token, so its requests fail; then lets it in again. */
	@SuppressWarnings("unchecked")
	protected <T> T refused(Callable<T> open) throws Exception {
		Map<Object, Object> sessions = (Map<Object, Object>) server.data("sessions"), kept = new HashMap<Object, Object>(sessions);
		sessions.clear();
		T opened = open.call();
		settle();
		sessions.putAll(kept);
		return opened;
	}

	/** Waits until a toast with this text shows. */
	public static void waitForToast(final String text) {
		waitFor("toast " + text, () -> text.equals(lastToast()));
	}
}
