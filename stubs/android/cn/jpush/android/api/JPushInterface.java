/*
 * Stand-in for JPush's cn.jpush.android.api.JPushInterface (push service, not to be had here): nothing is sent
 * or received. It keeps the alias, the tags and the scheduled local notifications where a test can read them,
 * and answers setAliasAndTags with code 0 on the main thread.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import cn.jpush.android.data.JPushLocalNotification;

public class JPushInterface {
	/** the alias last set; null leaves it as it was */
	public static String alias;
	/** the tags last set (the push switch: {"mibenia"} on, {} off); null leaves them as they were */
	public static Set<String> tags;
	/** the local notifications scheduled and not removed */
	public static final List<JPushLocalNotification> localNotifications = new ArrayList<JPushLocalNotification>();

	public static void setAliasAndTags(Context context, final String alias, final Set<String> tags,
			final TagAliasCallback callback) {
		if (alias != null) {
			JPushInterface.alias = alias;
		}
		if (tags != null) {
			JPushInterface.tags = tags;
		}
		if (callback != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					callback.gotResult(0, alias, tags);
				}
			});
		}
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	/**
	 * This only records the notification; real JPush also schedules it to show at its broadcast
	 * time.
	 */
	public static void addLocalNotification(Context context, JPushLocalNotification notification) {
		removeLocalNotification(context, notification.getNotificationId());
		localNotifications.add(notification);
	}

	public static void removeLocalNotification(Context context, long notificationId) {
		for (int i = localNotifications.size() - 1; i >= 0; i--) {
			if (localNotifications.get(i).getNotificationId() == notificationId) {
				localNotifications.remove(i);
			}
		}
	}
}
