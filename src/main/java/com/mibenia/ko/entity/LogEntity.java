/*
 * Plain data holder for one record with type, change and createtime, all Strings with getters and
 * setters. change is kept as text, not as a number.
 */
package com.mibenia.ko.entity;

/** 积分记录 */
public class LogEntity {

	private String type;
	private String change;
	private String createtime;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getChange() {
		return change;
	}

	public void setChange(String change) {
		this.change = change;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
}
