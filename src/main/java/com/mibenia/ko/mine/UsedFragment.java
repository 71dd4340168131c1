/*
 * Shows a list of used gifts. The fragment inflates its layout and attaches an adapter that always
 * reports two rows. Each row is a freshly inflated gift item with its title, time and count text
 * greyed out, and no data is bound to it.
 */
package com.mibenia.ko.mine;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mibenia.ko.R;

public class UsedFragment extends Fragment {

	private ListView list;
	private MyGiftAdapter adapter;
	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = LayoutInflater.from(getActivity()).inflate(
				R.layout.used_fragment, container, false);
		list = (ListView) view.findViewById(R.id.used_fragment_list);
		adapter = new MyGiftAdapter();
		list.setAdapter(adapter);
		return view;
	}

	class MyGiftAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// The row count is fixed at two; getItem returns null and getItemId returns 0 for
			// every position.
			return 2;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is ignored, so each call inflates a new row instead of recycling one.
			View view = LayoutInflater.from(getActivity()).inflate(
					R.layout.mygift_list_item, parent, false);
			ImageView iv_icon = (ImageView) view
					.findViewById(R.id.mygift_list_item_iv_icon);
			TextView tv_title = (TextView) view
					.findViewById(R.id.mygift_list_item_tv_title);
			TextView tv_time = (TextView) view
					.findViewById(R.id.mygift_list_item_tv_time);
			TextView tv_num = (TextView) view
					.findViewById(R.id.mygift_list_item_tv_num);
			// The icon is looked up but left unchanged; only the three text views are recoloured,
			// all to the same grey.
			tv_title.setTextColor(Color.parseColor("#B2B2B2"));
			tv_time.setTextColor(Color.parseColor("#B2B2B2"));
			tv_num.setTextColor(Color.parseColor("#B2B2B2"));
			return view;
		}
	}
}
