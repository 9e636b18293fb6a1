package com.nortetia.imagehandlers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads images off the main thread and shows them on their ImageViews. The state is shared by
 * all instances, as callers create a new loader for each view they bind.
 */
public class ImageLoader {
	/**
	 * Sized in entries, not bytes, as sizeOf is not overridden: up to 30 bitmaps of any size are
	 * kept.
	 */
	private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(30);
	// The URL last asked for each view, so that a recycled view shows only its latest image.
	private static final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	/**
	 * At most three downloads run at once; the rest wait in the queue.
	 */
	private static final ExecutorService executor = Executors.newFixedThreadPool(3);
	private final Handler handler;

	public ImageLoader(Context context) {
		handler = new Handler(context.getMainLooper());
	}

	public void DisplayImage(final String url, final ImageView imageView) {
		imageViews.put(imageView, url);
		// A null URL skips the cache, whose get throws on a null key.
		Bitmap cached = url == null ? null : cache.get(url);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		// Clears a recycled view so its old image is not shown while the new one loads.
		imageView.setImageDrawable(null);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = download(url);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// The null check comes first, which also keeps a null url from reaching
						// equals.
						if (bitmap != null && url.equals(imageViews.get(imageView))) imageView.setImageBitmap(bitmap);
					}
				});
			}
		});
	}

	private static Bitmap download(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			try (InputStream is = conn.getInputStream()) {
				Bitmap bitmap = BitmapFactory.decodeStream(is);
				// Only decoded images are cached, so a failed decode is tried again next time.
				if (bitmap != null) cache.put(url, bitmap);
				return bitmap;
			} finally {
				conn.disconnect();
			}
		} catch (Exception e) {
			// Any failure, such as a null or malformed URL, leaves the view empty.
			return null;
		}
	}
}
