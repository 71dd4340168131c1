/*
 * Stand-in for the photo picker's com.king.photo.util.ImageBucket: one folder of the device's photos.
 */
package com.king.photo.util;

import java.util.ArrayList;
import java.util.List;

public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList = new ArrayList<ImageItem>();
}
