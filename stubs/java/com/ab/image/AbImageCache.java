/* Stand-in for andbase's AbImageCache (no registry serves andbase): the small in-memory bitmap cache
 * shared by every AbImageLoader, keyed by url and size limits. */
package com.ab.image;

import android.graphics.Bitmap;
import android.util.LruCache;

public class AbImageCache {
	static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(
			(int) Math.min(Runtime.getRuntime().maxMemory() / 8, 32L * 1024 * 1024)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	public void clearBitmap() {
		CACHE.evictAll();
	}
}
