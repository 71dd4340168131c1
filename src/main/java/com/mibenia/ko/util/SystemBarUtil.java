/*
 * Sets the status bar to a colour resource on API 21 and later, and leaves older versions
 * unchanged. The flag lets the window draw the bar background, which setStatusBarColor relies on.
 */
package com.mibenia.ko.util;

import android.app.Activity;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

/**
 * 设置状态栏颜色
 */
public class SystemBarUtil {
	public static void SetStatusColor(Activity activity, int colorId) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = activity.getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(activity.getResources().getColor(colorId));
		}
	}
}
