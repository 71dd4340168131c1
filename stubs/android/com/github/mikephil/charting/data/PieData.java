/*
 * Stand-in for MPAndroidChart 1.7's com.github.mikephil.charting.data.PieData: a pie's labels and slices.
 */
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.Collections;

public class PieData extends ChartData<PieDataSet> {
	public PieData(ArrayList<String> xVals, PieDataSet dataSet) {
		super(xVals, Collections.singletonList(dataSet));
	}

	public PieDataSet getDataSet() {
		return mDataSets.get(0);
	}
}
