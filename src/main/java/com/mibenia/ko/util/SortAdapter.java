/*
 * Binds SortModel items to rows that show a group header, a logo loaded through Glide and a name,
 * reusing inflated rows through a ViewHolder stored in the view tag. A row shows a header when its
 * sort letters differ from the previous row's, so the list must be sorted (as PinyinComparator
 * does) for each letter to head one group.
 */
package com.mibenia.ko.util;

import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mibenia.ko.R;

/**
 * 按首字母分组的平台列表适配器，每组第一行显示字母标题
 */
public class SortAdapter extends BaseAdapter {
	private Context context;
	private List<SortModel> list;

	public SortAdapter(Context context, List<SortModel> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * 更新列表数据
	 */
	public void updateListView(List<SortModel> list) {
		// Keeps the caller's list by reference, not as a copy, and notifyDataSetChanged makes the
		// list rebind its rows.
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.search_activity_search_data_list_adapter,
					parent, false);
			holder = new ViewHolder();
			holder.catalogTextView = (TextView) convertView.findViewById(R.id.search_activity_result_list_catalog);
			holder.logoImageView = (ImageView) convertView.findViewById(R.id.search_activity_result_list_logo);
			holder.nameTextView = (TextView) convertView.findViewById(R.id.search_activity_result_list_p2pname);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SortModel model = list.get(position);
		// 每组字母的第一行显示标题
		if (position == 0 || !model.getSortLetters().equals(list.get(position - 1).getSortLetters())) {
			holder.catalogTextView.setVisibility(View.VISIBLE);
			holder.catalogTextView.setText(model.getSortLetters());
		} else {
			holder.catalogTextView.setVisibility(View.GONE);
		}
		// The placeholder shows while the logo loads.
		Glide.with(context).load(model.getLogoUrl()).fitCenter().placeholder(R.drawable.unimg)
				.into(holder.logoImageView);
		holder.nameTextView.setText(model.getName());
		return convertView;
	}

	/**
	 * 首字母为 section 的第一行位置，没有则返回 -1
	 */
	public int getPositionForSection(int section) {
		for (int i = 0; i < list.size(); i++) {
			// Compares the first character of the uppercased letters as a char code, so section
			// 'B' matches "b" or "B". The scan returns the first match, which is the start of the
			// group in a sorted list.
			if (list.get(i).getSortLetters().toUpperCase().charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}

	private static class ViewHolder {
		TextView catalogTextView;
		ImageView logoImageView;
		TextView nameTextView;
	}
}
