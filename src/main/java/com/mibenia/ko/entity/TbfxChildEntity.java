/*
 * Holds one child row of TbfxGroupEntity's list: six String fields with getters and setters that
 * store and return values unchanged. Nothing is parsed, so times, counts and the other values stay
 * in whatever text form the caller supplies, and unset fields read as null.
 */
package com.mibenia.ko.entity;

public class TbfxChildEntity {

	private String ptnameString;
	private String startTimeString;
	private String endTimeString;
	private String countString;
	private String jeString;
	private String lilvString;

	public String getLilvString() {
		return lilvString;
	}

	public void setLilvString(String lilvString) {
		this.lilvString = lilvString;
	}

	public String getPtnameString() {
		return ptnameString;
	}

	public void setPtnameString(String ptnameString) {
		this.ptnameString = ptnameString;
	}

	public String getStartTimeString() {
		return startTimeString;
	}

	public void setStartTimeString(String startTimeString) {
		this.startTimeString = startTimeString;
	}

	public String getEndTimeString() {
		return endTimeString;
	}

	public void setEndTimeString(String endTimeString) {
		this.endTimeString = endTimeString;
	}

	public String getCountString() {
		return countString;
	}

	public void setCountString(String countString) {
		this.countString = countString;
	}

	public String getJeString() {
		return jeString;
	}

	public void setJeString(String jeString) {
		this.jeString = jeString;
	}

}
