/*
 * Stand-in for MPAndroidChart 1.7's com.github.mikephil.charting.utils.YLabels: the y labels of a bar chart,
 * drawn on its left.
 */
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public class YLabels {
	public enum YLabelPosition {
		LEFT
	}

	private int mLabelCount = 6;
	private int mTextColor = Color.BLACK;

	public void setLabelCount(int count) {
		mLabelCount = Math.max(1, count);
	}

	public int getLabelCount() {
		return mLabelCount;
	}

	/** the stand-in draws the labels on the left */
	public void setPosition(YLabelPosition position) {
	}

	public void setTextColor(int color) {
		mTextColor = color;
	}

	public int getTextColor() {
		return mTextColor;
	}
}
