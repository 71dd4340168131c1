/*
 * A TextView that animates its text from 0 to a stored number with a ValueAnimator, then calls an
 * optional end listener. withNumber, setDuration and setOnEndListener only store values, and start
 * reads them, so they take effect only if set before start.
 */
package com.mibenia.ko.util;

import java.text.DecimalFormat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 数字从0滚动增长到目标值的TextView(小数保留两位)
 */
public class RiseNumberTextView extends TextView implements IRiseNumber {
	private final DecimalFormat format = new DecimalFormat("0.00");
	/**
	 * Holds a Float or an Integer depending on which withNumber overload ran last, and that type
	 * selects the animation kind in start.
	 */
	private Number number = 0;
	private long duration = 1000;
	private EndListener endListener;

	public RiseNumberTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void withNumber(float number) {
		this.number = number;
	}

	@Override
	public void withNumber(int number) {
		this.number = number;
	}

	@Override
	public void setDuration(long duration) {
		this.duration = duration;
	}

	@Override
	public void setOnEndListener(EndListener callback) {
		endListener = callback;
	}

	@Override
	public void start() {
		// A Float animates with ofFloat and is formatted as "0.00", so 12.5 shows as "12.50". An
		// Integer animates with ofInt and shows as plain digits.
		final boolean isFloat = number instanceof Float;
		ValueAnimator animator = isFloat ? ValueAnimator.ofFloat(0, number.floatValue())
				: ValueAnimator.ofInt(0, number.intValue());
		animator.setDuration(duration);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				Object value = animation.getAnimatedValue();
				setText(isFloat ? format.format(value) : value.toString());
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (endListener != null) {
					endListener.onEndFinish();
				}
			}
		});
		animator.start();
	}

	/** 滚动结束的回调 */
	public interface EndListener {
		void onEndFinish();
	}
}
