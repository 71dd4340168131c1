/*
 * A plain data holder with twelve String fields. Each getter and setter reads or replaces its
 * field unchanged, with no parsing, checking or default value. A field that was never set reads
 * back as null, and amounts or dates stay as text, so any arithmetic or formatting is left to the
 * caller.
 */
package com.mibenia.ko.entity;

public class MarkEntity {

	private String pid;
	private String name;
	private String shouyi;
	private String qixian;
	private String jindu;
	private String url;
	private String huankuanfangshi;

	/**
	 * This group shares the names pingtai, jxllString, jxjeString and huankuanfangshi with
	 * TallyRecordEntity, but nothing here links or copies between the two classes.
	 */
	private String pingtai;
	private String jxllString;
	private String jxjeString;
	private String qxdwString;
	private String qxrqString;

	public String getQxrqString() {
		return qxrqString;
	}

	public void setQxrqString(String qxrqString) {
		this.qxrqString = qxrqString;
	}

	public String getQxdwString() {
		return qxdwString;
	}

	public void setQxdwString(String qxdwString) {
		this.qxdwString = qxdwString;
	}

	public String getJxjeString() {
		return jxjeString;
	}

	public void setJxjeString(String jxjeString) {
		this.jxjeString = jxjeString;
	}

	public String getJxllString() {
		return jxllString;
	}

	public void setJxllString(String jxllString) {
		this.jxllString = jxllString;
	}

	public String getPingtai() {
		return pingtai;
	}

	public void setPingtai(String pingtai) {
		this.pingtai = pingtai;
	}

	public String getHuankuanfangshi() {
		return huankuanfangshi;
	}

	public void setHuankuanfangshi(String huankuanfangshi) {
		this.huankuanfangshi = huankuanfangshi;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getShouyi() {
		return shouyi;
	}

	public void setShouyi(String shouyi) {
		this.shouyi = shouyi;
	}

	public String getQixian() {
		return qixian;
	}

	public void setQixian(String qixian) {
		this.qixian = qixian;
	}

	public String getJindu() {
		return jindu;
	}

	public void setJindu(String jindu) {
		this.jindu = jindu;
	}
}
