/*
 * Fills a LinearLayout with one child per adapter item and forwards clicks on them. setAdapter
 * registers changedIF with the adapter and binds at once. When the adapter later calls changed(),
 * every child is removed and bindView builds them again from the adapter's current count, views
 * and items.
 */
package com.mibenia.ko.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 实现LinearLayout中View的动态内容填充
 * 
 */
public class MyLinearLayoutForListView extends LinearLayout {

	private LinearLayoutBaseAdapter adapter;
	private OnItemClickListener onItemClickListener;
	/**
	 * Handed to the adapter in setAdapter; removing the children first keeps a rebuild from adding
	 * a second set.
	 */
	public MNotifyDataSetChangedIF changedIF = new MNotifyDataSetChangedIF() {

		@Override
		public void changed() {

			MyLinearLayoutForListView.this.removeAllViews();
			bindView();

		}
	};

	public MyLinearLayoutForListView(Context context) {
		super(context);
	}

	public MyLinearLayoutForListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(LinearLayoutBaseAdapter adapter) {
		this.adapter = adapter;
		adapter.setNotifyDataSetChangedIF(changedIF);
		bindView();
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	private void bindView() {
		if (adapter == null) {
			return;
		}

		for (int i = 0; i < adapter.getCount(); i++) {

			// The view, item and position are captured per child when bound, so a click reports
			// the item as it was at the last rebuild.
			final View v = adapter.getView(i);
			final int tmp = i;
			final Object obj = adapter.getItem(i);
			v.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The listener is read at click time, so it may be set before or after the
					// adapter.
					if (MyLinearLayoutForListView.this.onItemClickListener != null) {

						MyLinearLayoutForListView.this.onItemClickListener
								.onItemClicked(v, obj, tmp);
					}
				}
			});
			this.addView(v);
		}
	}

	public interface OnItemClickListener {

		void onItemClicked(View view, Object obj, int position);

	}

	public interface MNotifyDataSetChangedIF {
		void changed();
	}

}
