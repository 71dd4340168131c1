/*
 * Plain data holder with title, time and details, all Strings with getters and setters. time is
 * kept as text and is not parsed here.
 */
package com.mibenia.ko.entity;

/** 平台动态 */
public class UpdateDetailsEntity {

	private String title;
	private String time;
	private String details;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getDetails() {
		return details;
	}

	public void setDetails(String details) {
		this.details = details;
	}
}
