/*
 * Four String fields with accessors that store and return values unchanged, for one child row that
 * TzzbGroupEntity keeps in childList.
 */
package com.mibenia.ko.entity;

public class TzzbChildEntity {

	private String nameString;
	private String trString;
	private String syString;
	private String lilvString;

	public String getNameString() {
		return nameString;
	}

	public void setNameString(String nameString) {
		this.nameString = nameString;
	}

	public String getTrString() {
		return trString;
	}

	public void setTrString(String trString) {
		this.trString = trString;
	}

	public String getSyString() {
		return syString;
	}

	public void setSyString(String syString) {
		this.syString = syString;
	}

	public String getLilvString() {
		return lilvString;
	}

	public void setLilvString(String lilvString) {
		this.lilvString = lilvString;
	}

}
