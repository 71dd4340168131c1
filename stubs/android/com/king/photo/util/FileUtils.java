/*
 * Stand-in for the photo picker's com.king.photo.util.FileUtils as the app uses it: the camera's picture, the
 * scaling down of a large photo, and the JPEG files a post uploads.
 */
package com.king.photo.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {
	/** the file the camera writes its picture to (request 5001) */
	public static Uri imageUriFromCamera;

	public static void openCameraImage(Activity activity) {
		imageUriFromCamera = Uri.fromFile(new File(dir(), "camera_" + System.currentTimeMillis() + ".jpg"));
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUriFromCamera);
		activity.startActivityForResult(intent, 5001);
	}

	/** a photo larger than 480x800 scaled down to fit in it */
	public static Bitmap comp(Bitmap bitmap) {
		float scale = Math.max(bitmap.getWidth() / 480f, bitmap.getHeight() / 800f);
		if (scale <= 1) {
			return bitmap;
		}
		return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() / scale),
				Math.round(bitmap.getHeight() / scale), true);
	}

	public static File SaveFile(Bitmap bitmap, String name) {
		File file = new File(dir(), name + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file;
	}

	/** where the camera's pictures and the files to upload are written */
	private static File dir() {
		File dir = new File(Environment.getExternalStorageDirectory(), "cacheWDZTC_photo");
		dir.mkdirs();
		return dir;
	}
}
