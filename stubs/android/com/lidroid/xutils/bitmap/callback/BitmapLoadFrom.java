/*
 * Stand-in for xUtils' com.lidroid.xutils.bitmap.callback.BitmapLoadFrom: where a picture came from.
 */
package com.lidroid.xutils.bitmap.callback;

public enum BitmapLoadFrom {
	/**
	 * Only URI here; xUtils also has MEMORY_CACHE and DISK_CACHE.
	 */
	URI
}
