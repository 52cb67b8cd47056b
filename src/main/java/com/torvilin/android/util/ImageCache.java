package com.torvilin.android.util;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * Process-wide in-memory cache of loaded bitmaps, keyed by image URL. It uses up to an eighth of
 * the heap and drops the least recently used bitmaps first.
 */
public class ImageCache
{
	private static ImageCache imageCache;
	
	private LruCache<String, Bitmap> memoryCache;
	
	private ImageCache()
	{
		int cacheSizeKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		memoryCache = new LruCache<String, Bitmap>(cacheSizeKb) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
			}
		};
	}
	
	public static synchronized ImageCache getInstance()
	{
		if (imageCache == null) {
			imageCache = new ImageCache();
		}
		return imageCache;
	}
	
	/**
	 * A null bitmap is not stored.
	 */
	public void addBitmapToMemoryCache(String key, Bitmap bitmap)
	{
		if (bitmap != null) {
			memoryCache.put(key, bitmap);
		}
	}
	
	/**
	 * Returns null when the bitmap is not cached.
	 */
	public Bitmap getBitmapFromMemCache(String key)
	{
		return memoryCache.get(key);
	}
	
	public void clearCache()
	{
		memoryCache.evictAll();
	}
}
