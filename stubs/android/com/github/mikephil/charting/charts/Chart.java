/*
 * Stand-in for MPAndroidChart 1.7's com.github.mikephil.charting.charts.Chart (a renderer: a plain stand-in that
 * still shows the data): a View that keeps its data and draws it at once (there are no animations), the
 * description in the bottom right corner, and the no-data text while it has no data.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.github.mikephil.charting.data.ChartData;

public abstract class Chart<T extends ChartData<?>> extends View {
	protected T mData;
	protected String mDescription = "Description";
	protected String mNoDataText = "No chart data available.";
	protected boolean mDrawYValues = true;
	protected String mUnit = "";
	protected final Paint mRenderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected final Paint mValuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public Chart(Context context, AttributeSet attrs) {
		super(context, attrs);
		mValuePaint.setTextAlign(Paint.Align.CENTER);
		mValuePaint.setTextSize(dp(10f));
	}

	public void setData(T data) {
		mData = data;
		invalidate();
	}

	public void setDescription(String desc) {
		mDescription = desc;
	}

	public void setNoDataText(String text) {
		mNoDataText = text;
	}

	/** whether each entry's value is written on the chart */
	public void setDrawYValues(boolean enabled) {
		mDrawYValues = enabled;
	}

	/** the unit written after each value */
	public void setUnit(String unit) {
		mUnit = unit;
	}

	public void setValueTextSize(float size) {
		mValuePaint.setTextSize(dp(size));
	}

	/** the stand-in draws no legend */
	public void setDrawLegend(boolean enabled) {
	}

	/** the stand-in shows the data at once */
	public void animateY(int durationMillis) {
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mValuePaint.setColor(Color.BLACK);
		if (mData == null) {
			canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mValuePaint);
			return;
		}
		drawData(canvas);
		if (mDescription != null && mDescription.length() > 0) {
			mValuePaint.setColor(Color.BLACK);
			mValuePaint.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(mDescription, getWidth() - getPaddingRight() - dp(4f),
					getHeight() - getPaddingBottom() - dp(4f), mValuePaint);
			mValuePaint.setTextAlign(Paint.Align.CENTER);
		}
	}

	protected abstract void drawData(Canvas canvas);

	/** an entry's value as the chart writes it */
	protected String format(float value) {
		String text = value == (int) value ? String.valueOf((int) value) : String.format("%.1f", value);
		return text + mUnit;
	}

	protected float dp(float value) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}
}
