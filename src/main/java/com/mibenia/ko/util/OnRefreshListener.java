/*
 * Callbacks for a pull-down refresh and for loading more content.
 */
package com.mibenia.ko.util;

public interface OnRefreshListener {
	public void onDownPullRefresh();
	public void onLoadingMore();
}
