/*
 * Holds one entry of TallyEntity's recordList: five String fields whose accessors store and return
 * values unchanged. A field that was never set reads as null, and nothing here parses or checks
 * the text.
 */
package com.mibenia.ko.entity;

public class TallyListEntity {

	private String logoString;
	private String ptnameString;
	private String ydqString;
	private String wdqString;
	private String ytString;

	public String getLogoString() {
		return logoString;
	}

	public void setLogoString(String logoString) {
		this.logoString = logoString;
	}

	public String getPtnameString() {
		return ptnameString;
	}

	public void setPtnameString(String ptnameString) {
		this.ptnameString = ptnameString;
	}

	public String getYdqString() {
		return ydqString;
	}

	public void setYdqString(String ydqString) {
		this.ydqString = ydqString;
	}

	public String getWdqString() {
		return wdqString;
	}

	public void setWdqString(String wdqString) {
		this.wdqString = wdqString;
	}

	public String getYtString() {
		return ytString;
	}

	public void setYtString(String ytString) {
		this.ytString = ytString;
	}

}
