/*
 * Plain holder of an item's name, logo URL and sort letters. PinyinComparator and SortAdapter call
 * equals on the sort letters, so they must be set and non-null before use.
 */
package com.mibenia.ko.util;

/**
 * 平台列表项：名称、logo 地址和排序用的首字母
 */
public class SortModel {
	private String name;
	private String logoUrl;
	private String sortLetters;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
