/*
 * Stand-in for the photo picker's com.king.photo.util.Bimp: the photos picked for the post being written.
 */
package com.king.photo.util;

import java.util.ArrayList;

public class Bimp {
	public static ArrayList<ImageItem> tempSelectBitmap = new ArrayList<ImageItem>();
}
