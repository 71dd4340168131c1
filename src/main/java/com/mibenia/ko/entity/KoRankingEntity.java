/*
 * Plain data holder for one list row: nine String fields with getters and setters and no logic.
 * Every value is kept as a String, so callers that compare or compute with any of them must parse
 * it first.
 */
package com.mibenia.ko.entity;

/** 标的列表条目（发现页、我的关注） */
public class KoRankingEntity {

	private String pid;
	private String pingtai;
	private String name;
	private String shouyi;
	private String qixian;
	private String jindu;
	private String logo;
	private String dingyue;
	/**
	 * Stored as text, so a plain string comparison orders "10" before "9" unless the value is
	 * parsed first.
	 */
	private String sort;

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getPingtai() {
		return pingtai;
	}

	public void setPingtai(String pingtai) {
		this.pingtai = pingtai;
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

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getDingyue() {
		return dingyue;
	}

	public void setDingyue(String dingyue) {
		this.dingyue = dingyue;
	}

	public String getSort() {
		return sort;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}
}
