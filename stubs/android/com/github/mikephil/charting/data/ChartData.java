/*
 * Stand-in for MPAndroidChart 1.7's com.github.mikephil.charting.data.ChartData: the x labels and the series of
 * a chart.
 */
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public abstract class ChartData<T extends DataSet<? extends Entry>> {
	protected final ArrayList<String> mXVals;
	protected final List<T> mDataSets;

	public ChartData(ArrayList<String> xVals, List<T> dataSets) {
		mXVals = xVals;
		mDataSets = dataSets;
	}

	public ArrayList<String> getXVals() {
		return mXVals;
	}

	public List<T> getDataSets() {
		return mDataSets;
	}
}
