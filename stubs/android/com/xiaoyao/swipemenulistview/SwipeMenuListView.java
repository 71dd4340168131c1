/*
 * Stand-in for the SwipeMenuListView library's com.xiaoyao.swipemenulistview.SwipeMenuListView: a ListView whose
 * rows show, beside the adapter's own view, the buttons of the menu the creator builds (always shown; there is no
 * swipe). A tap on a button calls onMenuItemClick(position, menu, index).
 */
package com.xiaoyao.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class SwipeMenuListView extends ListView {
	private SwipeMenuCreator menuCreator;
	private OnMenuItemClickListener onMenuItemClickListener;

	public interface OnMenuItemClickListener {
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		this.menuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
		this.onMenuItemClickListener = onMenuItemClickListener;
	}

	/**
	 * Unlike the library's wrapper adapter, which also forwards the view types, enabled state and
	 * stable ids, this one forwards only the count, items, ids and observers.
	 */
	@Override
	public void setAdapter(final ListAdapter adapter) {
		super.setAdapter(adapter == null ? null : new BaseAdapter() {
			@Override
			public int getCount() {
				return adapter.getCount();
			}

			@Override
			public Object getItem(int position) {
				return adapter.getItem(position);
			}

			@Override
			public long getItemId(int position) {
				return adapter.getItemId(position);
			}

			@Override
			public void registerDataSetObserver(DataSetObserver observer) {
				adapter.registerDataSetObserver(observer);
			}

			@Override
			public void unregisterDataSetObserver(DataSetObserver observer) {
				adapter.unregisterDataSetObserver(observer);
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				LinearLayout row = (LinearLayout) convertView;
				if (row == null) {
					row = newRow();
				}
				row.setTag(position);
				FrameLayout holder = (FrameLayout) row.getChildAt(0);
				View old = holder.getChildCount() > 0 ? holder.getChildAt(0) : null;
				View content = adapter.getView(position, old, holder);
				if (content != old) {
					holder.removeAllViews();
					holder.addView(content);
				}
				return row;
			}
		});
	}

	/** a row: a holder for the adapter's view (put in by getView) and the menu's buttons */
	private LinearLayout newRow() {
		final LinearLayout row = new LinearLayout(getContext());
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		row.addView(new FrameLayout(getContext()), new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		final SwipeMenu menu = new SwipeMenu();
		if (menuCreator != null) {
			menuCreator.create(menu);
		}
		for (int i = 0; i < menu.items.size(); i++) {
			SwipeMenuItem item = menu.items.get(i);
			TextView button = new TextView(getContext());
			button.setGravity(Gravity.CENTER);
			button.setText(item.title);
			button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.titleSize);
			button.setTextColor(item.titleColor);
			button.setBackgroundDrawable(item.background);
			final int index = i;
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onMenuItemClickListener != null) {
						// The listener's result is ignored here; in the library, a false result
						// closes the swiped menu.
						onMenuItemClickListener.onMenuItemClick((Integer) row.getTag(), menu, index);
					}
				}
			});
			row.addView(button, new LinearLayout.LayoutParams(item.width, LayoutParams.MATCH_PARENT));
		}
		return row;
	}
}
