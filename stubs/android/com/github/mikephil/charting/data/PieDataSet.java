/*
 * Stand-in for MPAndroidChart 1.7's com.github.mikephil.charting.data.PieDataSet: the slices of a pie.
 */
package com.github.mikephil.charting.data;

import java.util.ArrayList;

public class PieDataSet extends DataSet<Entry> {
	/** the gap between two slices, in degrees */
	private float mSliceSpace = 0f;

	public PieDataSet(ArrayList<Entry> yVals, String label) {
		super(yVals, label);
	}

	public void setSliceSpace(float degrees) {
		mSliceSpace = Math.max(0f, Math.min(45f, degrees));
	}

	public float getSliceSpace() {
		return mSliceSpace;
	}
}
