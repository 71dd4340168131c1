/*
 * Animates a short horizontal bar: a grey track to 55dp, a blue line growing from the left, and a
 * thumb bitmap riding on its end. Each onDraw rebuilds the paints and bitmap and draws at the
 * current length h in dp. It then increments h and requests another frame until h passes 55% of
 * progress, at which point h goes back to 0 and redrawing stops.
 */
package com.mibenia.ko.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.mibenia.ko.R;

public class LineView extends View {
	/**
	 * Current line length in dp; it persists between frames and drives the animation.
	 */
	private int h = 0;
	/**
	 * Stopping point as a percentage of the 55dp track: 100 gives a limit of 55dp.
	 */
	private int progress = 0;

	public LineView(Context context) {
		super(context);
	}

	public LineView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LineView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	public int getProgress(){
		return progress;
	}
	
	public void setProgress(int progress){
		this.progress = progress;
		// Starts a new run from the current h, which is 0 after a finished run.
		invalidate();
	}

	Bitmap thumbTop;
	Paint paint;
	Paint bgPaint;
	Paint paintDefault;

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paintDefault = new Paint();
		paintDefault.setAntiAlias(true);
		
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.parseColor("#769cbd"));
		paint.setStrokeWidth(PixelTransFormUtil.dip2px(getContext(), 4));
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		
		bgPaint = new Paint();
		bgPaint.setAntiAlias(true);
		bgPaint.setColor(Color.parseColor("#cccccc"));
		bgPaint.setStrokeWidth(PixelTransFormUtil.dip2px(getContext(), 4));
		bgPaint.setStyle(Paint.Style.STROKE);
		bgPaint.setStrokeCap(Paint.Cap.ROUND);

		thumbTop = BitmapFactory.decodeResource(getResources(),R.drawable.find_fragment_seekbar_thumb);
		init(canvas);
	}

	private void drawTopThumb(Canvas canvas, int h) {
		int thumbX;
		// Past 45dp the thumb is drawn 2dp to the left of the line end.
		if (h > 45){
			thumbX = h-2;
		}else {
			thumbX = h;
		}
		canvas.drawBitmap(thumbTop, PixelTransFormUtil.dip2px(getContext(), thumbX) , PixelTransFormUtil.dip2px(getContext(), 4.5f),
				paintDefault);
	}

	@SuppressLint("NewApi")
	private void init(Canvas canvas) {
		Path path2 = new Path();
		// The start x of 5 is raw pixels, while the other coordinates go through dip2px.
		path2.moveTo(5, PixelTransFormUtil.dip2px(getContext(), 8));
		path2.lineTo(PixelTransFormUtil.dip2px(getContext(), 55), PixelTransFormUtil.dip2px(getContext(), 8));
		canvas.drawPath(path2, bgPaint);
		
		Path path1 = new Path();
		path1.moveTo(5, PixelTransFormUtil.dip2px(getContext(), 8));
		path1.lineTo(PixelTransFormUtil.dip2px(getContext(), h), PixelTransFormUtil.dip2px(getContext(), 8));
		canvas.drawPath(path1, paint);
		
		drawTopThumb(canvas, h);
		h++;
		// Example: progress 50 gives a limit of 27.5, so frames draw h = 0 to 27 and the run ends
		// when h becomes 28; with progress 0 only one frame is drawn.
		if (h > progress * 0.55){
			h = 0;
		}else {
			invalidate();
		}
	}
}
