/*
 * Draws a ring chart for a list of CircleStatItem entries: a thin blue circle inside a ring of
 * thick, round-capped coloured arcs, one per item, each labelled with the item's text near the
 * middle of its span. onLayout fixes the centre at half the measured size and the radius at 70dp.
 * The setters store values and request a redraw. onDraw passes the arc bounds to drawItems, which
 * walks the list from a fixed start angle, each item's span beginning where the previous one
 * ended.
 */
package com.mibenia.ko.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

public class CircleStatView extends View {
	/**
	 * Nothing is drawn while this is null; each item's value is read against maxProgress.
	 */
	private List<CircleStatItem> chartItemsList;
	/**
	 * Denominator for every item's share: a span is value / maxProgress * 360 degrees. The
	 * division is in float, so 0 here gives an infinite or NaN angle rather than an exception.
	 */
	private int maxProgress = 100;

	private int progress;

	// 半径
	private int radius;

	private int centerX;// =控件宽/2
	private int centerY;// =控件高/2
	private Paint textPaint;

	private Paint progressPaint;

	/**
	 * Label origin for the item being drawn; rewritten on each pass of the loop in drawItems.
	 */
	private float posX;

	private float posY;

	private Paint paint;
	

	public CircleStatView(Context context) {
		super(context);
		init();
	}
	
	public CircleStatView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CircleStatView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public List<CircleStatItem> getChartItemsList() {
		return chartItemsList;
	}

	public void setChartItemsList(List<CircleStatItem> chartItemsList) {
		this.chartItemsList = chartItemsList;
		invalidate();
	}

    private void init() {
    	paint = new Paint();
		paint.setStrokeWidth( PixelTransFormUtil.dip2px(getContext(), 2));//实线的宽度
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true); //消除锯齿
		paint.setColor(Color.parseColor("#00B2E0"));
		
		textPaint = new Paint();
		textPaint.setTextSize(PixelTransFormUtil.dip2px(getContext(), 12));
		textPaint.setTypeface(Typeface.DEFAULT);
		textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		
		progressPaint = new Paint();
		progressPaint.setAntiAlias(true);
		progressPaint.setStrokeWidth(PixelTransFormUtil.dip2px(getContext(), 14));
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setStrokeCap(Paint.Cap.ROUND);
		
    }
    
    @Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// 中心点X坐标
		centerX = this.getMeasuredWidth() / 2;
		// 中心点Y坐标
		centerY = this.getMeasuredHeight() / 2;
		System.out.println("---x----" + centerX + "------y-------" + centerY);
		// 半径
		radius = PixelTransFormUtil.dip2px(getContext(), 70);
	}



	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The circle is drawn 10dp inside the arc radius, so its 2dp stroke stays about 2dp clear
		// of the 14dp arc stroke, which reaches 7dp inward.
		if (chartItemsList != null) {
			// 画圆
			canvas.drawCircle(centerX, centerY, radius-PixelTransFormUtil.dip2px(getContext(), 10), paint);
			// A square of side 2 * radius around the centre; the arc strokes are centred on the
			// circle it bounds.
			RectF rectF = new RectF(centerX - radius, centerY - radius, centerX
					+ radius, centerY + radius);// 用于定义的圆弧的形状和大小的界限
			// 画占比例项
			drawItems(canvas, rectF);
		}
	}
	
	private void drawItems(Canvas canvas, RectF mainRectangle) {
		// Angles follow Canvas.drawArc, in degrees clockwise from the positive x axis. Example:
		// with maxProgress 100, an item of value 25 has a 90-degree span, its label point is at
		// 258 + 45 = 303, its arc is drawn from 271 over 77 degrees, and the next item starts at
		// 348.
		float startAngle = 258;
		for (int i = 0; i < chartItemsList.size(); i++) {
			CircleStatItem currentItem = chartItemsList.get(i);
			int color = currentItem.color;
			int value = currentItem.value;
			String text = currentItem.text;

			float currentAngle = getPercent(value, maxProgress) * 360;
			XChartCalc calc = new XChartCalc();
			// Asks XChartCalc for the point at the centre, radius and mid-span angle; it is read
			// back through getPosX and getPosY to place the label.
			calc.CalcArcEndPointXY(centerX, centerY, radius, (currentAngle/2+startAngle));
			
			textPaint.setColor(color);
			float textWidth = textPaint.measureText(text);

			// Places the label by the quadrant of that point, with y growing downward. On the left
			// half the text is shifted left by its own width plus a margin, so it ends near the
			// point; on the right half it starts after the point. Points above the centre raise
			// the baseline, and the others lower it.
			if (calc.getPosX() <= centerX){
				if (calc.getPosY() < centerY){
					posX = (float) (calc.getPosX()-textWidth-PixelTransFormUtil.dip2px(getContext(), 8));
					posY = (float) (calc.getPosY()-PixelTransFormUtil.dip2px(getContext(), 10));
				}else {
					posY = (float) (calc.getPosY()+PixelTransFormUtil.dip2px(getContext(), 18));
					posX = (float) (calc.getPosX()-textWidth-PixelTransFormUtil.dip2px(getContext(), 5));
				}
			}else {
				if (calc.getPosY() < centerY){
					posX = (float) (calc.getPosX()+PixelTransFormUtil.dip2px(getContext(), 6));
					posY = (float) (calc.getPosY()-PixelTransFormUtil.dip2px(getContext(), 5));
				}else {
					posX = (float) (calc.getPosX()+PixelTransFormUtil.dip2px(getContext(), 15));
					posY = (float) (calc.getPosY()+PixelTransFormUtil.dip2px(getContext(), 10));
				}
			}
			
			canvas.drawText(text, posX, posY, textPaint);
			
			progressPaint.setColor(color);
			// Each arc starts 13 degrees into its span and is shortened by 13, leaving a gap
			// before it; spans under 13 degrees get a zero sweep.
			canvas.drawArc(mainRectangle, startAngle+13, Math.max(currentAngle-13, 0), false, progressPaint);
			// Advances by the full span, not the drawn sweep, so the gaps do not shift later
			// items.
			startAngle += currentAngle;
		}
	}

	private float getPercent(int value, int maxValue) {
		return (float) value / maxValue;
	}
	
	public int getProgress(){
		return progress;
	}
	
	/**
	 * Uses postInvalidate, which may be called from a non-UI thread.
	 */
	public void setProgress(int progress){
		this.progress = progress;
		postInvalidate();
	}
	
	public int getMaxProgress() {
		return maxProgress;
	}

	/**
	 * Changing the denominator rescales every item's sweep on the next draw.
	 */
	public void setMaxProgress(int maxProgress) {
		this.maxProgress = maxProgress;
		invalidate();
	}
}
