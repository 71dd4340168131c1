/*
 * A ListView that lets PullToRefreshLayout start a pull down only when the first row's top is
 * inside the list. It allows a pull up only when the last row's bottom is inside the list, and an
 * empty list allows both.
 */
package com.mibenia.ko.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 可在PullToRefreshLayout中下拉刷新、上拉加载的ListView
 */
public class PullableListView extends ListView implements Pullable {

	public PullableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 列表为空或第一项在顶部时可下拉 */
	@Override
	public boolean canPullDown() {
		return getChildCount() == 0
				|| getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= 0;
	}

	/** 列表为空或最后一项完全显示时可上拉 */
	@Override
	public boolean canPullUp() {
		return getChildCount() == 0 || getLastVisiblePosition() == getCount() - 1
				&& getChildAt(getChildCount() - 1).getBottom() <= getMeasuredHeight();
	}
}
