/*
 * Holds one item of the list served at url: seven String fields plus zhanbilist, a nested list of
 * PopularityPtEntity objects. Setters store references as given, so setZhanbilist keeps the
 * caller's list itself, and later edits to that list show here.
 */
package com.mibenia.ko.entity;

import com.mibenia.ko.util.HttpUtil;

import java.util.List;

public class PopularityEntity {

	/**
	 * Built once when the class loads by adding the path to HttpUtil.URL; it is shared by all
	 * instances and does not depend on any object's fields.
	 */
	public static final String url = HttpUtil.URL + "shaiList";

	private String createtime;
	private String zid;
	private String lilv;
	private String zaitou;
	private String xinde;
	private String up;
	private String down;

	/**
	 * Null until setZhanbilist is called; the getter returns the stored list, not a copy.
	 */
	private List<PopularityPtEntity> zhanbilist;

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getZid() {
		return zid;
	}

	public void setZid(String zid) {
		this.zid = zid;
	}

	public String getLilv() {
		return lilv;
	}

	public void setLilv(String lilv) {
		this.lilv = lilv;
	}

	public String getZaitou() {
		return zaitou;
	}

	public void setZaitou(String zaitou) {
		this.zaitou = zaitou;
	}

	public String getXinde() {
		return xinde;
	}

	public void setXinde(String xinde) {
		this.xinde = xinde;
	}

	public String getUp() {
		return up;
	}

	public void setUp(String up) {
		this.up = up;
	}

	public String getDown() {
		return down;
	}

	public void setDown(String down) {
		this.down = down;
	}

	public List<PopularityPtEntity> getZhanbilist() {
		return zhanbilist;
	}

	public void setZhanbilist(List<PopularityPtEntity> zhanbilist) {
		this.zhanbilist = zhanbilist;
	}
	
	
}
