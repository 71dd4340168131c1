/*
 * Stand-in for the photo picker's com.king.photo.util.ImageItem: a photo, from the album (its file) or
 * taken with the camera (its bitmap). The album's file is decoded, scaled down, when its bitmap is first asked for.
 */
package com.king.photo.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageItem {
	private String imagePath;
	private Bitmap bitmap;

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public Bitmap getBitmap() {
		if (bitmap == null && imagePath != null) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(imagePath, options);
			options.inSampleSize = 1;
			while (options.outWidth / options.inSampleSize > 1000
					|| options.outHeight / options.inSampleSize > 1000) {
				options.inSampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeFile(imagePath, options);
		}
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
