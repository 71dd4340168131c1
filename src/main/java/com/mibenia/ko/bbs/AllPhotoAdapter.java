/*
 * Grid adapter over a list of album images. Each cell loads its file with Glide, center-cropped,
 * and shows a tick when selectedDataList contains that item. Taps on a cell's toggle go to one
 * OnItemClickListener, which is left to update selectedDataList and the tick view. The adapter
 * keeps the caller's two list references as given and only reads them.
 */
package com.mibenia.ko.bbs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.bumptech.glide.Glide;
import com.king.photo.util.ImageItem;
import com.mibenia.ko.R;

import java.io.File;
import java.util.ArrayList;

/**
 * 相册图片九宫格,已选的图片打勾
 */
public class AllPhotoAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<ImageItem> dataList;
	private ArrayList<ImageItem> selectedDataList;
	private OnItemClickListener listener;

	public AllPhotoAdapter(Context context, ArrayList<ImageItem> dataList, ArrayList<ImageItem> selectedDataList) {
		this.context = context;
		this.dataList = dataList;
		this.selectedDataList = selectedDataList;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Each row view is inflated once and then reused. The holder caches the three child views
		// on the view's tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.allphoto_grid_item, parent, false);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.image_view);
			holder.toggleButton = (ToggleButton) convertView.findViewById(R.id.toggle_button);
			holder.chooseImg = (ImageView) convertView.findViewById(R.id.allphoto_grid_item_iv_select);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Glide.with(context).load(new File(dataList.get(position).getImagePath())).centerCrop().into(holder.imageView);
		// contains relies on ImageItem's equality, so an item counts as selected by whatever
		// equals that class defines.
		boolean selected = selectedDataList.contains(dataList.get(position));
		// Check state and tick are set on every bind, because a recycled view may still show the
		// previous item's state.
		holder.toggleButton.setChecked(selected);
		holder.chooseImg.setVisibility(selected ? View.VISIBLE : View.GONE);
		// A new listener is attached on each bind, capturing this position and holder. isChecked
		// is read after the toggle has already flipped itself on the click.
		holder.toggleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onItemClick(holder.toggleButton, position, holder.toggleButton.isChecked(), holder.chooseImg);
				}
			}
		});
		return convertView;
	}

	private class ViewHolder {
		ImageView imageView;
		ToggleButton toggleButton;
		ImageView chooseImg;
	}

	/**
	 * Optional. With no listener set, a tap only flips the toggle visually.
	 */
	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	public interface OnItemClickListener {
		void onItemClick(ToggleButton toggleButton, int position, boolean isChecked, ImageView chooseImg);
	}
}
