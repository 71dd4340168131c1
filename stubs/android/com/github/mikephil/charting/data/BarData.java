/*
 * Stand-in for MPAndroidChart 1.7's com.github.mikephil.charting.data.BarData: a bar chart's labels and series.
 */
package com.github.mikephil.charting.data;

import java.util.ArrayList;

public class BarData extends ChartData<BarDataSet> {
	public BarData(ArrayList<String> xVals, ArrayList<BarDataSet> dataSets) {
		super(xVals, dataSets);
	}
}
