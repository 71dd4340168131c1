/*
 * Returns true only when a connectivity service exists and its active network reports connected; a
 * missing service or missing network info gives false.
 */
package com.mibenia.ko.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 判断网络是否可用
 */
public class NetWorkUtil {
	public static boolean IsNet(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
