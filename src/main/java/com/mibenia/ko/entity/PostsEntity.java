/*
 * Plain data holder for one forum post: sixteen String fields plus imgs, the only non-String
 * field, a List of Strings. Getters and setters pass values straight through. setImgs keeps the
 * list reference it is given, so later changes to that list show through getImgs.
 */
package com.mibenia.ko.entity;

import java.util.List;

/** 论坛帖子 */
public class PostsEntity {

	private String id;
	private String pid;
	private String area;
	/**
	 * A String like the rest. MainNoteActivity, reading a post's JSON, shows the body as HTML only
	 * when its type is "1".
	 */
	private String type;
	private String tel;
	private String state;
	private String title;
	private String con;
	/**
	 * con and htmlcon are independent fields. Setting one does not change the other.
	 */
	private String htmlcon;
	private String author;
	/**
	 * imgarr and imgs are kept apart, one as a String and one as a List. Nothing here keeps them
	 * in step.
	 */
	private String imgarr;
	private List<String> imgs;
	private String topnum;
	private String clicknum;
	private String answernum;
	private String createtime;
	/**
	 * The counters topnum, clicknum and answernum and both times are Strings, so they must be
	 * parsed before any arithmetic or date comparison.
	 */
	private String changetime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCon() {
		return con;
	}

	public void setCon(String con) {
		this.con = con;
	}

	public String getHtmlcon() {
		return htmlcon;
	}

	public void setHtmlcon(String htmlcon) {
		this.htmlcon = htmlcon;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getImgarr() {
		return imgarr;
	}

	public void setImgarr(String imgarr) {
		this.imgarr = imgarr;
	}

	public List<String> getImgs() {
		return imgs;
	}

	public void setImgs(List<String> imgs) {
		// The list is stored as given, not copied, and null is accepted.
		this.imgs = imgs;
	}

	public String getTopnum() {
		return topnum;
	}

	public void setTopnum(String topnum) {
		this.topnum = topnum;
	}

	public String getClicknum() {
		return clicknum;
	}

	public void setClicknum(String clicknum) {
		this.clicknum = clicknum;
	}

	public String getAnswernum() {
		return answernum;
	}

	public void setAnswernum(String answernum) {
		this.answernum = answernum;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getChangetime() {
		return changetime;
	}

	public void setChangetime(String changetime) {
		this.changetime = changetime;
	}
}
