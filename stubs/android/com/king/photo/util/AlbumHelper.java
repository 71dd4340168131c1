/*
 * Stand-in for the photo picker's com.king.photo.util.AlbumHelper: the device's photos from MediaStore, grouped
 * by folder. The list is read once and kept (the same ImageItems each time) until it is asked for with refresh.
 */
package com.king.photo.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class AlbumHelper {
	private static AlbumHelper instance;
	private ContentResolver resolver;
	private List<ImageBucket> buckets;

	private AlbumHelper() {
	}

	public static AlbumHelper getHelper() {
		if (instance == null) {
			instance = new AlbumHelper();
		}
		return instance;
	}

	public void init(Context context) {
		resolver = context.getContentResolver();
	}

	public List<ImageBucket> getImagesBucketList(boolean refresh) {
		if (buckets != null && !refresh) {
			return buckets;
		}
		LinkedHashMap<String, ImageBucket> map = new LinkedHashMap<String, ImageBucket>();
		Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_ID,
						MediaStore.Images.Media.BUCKET_DISPLAY_NAME },
				null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String bucketId = cursor.getString(1);
				ImageBucket bucket = map.get(bucketId);
				if (bucket == null) {
					bucket = new ImageBucket();
					bucket.bucketName = cursor.getString(2);
					map.put(bucketId, bucket);
				}
				ImageItem item = new ImageItem();
				item.setImagePath(cursor.getString(0));
				bucket.imageList.add(item);
				bucket.count++;
			}
			cursor.close();
		}
		buckets = new ArrayList<ImageBucket>(map.values());
		return buckets;
	}
}
