/*
 * Stand-in for xUtils' com.lidroid.xutils.BitmapUtils: loads a picture into an ImageView, handing the loading on
 * to Glide (which keeps its own memory and disk caches, so the cache folder given is not used).
 */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

public class BitmapUtils {
	private final Context context;
	private int loadingImage;

	public BitmapUtils(Context context, String diskCachePath) {
		this.context = context;
	}

	public void configDefaultLoadingImage(int resId) {
		loadingImage = resId;
	}

	public void display(ImageView container, String uri) {
		request(uri).into(container);
	}

	/** the callback shows the picture (onLoadCompleted) or reports the failure (onLoadFailed) */
	public void display(final ImageView container, final String uri, final BitmapLoadCallBack<ImageView> callBack) {
		request(uri).into(new BitmapImageViewTarget(container) {
			@Override
			public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
				// This always reports URI, even for a picture Glide served from its cache. xUtils
				// reports MEMORY_CACHE or DISK_CACHE then.
				callBack.onLoadCompleted(container, uri, bitmap, new BitmapDisplayConfig(), BitmapLoadFrom.URI);
			}

			@Override
			public void onLoadFailed(Exception e, Drawable errorDrawable) {
				super.onLoadFailed(e, errorDrawable);
				callBack.onLoadFailed(container, uri, errorDrawable);
			}
		});
	}

	private BitmapRequestBuilder<String, Bitmap> request(String uri) {
		return Glide.with(context).load(uri).asBitmap().placeholder(loadingImage);
	}

	public void pauseTasks() {
		Glide.with(context).pauseRequests();
	}

	public void resumeTasks() {
		Glide.with(context).resumeRequests();
	}
}
