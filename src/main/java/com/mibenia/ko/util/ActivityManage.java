/*
 * Keeps weak references to every activity that registers itself, so exit() can finish them all
 * without the list holding destroyed screens in memory.
 */
package com.mibenia.ko.util;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

/**
 * 管理打开的Activity,退出时全部关闭
 */
public class ActivityManage {
	private static ActivityManage instance;
	/**
	 * Entries are never removed one by one; references to destroyed activities stay until exit()
	 * clears the list.
	 */
	private List<WeakReference<Activity>> activityList = new LinkedList<WeakReference<Activity>>();

	public static synchronized ActivityManage getInstance() {
		if (instance == null) {
			instance = new ActivityManage();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(new WeakReference<Activity>(activity));
	}

	// 关闭所有Activity
	public void exit() {
		for (WeakReference<Activity> reference : activityList) {
			Activity activity = reference.get();
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
		activityList.clear();
	}
}
