/*
 * Keeps decoded bitmaps in one static LRU map keyed by URL, so every instance reads and writes the
 * same entries.
 */
package com.telnovio.lazyImages;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * In-memory bitmap cache shared by every LazyImageView, sized to an eighth of the memory class.
 */
public class LazyMemoryCache {

	private static LruCache<String, Bitmap> memoryCache;

	public LazyMemoryCache(Context context) {
		synchronized (LazyMemoryCache.class) {
			// Only the first instance sizes the cache; later contexts change nothing.
			if (memoryCache == null) {
				int memClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
				// A memory class of 64 MB gives 64 × 1024 × 1024 / 8 bytes, which is 8 MB.
				memoryCache = new LruCache<String, Bitmap>(1024 * 1024 * memClass / 8) {
					@Override
					protected int sizeOf(String key, Bitmap bitmap) {
						// Byte sizes match the byte budget; LruCache otherwise counts each entry
						// as 1.
						return bitmap.getByteCount();
					}
				};
			}
		}
	}

	public Bitmap getBitmapFromMemCache(String key) {
		return memoryCache.get(key);
	}

	/**
	 * A null bitmap, from a failed download, is not stored, so the next bind tries again.
	 */
	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		if (bitmap != null) {
			memoryCache.put(key, bitmap);
		}
	}
}
