/*
 * Plain data holder of six String fields, each with a getter and setter and no validation or
 * logic. The class comment ties it to two kinds of record, so one instance may fill only some
 * fields and leave the rest null.
 */
package com.mibenia.ko.entity;

/** 平台档案：高管信息 / 公司图片 */
public class FirmDataEntity {

	private String name;
	private String position;
	private String img;
	private String introduction;
	private String title;
	private String imgurl;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}
}
