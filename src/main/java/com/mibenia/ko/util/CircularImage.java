/*
 * Replaces the rounded rectangle with the largest centered circle, e.g. radius 50 in a 100 by 120
 * view.
 */
package com.mibenia.ko.util;

import android.content.Context;
import android.graphics.Path;
import android.util.AttributeSet;

/**
 * 圆形图片:把图片裁成控件内切的圆(头像)
 */
public class CircularImage extends CircularBeadImg {
	public CircularImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void addShape(Path path, int w, int h) {
		path.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
	}
}
