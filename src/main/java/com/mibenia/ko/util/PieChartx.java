/*
 * A PieChart subclass that adds only the Context-and-AttributeSet constructor that layout
 * inflation calls.
 */
package com.mibenia.ko.util;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.PieChart;

/**
 * 饼状图(布局里使用的PieChart)
 */
public class PieChartx extends PieChart {

	public PieChartx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
