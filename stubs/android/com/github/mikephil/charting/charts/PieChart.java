/*
 * Stand-in for MPAndroidChart 1.7's com.github.mikephil.charting.charts.PieChart (a renderer: a plain stand-in
 * that still shows the data): slices in proportion to the values, starting at the rotation angle and going
 * clockwise, each with its x label and value, the hole in the middle, and a tapped slice highlighted and handed
 * to the OnChartValueSelectedListener. It doesn't turn by touch.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.interfaces.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Highlight;

import java.util.List;

public class PieChart extends Chart<PieData> {
	/** the hole's radius in percent of the pie's */
	private float mHoleRadius = 50f;
	private boolean mDrawHole = true;
	private int mHoleColor = Color.WHITE;
	/** where the first slice starts, in degrees clockwise from 3 o'clock */
	private float mRotationAngle = 270f;
	private boolean mDrawXVals = true;
	private boolean mUsePercentValues = false;
	private Highlight[] mIndicesToHighlight;
	private OnChartValueSelectedListener mSelectionListener;

	public PieChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setHoleRadius(float percent) {
		mHoleRadius = percent;
	}

	public void setDrawHoleEnabled(boolean enabled) {
		mDrawHole = enabled;
	}

	public void setHoleColor(int color) {
		mHoleColor = color;
	}

	public void setRotationAngle(float angle) {
		mRotationAngle = angle;
	}

	/** whether each slice shows its x label */
	public void setDrawXValues(boolean enabled) {
		mDrawXVals = enabled;
	}

	/** whether the values are written as percentages of the whole */
	public void setUsePercentValues(boolean enabled) {
		mUsePercentValues = enabled;
	}

	/** no centre text is set, so none is drawn */
	public void setDrawCenterText(boolean enabled) {
	}

	/** the stand-in doesn't turn by touch */
	public void setRotationEnabled(boolean enabled) {
	}

	/** the stand-in shows the data at once */
	public void animateXY(int durationMillisX, int durationMillisY) {
		invalidate();
	}

	/** the slices to highlight, null for none */
	public void highlightValues(Highlight[] highs) {
		mIndicesToHighlight = highs;
		invalidate();
	}

	public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) {
		mSelectionListener = l;
	}

	private float radius() {
		return Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
				getHeight() - getPaddingTop() - getPaddingBottom()) / 2f - dp(8f);
	}

	private float centerX() {
		return getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
	}

	private float centerY() {
		return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
	}

	/** the degrees of a slice, sum being the sum of all values */
	private float sweep(float sum, Entry e) {
		return sum == 0 ? 0 : Math.abs(e.getVal()) / sum * 360f;
	}

	private boolean isHighlighted(Entry e) {
		if (mIndicesToHighlight != null) {
			for (Highlight h : mIndicesToHighlight) {
				if (h != null && h.getXIndex() == e.getXIndex()) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	protected void drawData(Canvas canvas) {
		PieDataSet set = mData.getDataSet();
		List<Entry> entries = set.getYVals();
		List<String> xVals = mData.getXVals();
		float r = radius(), cx = centerX(), cy = centerY(), sum = set.getYValueSum();
		if (r <= 0) {
			return;
		}
		float angle = mRotationAngle;
		for (int i = 0; i < entries.size(); i++) {
			Entry e = entries.get(i);
			float sweep = sweep(sum, e);
			float space = Math.min(set.getSliceSpace(), sweep / 2f);
			double mid = Math.toRadians(angle + sweep / 2f);
			float shift = isHighlighted(e) ? dp(6f) : 0f;
			float x = cx + shift * (float) Math.cos(mid), y = cy + shift * (float) Math.sin(mid);
			mRenderPaint.setColor(set.getColor(i));
			canvas.drawArc(new RectF(x - r, y - r, x + r, y + r), angle + space / 2f, sweep - space, true,
					mRenderPaint);
			angle += sweep;
		}
		float hole = r * mHoleRadius / 100f;
		if (mDrawHole) {
			mRenderPaint.setColor(mHoleColor);
			canvas.drawCircle(cx, cy, hole, mRenderPaint);
		}
		// each slice's x label and value
		float textRadius = mDrawHole ? (r + hole) / 2f : r * 0.6f;
		mValuePaint.setColor(Color.WHITE);
		angle = mRotationAngle;
		for (int i = 0; i < entries.size(); i++) {
			Entry e = entries.get(i);
			float sweep = sweep(sum, e);
			double mid = Math.toRadians(angle + sweep / 2f);
			float x = cx + textRadius * (float) Math.cos(mid), y = cy + textRadius * (float) Math.sin(mid);
			if (mDrawXVals && e.getXIndex() < xVals.size()) {
				canvas.drawText(xVals.get(e.getXIndex()), x, y, mValuePaint);
				y += mValuePaint.getTextSize();
			}
			if (mDrawYValues) {
				float value = mUsePercentValues ? sweep / 3.6f : e.getVal();
				canvas.drawText(format(value) + (mUsePercentValues ? " %" : ""), x, y, mValuePaint);
			}
			angle += sweep;
		}
	}

	/** the index of the slice at x, y, -1 outside the pie or in its hole */
	private int indexAt(float x, float y) {
		PieDataSet set = mData.getDataSet();
		float dx = x - centerX(), dy = y - centerY();
		double distance = Math.hypot(dx, dy);
		float r = radius();
		if (distance > r || (mDrawHole && distance < r * mHoleRadius / 100f)) {
			return -1;
		}
		float angle = (float) Math.toDegrees(Math.atan2(dy, dx));
		float rel = ((angle - mRotationAngle) % 360f + 360f) % 360f;
		float end = 0, sum = set.getYValueSum();
		for (int i = 0; i < set.getYVals().size(); i++) {
			end += sweep(sum, set.getYVals().get(i));
			if (rel < end) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mData == null) {
			return false;
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			int index = indexAt(event.getX(), event.getY());
			if (index < 0) {
				highlightValues(null);
				if (mSelectionListener != null) {
					mSelectionListener.onNothingSelected();
				}
			} else {
				Entry e = mData.getDataSet().getYVals().get(index);
				highlightValues(new Highlight[] { new Highlight(e.getXIndex()) });
				if (mSelectionListener != null) {
					mSelectionListener.onValueSelected(e, 0);
				}
			}
		}
		return true;
	}
}
