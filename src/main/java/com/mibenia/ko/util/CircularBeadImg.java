/*
 * Clips an ImageView's drawing to a shape by erasing everything outside it. onSizeChanged rebuilds
 * the outside path from addShape, which subclasses override, and onDraw draws the image into an
 * offscreen layer and then punches out that path.
 */
package com.mibenia.ko.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角图片:把图片的四个角裁成圆角
 */
public class CircularBeadImg extends ImageView {
	private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/** 圆角外的部分 */
	private final Path outside = new Path();
	private final float radius;

	public CircularBeadImg(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 5 dp converted to pixels, e.g. 10 px at density 2.
		radius = 5 * getResources().getDisplayMetrics().density;
		maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		outside.reset();
		addShape(outside, w, h);
		// Inverse fill turns the shape into its outside, which is the area the mask paint erases.
		outside.setFillType(Path.FillType.INVERSE_WINDING);
	}

	/** 要保留的形状 */
	protected void addShape(Path path, int w, int h) {
		path.addRoundRect(new RectF(0, 0, w, h), radius, radius, Path.Direction.CW);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The separate layer keeps DST_OUT from also erasing whatever the parent drew beneath this
		// view.
		int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
		super.onDraw(canvas);
		canvas.drawPath(outside, maskPaint);
		canvas.restoreToCount(layer);
	}
}
