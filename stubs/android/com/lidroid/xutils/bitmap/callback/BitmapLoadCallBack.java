/*
 * Stand-in for xUtils' com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack: told when BitmapUtils has loaded a
 * picture, or could not.
 */
package com.lidroid.xutils.bitmap.callback;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

/**
 * Only the two abstract methods; xUtils also has onLoadStarted and onLoading.
 */
public abstract class BitmapLoadCallBack<T extends View> {
	public abstract void onLoadCompleted(T container, String uri, Bitmap bitmap, BitmapDisplayConfig config,
			BitmapLoadFrom from);

	public abstract void onLoadFailed(T container, String uri, Drawable drawable);
}
