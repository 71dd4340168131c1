/*
 * Holds one prize-record row: the record text and its creation time, both kept as plain strings
 * without parsing.
 */
package com.mibenia.ko.entity;

/** 中奖记录 */
public class ZJRecordEntity {

	private String con;
	private String createtime;

	public String getCon() {
		return con;
	}

	public void setCon(String con) {
		this.con = con;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
}
