/*
 * Shows a list of gift cards in a fragment, fed by an inner adapter that binds no data. The
 * adapter always reports eight rows and inflates each row from the shared gift-card item layout,
 * so every row shows that layout's own content. Tapping a row's time text toasts the row's
 * position.
 */
package com.mibenia.ko.mine;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mibenia.ko.R;

/**
 * 我的礼品卡-未使用的卡
 */
public class NotUsedFragment extends Fragment{
	private View view;
	private ListView list;
	private MyGiftAdapter adapter;
	
	@Override
	public View onCreateView(LayoutInflater inf, ViewGroup parent, Bundle arg2) {
		view = LayoutInflater.from(getActivity()).inflate(R.layout.notused_fragment, parent, false);
		list = (ListView) view.findViewById(R.id.notused_fragment_list);
		adapter = new MyGiftAdapter();
		list.setAdapter(adapter);
		return view;
	}
	
	class MyGiftAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return 8;
		}
		@Override
		public Object getItem(int arg0) {
			// getItem and getItemId return null and 0 for every position, so list callbacks that
			// rely on them get no row identity.
			return null;
		}
		@Override
		public long getItemId(int arg0) {
			return 0;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new view is inflated on every call and convertView is ignored, so rows scrolled
			// off screen are never reused.
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.mygift_list_item, parent, false);
			ImageView iconImageView = (ImageView) view.findViewById(R.id.mygift_list_item_iv_icon);
			TextView titleTextView = (TextView) view.findViewById(R.id.mygift_list_item_tv_title);
			TextView tv_time = (TextView) view.findViewById(R.id.mygift_list_item_tv_time);
			TextView numTextView = (TextView) view.findViewById(R.id.mygift_list_item_tv_num);
			
			// position is final so the listener keeps the row index; tapping the third row toasts
			// "2".
			tv_time.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Toast.makeText(getActivity(), String.valueOf(position), Toast.LENGTH_SHORT).show();
				}
			});
			return view;
		}
		
	}
}
