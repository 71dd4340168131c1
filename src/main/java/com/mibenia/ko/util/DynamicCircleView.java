/*
 * Animates a small ring chart. The item arcs from chartItemsList are drawn, and over them an arc
 * in pathColor runs from a moving angle to the end of value's span, shrinking each frame to
 * uncover the items. onLayout sets the centre and a 25dp radius. Each onDraw runs animatedDraw,
 * which advances globalCurrentAngle by animationSpeed and calls invalidate until the end angle is
 * reached, then resets the angle and draws the items once more on top.
 */
package com.mibenia.ko.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

public class DynamicCircleView extends View {
	/**
	 * Start of the covering arc, in degrees on the rotated canvas; kept between frames and reset
	 * to 0 when a run ends.
	 */
	private float globalCurrentAngle = 0;
	private float animationSpeed;// 速度
	private int value;
	private int maxValue = 100;
	private int pathColor;
	private Paint mPaint;
	private int radius;
	private int centerX;// =控件宽/2
	private int centerY;// =控件高/2
	private List<CircleStatItem> chartItemsList;
	

	public DynamicCircleView(Context context) {
		super(context);
		init();
	}
	
	public DynamicCircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DynamicCircleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public float getAnimationSpeed() {
		return animationSpeed;
	}

	/**
	 * Degrees added per frame. At 0 the angle never grows, so with a positive value every frame
	 * requests another.
	 */
	public void setAnimationSpeed(float animationSpeed) {
		this.animationSpeed = animationSpeed;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
		invalidate();
	}

	public int getPathColor() {
		return pathColor;
	}

	public void setPathColor(int pathColor) {
		this.pathColor = pathColor;
	}

	public List<CircleStatItem> getChartItemsList() {
		return chartItemsList;
	}

	/**
	 * Must be set before the first draw, because drawItems iterates it without a null check.
	 */
	public void setChartItemsList(List<CircleStatItem> chartItemsList) {
		this.chartItemsList = chartItemsList;
		invalidate();
	}

    private void init() {
		mPaint = new Paint();
		mPaint.setAntiAlias(true);// 设置是否使用抗锯齿功能
		mPaint.setStrokeWidth(PixelTransFormUtil.dip2px(getContext(), 2));

		mPaint.setStyle(Paint.Style.STROKE);// 画笔属性是空心圆
    }

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		animatedDraw(canvas);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// 中心点X坐标
		centerX = this.getMeasuredWidth() / 2;
		// 中心点Y坐标
		centerY = this.getMeasuredHeight() / 2;
		// 半径
		radius = PixelTransFormUtil.dip2px(getContext(), 25);
	}

	private void animatedDraw(Canvas canvas) {

		RectF rectF = new RectF(centerX - radius, centerY - radius, centerX
				+ radius, centerY + radius);
		// Turning the canvas by -180 degrees about the centre makes angle 0 point left instead of
		// right; the rotate(180) below restores it.
		canvas.rotate(-180, rectF.centerX(), rectF.centerY());
		
		// 画占比例项
		drawItems(canvas, rectF);

		mPaint.setColor(pathColor);
		Path path = new Path();
		path.moveTo(rectF.centerX(), rectF.centerY());

		// The sweep is the end of value's span minus the current angle. Example: value 50 of 100
		// gives 180 degrees. With speed 10, the cover is drawn from 0, 10, 20 and so on, and after
		// the eighteenth frame the angle reaches 180 and the run ends.
		path.addArc(rectF, globalCurrentAngle, (getPercent(value, maxValue) * 360 - globalCurrentAngle));

		canvas.drawPath(path, mPaint);

		globalCurrentAngle += animationSpeed;
		canvas.rotate(180, rectF.centerX(), rectF.centerY());

		// At the target, the items are redrawn over the last cover with the same rotation and no
		// further invalidate is requested. The next redraw, for example from setValue, starts a
		// new run from 0.
		if (globalCurrentAngle >= (getPercent(value, maxValue) * 360)) {
			globalCurrentAngle = 0;
			canvas.rotate(-180, rectF.centerX(), rectF.centerY());
			drawItems(canvas, rectF);
			canvas.rotate(180, rectF.centerX(), rectF.centerY());
		} else {
			invalidate();
		}
	}

	private void drawItems(Canvas canvas, RectF mainRectangle) {
		// Items start at angle 0 on the rotated canvas, the same place the covering arc starts.
		float startAngle = 0;
		float anglesSum = 0;
		for (int i = 0; i < chartItemsList.size(); i++) {
			CircleStatItem currentItem = chartItemsList.get(i);
			int color = currentItem.color;
			int value = currentItem.value;

			float currentAngle = getPercent(value, maxValue) * 360;
			anglesSum += currentAngle;

			mPaint.setColor(color);
			canvas.drawArc(mainRectangle, startAngle, currentAngle, false, mPaint);
			startAngle += currentAngle;
		}
	}
	
	private float getPercent(int value, int maxValue) {
		return (float) value / maxValue;
	}
}
