/*
 * Starts the app against the shop server and waits until the server sees no new requests. It then
 * prints the home screen's title and every visible text, and tries to save a 480 by 800 screenshot
 * to target/home.png.
 */
package com.openCart;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command (not a test: surefire's default names leave it out): the stand-in
 * shop server and the launcher activity under Robolectric, printing what the home screen shows.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends ShopTestBase {

	@Test
	public void start() throws Exception {
		NavigationDrawer home = startApp();
		int[] seen = { -1 };
		// The wait ends only when the request count stays the same across a 1.5 second pause; with
		// counts 3, 5, 5 it finishes on the third poll, so requests that arrive late are waited
		// for too.
		waitFor("the home screen to load", () -> {
			int now = server.requests().size();
			if (now != seen[0]) {
				seen[0] = now;
				Thread.sleep(1500);
				return false;
			}
			return true;
		});
		View root = home.getWindow().getDecorView();
		System.out.println("Home screen: " + home.getTitle());
		print(root, "  ");
		try {
			// Measures and lays out the view tree at a fixed 480 by 800 first, so the views have a
			// size when drawn into the bitmap.
			root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 480, 800);
			Bitmap shot = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(shot));
			File file = new File("target/home.png");
			try (FileOutputStream out = new FileOutputStream(file)) {
				shot.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Screenshot: " + file.getAbsolutePath());
		} catch (Throwable e) {
			System.out.println("No screenshot in this graphics mode: " + e);
		}
	}

	/**
	 * Skips hidden subtrees entirely and prints non-empty TextView texts in depth-first order,
	 * always with the same indent at every depth.
	 */
	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println(indent + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent);
	}
}
