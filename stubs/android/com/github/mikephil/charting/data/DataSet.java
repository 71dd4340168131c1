/*
 * Stand-in for MPAndroidChart 1.7's com.github.mikephil.charting.data.DataSet: the entries of one series and
 * their colours.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;

public abstract class DataSet<T extends Entry> {
	protected final ArrayList<T> mYVals;
	protected int[] mColors = { Color.rgb(140, 234, 255) };

	/**
	 * This stub drops the label, while MPAndroidChart's DataSet keeps it for getLabel.
	 */
	public DataSet(ArrayList<T> yVals, String label) {
		mYVals = yVals;
	}

	public ArrayList<T> getYVals() {
		return mYVals;
	}

	public void setColors(int[] colors) {
		mColors = colors;
	}

	/** the colour of the entry at index, the colours taken in turn */
	public int getColor(int index) {
		return mColors[index % mColors.length];
	}

	public float getYValueSum() {
		float sum = 0;
		for (T e : mYVals) {
			sum += Math.abs(e.getVal());
		}
		return sum;
	}

	public float getYMax() {
		float max = 0;
		for (T e : mYVals) {
			max = Math.max(max, e.getVal());
		}
		return max;
	}
}
