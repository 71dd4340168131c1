/*
 * Stand-in for the SwipeMenuListView library's com.xiaoyao.swipemenulistview.SwipeMenu: the items of a row's menu.
 */
package com.xiaoyao.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

public class SwipeMenu {
	final List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

	public void addMenuItem(SwipeMenuItem item) {
		items.add(item);
	}
}
