/*
 * Implements a picker as a ListView whose adapter pads the labels with HALF blank rows at each
 * end, or, in cycle mode, reports Integer.MAX_VALUE rows that repeat the labels. When scrolling
 * stops, the scroll listener finds the row nearest the middle, reports it if it changed, and
 * smooth-scrolls so rows line up with the lines drawn in dispatchDraw. current holds the selected
 * label index and survives setLabels and setCycleEnable through refresh; onMeasure trims the
 * height to whole rows and stores the row height the adapter applies.
 */
package com.mibenia.ko.util;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mibenia.ko.R;

/**
 * 滚轮选择控件：竖直滚动的文字列表，停下后中间一行为选中项，可循环滚动。
 * 高度由布局给出，平分为 WHEEL_SIZE 行。
 */
public class CycleWheelView extends ListView {
	private static final int WHEEL_SIZE = 5;
	private static final int HALF = WHEEL_SIZE / 2;

	private List<String> labels = new ArrayList<String>();
	private boolean cycleEnable;
	private int itemHeight;
	/**
	 * -1 until a selection exists; refresh clamps it into range, turning -1 into 0.
	 */
	private int current = -1;
	private WheelItemSelectedListener listener;
	private final Handler handler = new Handler();
	private final Paint linePaint = new Paint();
	private final WheelAdapter adapter = new WheelAdapter();

	public interface WheelItemSelectedListener {
		void onItemSelected(int position, String label);
	}

	public CycleWheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		linePaint.setColor(Color.parseColor("#cccccc"));
		setDivider(null);
		setSelector(new ColorDrawable(Color.TRANSPARENT));
		setVerticalScrollBarEnabled(false);
		setOverScrollMode(OVER_SCROLL_NEVER);
		setAdapter(adapter);
		setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				View top = getChildAt(0);
				// Only a finished scroll over non-empty labels is handled; top is the first
				// visible row.
				if (scrollState != SCROLL_STATE_IDLE || top == null || labels.isEmpty()) {
					return;
				}
				int index = middleIndex();
				if (index != current) {
					report(index);
				}
				// 对齐到整行
				int distance = top.getBottom() < itemHeight / 2 ? top.getBottom() : top.getTop();
				if (distance != 0) {
					smoothScrollBy(distance, 100);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	public void setLabels(List<String> labels) {
		this.labels = labels;
		refresh();
	}

	public void setCycleEnable(boolean cycleEnable) {
		this.cycleEnable = cycleEnable;
		refresh();
	}

	public void setOnWheelItemSelectedListener(WheelItemSelectedListener listener) {
		this.listener = listener;
	}

	/**
	 * 把第 position 个标签滚到中间，并（稍后）通知监听器
	 */
	@Override
	public void setSelection(int position) {
		if (labels.isEmpty()) {
			return;
		}
		// The position is clamped into range, e.g. 9 with five labels becomes 4.
		current = Math.max(0, Math.min(position, labels.size() - 1));
		super.setSelection(topPosition(current));
		// The report is posted to run after this call returns, and the bounds check covers labels
		// being replaced in between.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (current >= 0 && current < labels.size()) {
					report(current);
				}
			}
		});
	}

	/** 数据或循环方式改变后，保持当前选中的序号 */
	private void refresh() {
		adapter.notifyDataSetChanged();
		if (!labels.isEmpty()) {
			current = Math.max(0, Math.min(current, labels.size() - 1));
			// super.setSelection jumps without reporting, unlike this class's own setSelection.
			super.setSelection(topPosition(current));
		}
	}

	private void report(int index) {
		current = index;
		if (listener != null) {
			listener.onItemSelected(index, labels.get(index));
		}
	}

	/** 使第 index 个标签处于中间时，最上面一行在列表中的位置 */
	private int topPosition(int index) {
		if (!cycleEnable) {
			return index;
		}
		int size = labels.size();
		// Starts near the middle of the huge cycle range at a multiple of the label count: with 7
		// labels and index 3 this gives 1073741823 + 3 = 1073741826, and 1073741826 % 7 = 3.
		return Integer.MAX_VALUE / 2 / size * size + index;
	}

	/** 当前最接近中间的标签序号 */
	private int middleIndex() {
		int first = getFirstVisiblePosition();
		// A top row mostly scrolled away counts as gone, matching the alignment rule in the scroll
		// listener.
		if (getChildAt(0).getBottom() < itemHeight / 2) {
			first++;
		}
		if (cycleEnable) {
			// The top row's position equals the middle label's index because the adapter shifts
			// labels by HALF.
			return first % labels.size();
		}
		return Math.min(first, labels.size() - 1);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Integer division drops the remainder, e.g. a measured 503 px gives 100 px rows and a 500
		// px wheel.
		int height = getMeasuredHeight() / WHEEL_SIZE;
		setMeasuredDimension(getMeasuredWidth(), height * WHEEL_SIZE);
		if (height != itemHeight) {
			itemHeight = height;
			// Rows already bound used the old height, so the adapter is told to redraw them.
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// The lines frame the middle row, HALF rows from the top: with 100 px rows they sit at 200
		// and 300.
		int top = itemHeight * HALF;
		canvas.drawLine(0, top, getWidth(), top, linePaint);
		canvas.drawLine(0, top + itemHeight, getWidth(), top + itemHeight, linePaint);
	}

	private class WheelAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			if (labels.isEmpty()) {
				return 0;
			}
			// Without cycling, HALF blank rows on each side let the first and last labels reach
			// the middle; five labels give nine rows.
			return cycleEnable ? Integer.MAX_VALUE : labels.size() + HALF * 2;
		}

		@Override
		public Object getItem(int position) {
			int index = position - HALF;
			if (cycleEnable) {
				// The double modulo keeps the index non-negative: position 0 with five labels
				// gives index -2 and label 3.
				return labels.get((index % labels.size() + labels.size()) % labels.size());
			}
			return index >= 0 && index < labels.size() ? labels.get(index) : "";
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_cyclewheel, parent, false);
			}
			if (itemHeight > 0) {
				// Row height is forced on each bind once onMeasure has computed it; before that
				// the layout's own height applies.
				convertView.getLayoutParams().height = itemHeight;
			}
			TextView label = (TextView) convertView.findViewById(R.id.tv_label_item_wheel);
			label.setText((String) getItem(position));
			return convertView;
		}
	}
}
