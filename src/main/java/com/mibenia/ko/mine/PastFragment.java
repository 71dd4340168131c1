/*
 * Shows expired gift cards using the same item layout as the unused-card list, greyed out. Its
 * inner adapter reports a single row and inflates a fresh row view on each call. It crops the icon
 * to fill its bounds and paints the title, time and count texts in one fixed grey. No card data is
 * bound.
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
import com.mibenia.ko.util.CircularBeadImg;

/**
 * 我的礼品卡-过期卡
 */
public class PastFragment extends Fragment {
	private View view;
	private ListView list;
	private MyGiftAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inf, ViewGroup parent, Bundle arg2) {
		view = LayoutInflater.from(getActivity()).inflate(
				R.layout.past_fragment, parent, false);
		list = (ListView) view.findViewById(R.id.past_fragment_list);
		adapter = new MyGiftAdapter();
		list.setAdapter(adapter);
		return view;
	}

	class MyGiftAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Exactly one row is shown, whatever data exists.
			return 1;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup parent) {
			View view = LayoutInflater.from(getActivity()).inflate(
					R.layout.mygift_list_item, parent, false);
			// The cast succeeds only if the item layout declares this view as CircularBeadImg; the
			// unused-card list casts the same id to ImageView.
			CircularBeadImg iconImageView = (CircularBeadImg) view
					.findViewById(R.id.mygift_list_item_iv_icon);
			iconImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			TextView titleTextView = (TextView) view
					.findViewById(R.id.mygift_list_item_tv_title);
			TextView tv_time = (TextView) view
					.findViewById(R.id.mygift_list_item_tv_time);
			TextView numTextView = (TextView) view
					.findViewById(R.id.mygift_list_item_tv_num);
			// Painting all three texts in one colour is what sets these rows apart from
			// unused-card rows, whose text colours come from the layout.
			titleTextView.setTextColor(Color.parseColor("#B2B2B2"));
			tv_time.setTextColor(Color.parseColor("#B2B2B2"));
			numTextView.setTextColor(Color.parseColor("#B2B2B2"));
			return view;
		}

	}
}
