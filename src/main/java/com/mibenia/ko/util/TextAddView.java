/*
 * Draws a number with two decimals followed by a smaller "%". Each draw raises the shown value by
 * one twentieth of the target and invalidates again until the target is reached. setNumber resets
 * the shown value and requests layout, because the measured width depends on the target's text.
 */
package com.mibenia.ko.util;

import java.text.DecimalFormat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * 利率显示:数字从0增长到设置的值,后面跟"%"
 */
public class TextAddView extends View {
	private static final int STEPS = 20;
	private final DecimalFormat format = new DecimalFormat("0.00");
	private final Paint numberPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint unitPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float number;
	private float shown;

	public TextAddView(Context context, AttributeSet attrs) {
		super(context, attrs);
		numberPaint.setColor(Color.parseColor("#fb5959"));
		numberPaint.setTextSize(sp(20));
		unitPaint.setColor(Color.parseColor("#fb5959"));
		unitPaint.setTextSize(sp(12));
	}

	private float sp(float value) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
	}

	public void setNumber(float number) {
		this.number = number;
		// A zero or negative target is shown at once, since adding number/STEPS would never move
		// the shown value up toward it.
		shown = number > 0 ? 0 : number;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measured from the final value's text, so the width stays fixed while the count runs.
		int width = (int) Math.ceil(numberPaint.measureText(format.format(number)) + unitPaint.measureText("%"));
		int height = (int) Math.ceil(numberPaint.descent() - numberPaint.ascent());
		setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		String text = format.format(shown);
		float x = getPaddingLeft();
		// Centres the text vertically within the padded area using the paint's ascent and descent.
		float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f
				- (numberPaint.descent() + numberPaint.ascent()) / 2f;
		canvas.drawText(text, x, y, numberPaint);
		canvas.drawText("%", x + numberPaint.measureText(text), y, unitPaint);
		if (shown < number) {
			// For example, a target of 8.5 rises by 0.425 per frame and takes 20 frames. Math.min
			// stops float rounding from overshooting the target.
			shown = Math.min(number, shown + number / STEPS);
			invalidate();
		}
	}
}
