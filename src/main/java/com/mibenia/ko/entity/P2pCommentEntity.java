/*
 * Plain data holder with nine String fields, each with a getter and setter, and no logic. plid and
 * id are separate fields with separate accessors, so code that matches records must choose the
 * right one.
 */
package com.mibenia.ko.entity;

/** 平台评论 */
public class P2pCommentEntity {

	private String plid;
	private String id;
	private String p2pname;
	private String tel;
	private String name;
	private String iconurl;
	private String con;
	/**
	 * state is a String, so checks against it compare text, as MainNoteActivity does when it tests
	 * a reply's state against "1".
	 */
	private String state;
	private String createtime;

	public String getPlid() {
		return plid;
	}

	public void setPlid(String plid) {
		this.plid = plid;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getP2pname() {
		return p2pname;
	}

	public void setP2pname(String p2pname) {
		this.p2pname = p2pname;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIconurl() {
		return iconurl;
	}

	public void setIconurl(String iconurl) {
		this.iconurl = iconurl;
	}

	public String getCon() {
		return con;
	}

	public void setCon(String con) {
		this.con = con;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
}
