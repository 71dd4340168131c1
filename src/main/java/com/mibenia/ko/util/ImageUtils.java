/*
 * Starts the system picker, camera and crop activities for an image. The file URIs that the camera
 * and crop screens write to are kept in static fields, so the caller's result handling can read
 * them afterwards; cropImage takes any image URI as its source.
 */
package com.mibenia.ko.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

/**
 * 头像图片:相册选图(5002)、拍照(5001)、裁剪(5003)
 */
public class ImageUtils {
	/** 拍照保存的文件 */
	public static Uri imageUriFromCamera;
	/** 裁剪后保存的文件 */
	public static Uri cropImageUri;

	public static void openLocalImage(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		activity.startActivityForResult(intent, 5002);
	}

	public static void openCameraImage(Activity activity) {
		// Each call points at the same camera.jpg in the app's external Pictures directory, so a
		// new capture overwrites the previous one.
		imageUriFromCamera = Uri.fromFile(new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
				"camera.jpg"));
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUriFromCamera);
		activity.startActivityForResult(intent, 5001);
	}

	public static void cropImage(Activity activity, Uri uri) {
		cropImageUri = Uri.fromFile(new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
				"crop.jpg"));
		// Asks for a 1:1 crop scaled to 200x200 pixels. With return-data false, the result is
		// written to cropImageUri instead of being returned as a bitmap in the result Intent.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cropImageUri);
		activity.startActivityForResult(intent, 5003);
	}
}
