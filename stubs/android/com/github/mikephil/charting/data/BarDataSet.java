/*
 * Stand-in for MPAndroidChart 1.7's com.github.mikephil.charting.data.BarDataSet: the bars of one series.
 */
package com.github.mikephil.charting.data;

import java.util.ArrayList;

public class BarDataSet extends DataSet<BarEntry> {
	/** the part of each bar's slot left empty, in percent */
	private float mBarSpace = 15f;

	public BarDataSet(ArrayList<BarEntry> yVals, String label) {
		super(yVals, label);
	}

	public void setBarSpacePercent(float percent) {
		mBarSpace = percent;
	}

	public float getBarSpace() {
		return mBarSpace / 100f;
	}
}
