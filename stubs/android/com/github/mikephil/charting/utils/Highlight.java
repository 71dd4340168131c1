/*
 * Stand-in for MPAndroidChart 1.7's com.github.mikephil.charting.utils.Highlight: a highlighted entry.
 */
package com.github.mikephil.charting.utils;

public class Highlight {
	private final int mXIndex;

	public Highlight(int xIndex) {
		mXIndex = xIndex;
	}

	public int getXIndex() {
		return mXIndex;
	}
}
