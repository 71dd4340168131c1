/*
 * Plain data holder for a title, an image URL and a detail URL, each a String with a getter and
 * setter. Nothing checks that the URLs are well formed.
 */
package com.mibenia.ko.entity;

/** 相关新闻 */
public class NewsEntity {

	private String title;
	private String imgurl;
	private String detailurl;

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

	public String getDetailurl() {
		return detailurl;
	}

	public void setDetailurl(String detailurl) {
		this.detailurl = detailurl;
	}
}
