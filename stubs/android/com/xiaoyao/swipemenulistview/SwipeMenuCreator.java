/*
 * Stand-in for the SwipeMenuListView library's com.xiaoyao.swipemenulistview.SwipeMenuCreator: builds the menu
 * of a row.
 */
package com.xiaoyao.swipemenulistview;

public interface SwipeMenuCreator {
	void create(SwipeMenu menu);
}
