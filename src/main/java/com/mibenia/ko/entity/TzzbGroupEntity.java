/*
 * Holds one group: six header strings and childList, a list of TzzbChildEntity rows. The header
 * fields trString, syString and lilvString share names with child fields, but nothing here sums
 * the children into them or keeps them consistent, so callers set each one separately.
 */
package com.mibenia.ko.entity;

import java.util.List;

public class TzzbGroupEntity {

	private String numString;
	private String zbString;
	private String trString;
	private String syString;
	private String lilvString;
	private String ptnameString;

	/**
	 * Null until setChildList is called, which stores the caller's list reference without copying
	 * it.
	 */
	private List<TzzbChildEntity> childList;

	public String getNumString() {
		return numString;
	}

	public void setNumString(String numString) {
		this.numString = numString;
	}

	public String getZbString() {
		return zbString;
	}

	public void setZbString(String zbString) {
		this.zbString = zbString;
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

	public List<TzzbChildEntity> getChildList() {
		return childList;
	}

	public void setChildList(List<TzzbChildEntity> childList) {
		this.childList = childList;
	}

	public String getPtnameString() {
		return ptnameString;
	}

	public void setPtnameString(String ptnameString) {
		this.ptnameString = ptnameString;
	}

}
