/*
 * Pairs a name with its bili value, both Strings with plain getters and setters.
 */
package com.mibenia.ko.entity;

/** 晒一晒中的平台占比 */
public class PopularityPtEntity {

	private String name;
	private String bili;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBili() {
		return bili;
	}

	public void setBili(String bili) {
		this.bili = bili;
	}
}
