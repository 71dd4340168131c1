/*
 * Plain data holder for one browsing-history entry: name, logo, time, markPid and url, each a
 * String with a getter and setter. Nothing here checks or converts the values.
 */
package com.mibenia.ko.db;

/** 浏览记录（平台 / 标的） */
public class LookHistoryEntity {

	private String name;
	private String logo;
	private String time;
	private String markPid;
	private String url;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getMarkPid() {
		return markPid;
	}

	public void setMarkPid(String markPid) {
		this.markPid = markPid;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
