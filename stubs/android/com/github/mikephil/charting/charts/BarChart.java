/*
 * Stand-in for MPAndroidChart 1.7's com.github.mikephil.charting.charts.BarChart (a renderer: a plain stand-in
 * that still shows the data): a bar per entry, its height in proportion to its value, the series of one x index
 * side by side, each bar in its series' colours, the values above the bars. Bars are drawn flat.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

public class BarChart extends BarLineChartBase {
	private boolean mDrawBarShadow = true;

	public BarChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** the stand-in draws flat bars */
	public void set3DEnabled(boolean enabled) {
	}

	/** whether each bar's slot is shaded up to the top */
	public void setDrawBarShadow(boolean enabled) {
		mDrawBarShadow = enabled;
	}

	@Override
	protected void drawBars(Canvas canvas, RectF content, float slot, float max) {
		List<BarDataSet> sets = mData.getDataSets();
		for (int d = 0; d < sets.size(); d++) {
			BarDataSet set = sets.get(d);
			float space = slot * set.getBarSpace();
			float width = (slot - space) / sets.size();
			for (int i = 0; i < set.getYVals().size(); i++) {
				BarEntry e = set.getYVals().get(i);
				float left = content.left + slot * e.getXIndex() + space / 2f + width * d;
				float top = content.bottom - content.height() * Math.max(0f, e.getVal()) / max;
				if (mDrawBarShadow) {
					mRenderPaint.setColor(Color.rgb(215, 215, 215));
					canvas.drawRect(left, content.top, left + width, content.bottom, mRenderPaint);
				}
				mRenderPaint.setColor(set.getColor(i));
				canvas.drawRect(left, top, left + width, content.bottom, mRenderPaint);
				if (mDrawYValues) {
					mValuePaint.setColor(Color.BLACK);
					canvas.drawText(format(e.getVal()), left + width / 2f, top - dp(3f), mValuePaint);
				}
			}
		}
	}
}
