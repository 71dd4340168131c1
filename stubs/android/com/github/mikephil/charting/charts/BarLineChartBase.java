/*
 * Stand-in for MPAndroidChart 1.7's com.github.mikephil.charting.charts.BarLineChartBase (a renderer: a plain
 * stand-in that still shows the data): the axes of a bar chart from 0 to its largest value, the y labels on the
 * left, the x labels below, the grid, the grid background and the border. It doesn't zoom.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.utils.XLabels;
import com.github.mikephil.charting.utils.YLabels;

import java.util.Arrays;
import java.util.List;

/**
 * drawData sets the y axis from 0 to yMax and measures the y labels to place the left edge of the
 * content area. It draws the grid background, then the horizontal lines with the y labels, then
 * the vertical lines with the x labels. The subclass's drawBars follows, and the border comes last
 * so it lies over the bars. If the view leaves no positive content area, nothing is drawn.
 */
public abstract class BarLineChartBase extends Chart<BarData> {
	public enum BorderPosition {
		LEFT, BOTTOM
	}

	private final XLabels mXLabels = new XLabels();
	private final YLabels mYLabels = new YLabels();
	private boolean mDrawGridBackground = true;
	private boolean mDrawHorizontalGrid = true;
	private boolean mDrawVerticalGrid = true;
	private boolean mDrawBorder = true;
	private List<BorderPosition> mBorderPositions = Arrays.asList(BorderPosition.values());
	private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public BarLineChartBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public XLabels getXLabels() {
		return mXLabels;
	}

	public YLabels getYLabels() {
		return mYLabels;
	}

	public void setDrawGridBackground(boolean enabled) {
		mDrawGridBackground = enabled;
	}

	public void setDrawHorizontalGrid(boolean enabled) {
		mDrawHorizontalGrid = enabled;
	}

	public void setDrawVerticalGrid(boolean enabled) {
		mDrawVerticalGrid = enabled;
	}

	public void setDrawBorder(boolean enabled) {
		mDrawBorder = enabled;
	}

	public void setBorderPositions(BorderPosition[] positions) {
		mBorderPositions = Arrays.asList(positions);
	}

	/** the stand-in doesn't zoom */
	public void setPinchZoom(boolean enabled) {
	}

	/** the stand-in doesn't zoom */
	public void setMaxScaleY(float factor) {
	}

	/** the largest value of all series, the top of the y axis */
	protected float yMax() {
		float max = 0;
		for (BarDataSet set : mData.getDataSets()) {
			max = Math.max(max, set.getYMax());
		}
		return max == 0 ? 1 : max;
	}

	@Override
	protected void drawData(Canvas canvas) {
		float text = mValuePaint.getTextSize();
		String[] yLabels = new String[mYLabels.getLabelCount() + 1];
		float labelWidth = 0, max = yMax();
		for (int i = 0; i < yLabels.length; i++) {
			yLabels[i] = format(max * i / mYLabels.getLabelCount());
			labelWidth = Math.max(labelWidth, mValuePaint.measureText(yLabels[i]));
		}
		RectF content = new RectF(getPaddingLeft() + labelWidth + dp(6f), getPaddingTop() + text * 1.5f,
				getWidth() - getPaddingRight() - dp(4f), getHeight() - getPaddingBottom() - text * 2f);
		if (content.width() <= 0 || content.height() <= 0) {
			return;
		}
		int slots = Math.max(1, mData.getXVals().size());
		float slot = content.width() / slots;
		mLinePaint.setColor(Color.rgb(240, 240, 240));
		mLinePaint.setStyle(Paint.Style.FILL);
		if (mDrawGridBackground) {
			canvas.drawRect(content, mLinePaint);
		}
		mLinePaint.setColor(Color.GRAY);
		mLinePaint.setStrokeWidth(dp(0.5f));
		for (int i = 0; i < yLabels.length; i++) {
			float y = content.bottom - content.height() * i / mYLabels.getLabelCount();
			if (mDrawHorizontalGrid) {
				canvas.drawLine(content.left, y, content.right, y, mLinePaint);
			}
			mValuePaint.setColor(mYLabels.getTextColor());
			mValuePaint.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(yLabels[i], content.left - dp(3f), y + text / 3f, mValuePaint);
		}
		mValuePaint.setTextAlign(mXLabels.isCenterXLabelTextEnabled() ? Paint.Align.CENTER : Paint.Align.LEFT);
		mValuePaint.setColor(mXLabels.getTextColor());
		for (int i = 0; i < mData.getXVals().size(); i++) {
			float x = content.left + slot * i;
			if (mDrawVerticalGrid) {
				canvas.drawLine(x, content.top, x, content.bottom, mLinePaint);
			}
			canvas.drawText(mData.getXVals().get(i), mXLabels.isCenterXLabelTextEnabled() ? x + slot / 2f : x,
					content.bottom + text * 1.3f, mValuePaint);
		}
		mValuePaint.setTextAlign(Paint.Align.CENTER);
		drawBars(canvas, content, slot, max);
		if (mDrawBorder) {
			mLinePaint.setColor(Color.BLACK);
			mLinePaint.setStrokeWidth(dp(1f));
			if (mBorderPositions.contains(BorderPosition.LEFT)) {
				canvas.drawLine(content.left, content.top, content.left, content.bottom, mLinePaint);
			}
			if (mBorderPositions.contains(BorderPosition.BOTTOM)) {
				canvas.drawLine(content.left, content.bottom, content.right, content.bottom, mLinePaint);
			}
		}
	}

	/** the bars in the content area, each x index given a slot of the width, max at the top */
	protected abstract void drawBars(Canvas canvas, RectF content, float slot, float max);
}
