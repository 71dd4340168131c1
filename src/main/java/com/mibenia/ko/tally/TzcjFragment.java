/*
 * A screen with a pull-to-refresh layout and no data source behind it. Both refresh and load-more
 * are ended as soon as they start, so the gestures just bounce back. initView must run before
 * initEvent, because the listener is attached to the layout that initView finds.
 */
package com.mibenia.ko.tally;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mibenia.ko.R;
import com.mibenia.ko.util.PullToRefreshLayout;

public class TzcjFragment extends Fragment {
	private View tzcjView;

	private PullToRefreshLayout ptrl;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		tzcjView = inflater.inflate(R.layout.tzcj_fragment, container,false);
		initView();
		initEvent();
		return tzcjView;
	}

	private void initEvent() {
		ptrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// Nothing is reloaded here; the refresh is ended straight away.
				pullToRefreshLayout.refreshFinish(0);
			}
			
			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				pullToRefreshLayout.loadmoreFinish(0);
			}
		});
	}

	private void initView() {
		ptrl = (PullToRefreshLayout) tzcjView.findViewById(R.id.tzcj_fragment_refresh_view);
	}

}
