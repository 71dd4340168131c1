/*
 * Stand-in for MPAndroidChart 1.7's com.github.mikephil.charting.interfaces.OnChartValueSelectedListener: told
 * which entry the user tapped.
 */
package com.github.mikephil.charting.interfaces;

import com.github.mikephil.charting.data.Entry;

public interface OnChartValueSelectedListener {
	void onValueSelected(Entry e, int dataSetIndex);

	void onNothingSelected();
}
