/*
 * Groups TbfxChildEntity rows under four header strings, with the children in list. The getter
 * returns the stored list itself, so changes made through it change this group.
 */
package com.mibenia.ko.entity;

import java.util.List;

public class TbfxGroupEntity {

	private String qixianString;
	private String lilvString;
	private String countString;
	/**
	 * Null until setList is called, because no empty list is created, so code that iterates over
	 * it must allow for null.
	 */
	private List<TbfxChildEntity> list;
	private String trString;

	public String getTrString() {
		return trString;
	}

	public void setTrString(String trString) {
		this.trString = trString;
	}

	public String getQixianString() {
		return qixianString;
	}

	public void setQixianString(String qixianString) {
		this.qixianString = qixianString;
	}

	public String getCountString() {
		return countString;
	}

	public void setCountString(String countString) {
		this.countString = countString;
	}

	public String getLilvString() {
		return lilvString;
	}

	public void setLilvString(String lilvString) {
		this.lilvString = lilvString;
	}

	public List<TbfxChildEntity> getList() {
		return list;
	}

	public void setList(List<TbfxChildEntity> list) {
		this.list = list;
	}

}
