/*
 * Draws a horizontal progress line for 0 to 100: a grey round-capped line across the padded width,
 * and over it a blue line from the left to the progress fraction. setPro clamps the value and asks
 * for a redraw. onMeasure asks for a height of two strokes plus vertical padding.
 */
package com.mibenia.ko.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 进度条(0~100):灰色底线上画出已完成的部分
 */
public class ZdySeekBar extends View {
	private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float stroke;
	private int progress;

	public ZdySeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The stroke is 4 dp in pixels, for example 12 px at density 3.
		stroke = 4 * getResources().getDisplayMetrics().density;
		bgPaint.setColor(Color.parseColor("#cccccc"));
		bgPaint.setStrokeWidth(stroke);
		bgPaint.setStrokeCap(Paint.Cap.ROUND);
		paint.setColor(Color.parseColor("#769cbd"));
		paint.setStrokeWidth(stroke);
		paint.setStrokeCap(Paint.Cap.ROUND);
	}

	/** 进度,0~100 */
	public void setPro(int progress) {
		// Clamped, so setPro(150) draws the full line and setPro(-5) leaves only the grey line.
		this.progress = Math.max(0, Math.min(100, progress));
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize((int) (2 * stroke) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Both ends are inset by half a stroke, so the round caps stay inside the padding.
		float start = getPaddingLeft() + stroke / 2;
		float end = getWidth() - getPaddingRight() - stroke / 2;
		float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		canvas.drawLine(start, y, end, y, bgPaint);
		// At 0 the blue line is skipped, because a zero-length line with round caps would still
		// draw a blue dot.
		if (progress > 0) {
			// For example, start 6, end 306 and progress 40 give an end x of 6 + 300 * 40 / 100 =
			// 126.
			canvas.drawLine(start, y, start + (end - start) * progress / 100, y, paint);
		}
	}
}
