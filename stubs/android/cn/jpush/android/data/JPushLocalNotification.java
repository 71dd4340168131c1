/*
 * Stand-in for JPush's cn.jpush.android.data.JPushLocalNotification (push service, not to be had here):
 * a reminder that JPushInterface keeps.
 */
package cn.jpush.android.data;

import java.util.Date;

public class JPushLocalNotification {
	private String content;
	private String title;
	private long notificationId;
	private Date broadcastTime;

	/** the notification style; nothing is shown here */
	public void setBuilderId(long builderId) {
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setNotificationId(long notificationId) {
		this.notificationId = notificationId;
	}

	public long getNotificationId() {
		return notificationId;
	}

	public void setBroadcastTime(Date broadcastTime) {
		this.broadcastTime = broadcastTime;
	}

	public Date getBroadcastTime() {
		return broadcastTime;
	}
}
