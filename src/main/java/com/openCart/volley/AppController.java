package com.openCart.volley;

import java.util.ArrayList;

import android.app.Application;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.openCart.model.Country;
import com.openCart.model.FilterGroup;

/**
 * The application object: one Volley request queue and image loader for the whole app, and the
 * state the screens share while the process lives.
 */
public class AppController extends Application {

	public static final String TAG = AppController.class.getSimpleName();

	private static AppController mInstance;

	private RequestQueue mRequestQueue;
	private ImageLoader mImageLoader;

	public boolean isLogin = false;
	public static int cartItem = 0;
	public ArrayList<FilterGroup> SelectedFilter = new ArrayList<FilterGroup>();
	/** 0 = shop with cart; 1 = catalogue mode (product pages show "Contact Us", no cart). */
	public int status = 0;
	/** Fetched once per process by the address forms; null until then. */
	public ArrayList<Country> countries;
	public String UNAME;

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
	}

	public static synchronized AppController getInstance() {
		return mInstance;
	}

	private RequestQueue getRequestQueue() {
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(getApplicationContext());
		}
		return mRequestQueue;
	}

	public ImageLoader getImageLoader() {
		if (mImageLoader == null) {
			mImageLoader = new ImageLoader(getRequestQueue(), new BitmapCache());
		}
		return mImageLoader;
	}

	public <T> void addToRequestQueue(Request<T> req, String tag) {
		req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
		getRequestQueue().add(req);
	}

	/** Keeps decoded bitmaps in memory, up to an eighth of the heap (in KB). */
	private static class BitmapCache extends LruCache<String, Bitmap> implements
			ImageLoader.ImageCache {

		BitmapCache() {
			super((int) (Runtime.getRuntime().maxMemory() / 1024 / 8));
		}

		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getRowBytes() * value.getHeight() / 1024;
		}

		@Override
		public Bitmap getBitmap(String url) {
			return get(url);
		}

		@Override
		public void putBitmap(String url, Bitmap bitmap) {
			put(url, bitmap);
		}
	}
}
