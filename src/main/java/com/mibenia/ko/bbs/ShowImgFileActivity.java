/*
 * Lists photo albums in a grid, reading the buckets from the static AllPhotoActivity.contentList,
 * which must be filled before this screen is shown. Each cell shows the album's first image, its
 * count and its name. Tapping a cell copies that album's images into the static
 * AllPhotoActivity.one_list, then opens AllPhotoActivity with the extras "data"="folder" and the
 * album name. The activity registers itself in PublicWay.activityList as well as in
 * ActivityManage.
 */
package com.mibenia.ko.bbs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.king.photo.util.ImageBucket;
import com.king.photo.util.ImageItem;
import com.king.photo.util.PublicWay;
import com.mibenia.ko.R;
import com.mibenia.ko.util.ActivityManage;
import com.mibenia.ko.util.SystemBarUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

/**
 * 相册文件夹列表
 */
public class ShowImgFileActivity extends Activity {
	private Context context = this;
	private GridView gridView;
	private LinearLayout linear_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photofile_activity);
		SystemBarUtil.SetStatusColor(this, R.color.app_ui_title_bg_color_384965);
		PublicWay.activityList.add(this);
		ActivityManage.getInstance().addActivity(this);
		initView();
	}

	private void initView() {
		linear_back = (LinearLayout) findViewById(R.id.photofile_activity_linear_xc);
		gridView = (GridView) findViewById(R.id.fileGridView);
		gridView.setAdapter(new FolderAdapter());
		// 打开文件夹,在AllPhotoActivity里选图
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The grid position indexes contentList directly, matching the order FolderAdapter
				// uses.
				ImageBucket bucket = AllPhotoActivity.contentList.get(position);
				// new ArrayList copies the list, so later changes to one_list do not alter the
				// bucket's own imageList.
				AllPhotoActivity.one_list = new ArrayList<ImageItem>(bucket.imageList);
				Intent intent = new Intent(context, AllPhotoActivity.class);
				intent.putExtra("data", "folder");
				intent.putExtra("folderName", bucket.bucketName);
				startActivity(intent);
			}
		});
		linear_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Holds no data of its own. Count, items and cells all read AllPhotoActivity.contentList at
	 * call time, so the grid shows that list's contents as of each redraw.
	 */
	private class FolderAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return AllPhotoActivity.contentList.size();
		}

		@Override
		public Object getItem(int position) {
			return AllPhotoActivity.contentList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuse skips only inflation. The child views are looked up again on every call.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.imgfile_grid_item, parent, false);
			}
			ImageView iv_image = (ImageView) convertView.findViewById(R.id.file_image);
			TextView tv_num = (TextView) convertView.findViewById(R.id.filenum);
			TextView tv_name = (TextView) convertView.findViewById(R.id.name);
			// Each bucket needs at least one image, because the cover reads index 0 of imageList.
			ImageBucket bucket = AllPhotoActivity.contentList.get(position);
			// 封面取第一张
			Glide.with(context).load(new File(bucket.imageList.get(0).getImagePath())).centerCrop().into(iv_image);
			// The label is the bucket's own count field, turned into text by concatenation, not
			// imageList.size().
			tv_num.setText(bucket.count + "");
			tv_name.setText(bucket.bucketName);
			return convertView;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(context);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(context);
	}
}
