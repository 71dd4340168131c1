/*
 * Stand-in for the photo picker's com.king.photo.util.PublicWay: the picker's open screens, closed together.
 */
package com.king.photo.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class PublicWay {
	public static List<Activity> activityList = new ArrayList<Activity>();
}
