/*
 * Converts dp to pixels using the display density, rounding to nearest; for example, 10dp at
 * density 2.75 gives 27.5 + 0.5, which is 28px.
 */
package com.mibenia.ko.util;

import android.content.Context;

/**
 * dp转px
 */
public class PixelTransFormUtil {
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
