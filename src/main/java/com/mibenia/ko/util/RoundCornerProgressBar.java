/*
 * Inflates a background, a holder and a progress view, then gives the background and the progress
 * view rounded GradientDrawables built from XML attributes. The progress view's width is the
 * holder's width times progress over max. It is recomputed on setProgress, and also after a size
 * change, posted so that the holder has its new width by then.
 */
package com.mibenia.ko.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.mibenia.ko.R;

/**
 * 圆角进度条:圆角底色上画出 进度/最大值 宽的圆角进度
 */
public class RoundCornerProgressBar extends LinearLayout {
	private final View holderLayout;
	private final View progressLayout;
	/**
	 * Read once from rcMax (default 100) and used as the divisor for every width computation.
	 */
	private final float max;
	private float progress;

	public RoundCornerProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.layout_round_corner_progress_bar, this);
		View backgroundLayout = findViewById(R.id.layout_background);
		holderLayout = findViewById(R.id.layout_progress_holder);
		progressLayout = findViewById(R.id.layout_progress);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundCornerProgress);
		max = a.getFloat(R.styleable.RoundCornerProgress_rcMax, 100);
		// The XML value is used as given, without the 0-to-max clamp that setProgress applies.
		progress = a.getFloat(R.styleable.RoundCornerProgress_rcProgress, 0);
		int radius = a.getDimensionPixelSize(R.styleable.RoundCornerProgress_rcRadius,
				(int) (30 * getResources().getDisplayMetrics().density));
		int padding = a.getDimensionPixelSize(R.styleable.RoundCornerProgress_rcBackgroundPadding, 0);
		int progressColor = a.getColor(R.styleable.RoundCornerProgress_rcProgressColor,
				getResources().getColor(R.color.round_corner_progress_bar_progress_default));
		int backgroundColor = a.getColor(R.styleable.RoundCornerProgress_rcBackgroundColor,
				getResources().getColor(R.color.round_corner_progress_bar_background_default));
		a.recycle();

		backgroundLayout.setPadding(padding, padding, padding, padding);
		backgroundLayout.setBackgroundDrawable(roundRect(backgroundColor, radius));
		// The inner radius is the outer radius minus the padding, so the progress corners follow
		// the background's inner edge; for example, radius 30 with padding 4 gives 26. It never
		// goes below 0.
		progressLayout.setBackgroundDrawable(roundRect(progressColor, Math.max(0, radius - padding)));
	}

	private GradientDrawable roundRect(int color, float radius) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(color);
		drawable.setCornerRadius(radius);
		return drawable;
	}

	public float getProgress() {
		return progress;
	}

	/** 进度,超出 0~最大值 时取边界 */
	public void setProgress(float progress) {
		this.progress = Math.max(0, Math.min(max, progress));
		drawProgress();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Posted so the computation runs after the current layout pass, when the holder's getWidth
		// reflects the new size.
		post(new Runnable() {
			@Override
			public void run() {
				drawProgress();
			}
		});
	}

	private void drawProgress() {
		ViewGroup.LayoutParams params = progressLayout.getLayoutParams();
		// For example, a holder width of 300, progress 25 and max 100 give 75px, truncated to an
		// int.
		params.width = (int) (holderLayout.getWidth() * progress / max);
		progressLayout.setLayoutParams(params);
	}
}
