package com.mibenia.ko.util;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * 管理打开的Activity,退出时全部关闭
 */
public class ActivityManage {
	private static ActivityManage instance;
	private List<Activity> activityList = new LinkedList<Activity>();

	public static synchronized ActivityManage getInstance() {
		if (instance == null) {
			instance = new ActivityManage();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	// 关闭所有Activity
	public void exit() {
		for (Activity activity : activityList) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activityList.clear();
	}
}
