/*
 * Stand-in for MPAndroidChart 1.7's com.github.mikephil.charting.utils.XLabels: the x labels of a bar chart,
 * drawn below it.
 */
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public class XLabels {
	public enum XLabelPosition {
		BOTTOM
	}

	private boolean mCenterXLabelText = false;
	private int mTextColor = Color.BLACK;

	/** the stand-in draws the labels below the chart */
	public void setPosition(XLabelPosition position) {
	}

	/** true: each label is centred under its bar, false: it starts at the bar's slot */
	public void setCenterXLabelText(boolean enabled) {
		mCenterXLabelText = enabled;
	}

	public boolean isCenterXLabelTextEnabled() {
		return mCenterXLabelText;
	}

	public void setTextColor(int color) {
		mTextColor = color;
	}

	public int getTextColor() {
		return mTextColor;
	}
}
