/*
 * Displays the contract images held in the static list FkStepActivity.htImageList as a grid, and
 * shows a no-data image when that list is empty. Tapping a cell opens PactPagerActivity with the
 * cell's position as the "index" extra, and that screen browses the same list page by page. The
 * grid reads the shared list directly, so it shows whatever the other screen has stored there.
 */
package com.mibenia.ko.find;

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

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.mibenia.ko.R;
import com.mibenia.ko.util.ActivityManage;
import com.mibenia.ko.util.JumpActivityUtil;
import com.mibenia.ko.util.SystemBarUtil;
import com.umeng.analytics.MobclickAgent;

public class PactImageActivity extends Activity {

	private ImageView backImageView;
	private GridView pactGridView;

	private PactGridAdapter adapter;
	private ImageView noDataImageView;
	private Context context = this;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pact_image_activity);
		SystemBarUtil.SetStatusColor(PactImageActivity.this, R.color.app_ui_title_bg_color_384965);
		ActivityManage.getInstance().addActivity(PactImageActivity.this);
		initView();
		initEvent();


	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(context);
		// Checked on each resume so the empty-state image follows the current size of the shared
		// list.
		if(FkStepActivity.htImageList.size()==0){
			noDataImageView.setVisibility(View.VISIBLE);
		}else{
			noDataImageView.setVisibility(View.GONE);
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(context);
	}

	private void initEvent() {
		
		//返回按钮
		backImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		pactGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(context,PactPagerActivity.class);

				// The position equals the list index of the tapped image, which the pager uses as
				// its starting page.
				intent.putExtra("index",position);
				JumpActivityUtil.JumpActivity(PactImageActivity.this,intent);
			}
		});
	}

	
	private void initView() {
		noDataImageView = (ImageView) findViewById(R.id.pact_image_activity_no_data_image);
		backImageView = (ImageView) findViewById(R.id.pact_image_activity_iv_back);
		pactGridView = (GridView) findViewById(R.id.pact_image_activity_image_grid);
		adapter = new PactGridAdapter();
		pactGridView.setAdapter(adapter);
	}

	/**
	 * Adapter backed directly by the shared image list; getItem and getItemId return fixed values,
	 * so only positions identify items.
	 */
	private class PactGridAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// A null list counts as zero cells.
			return FkStepActivity.htImageList==null?0:FkStepActivity.htImageList.size();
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A fresh cell is inflated on every call; convertView is not reused.
			convertView = LayoutInflater.from(context).inflate(R.layout.pact_image_activity_grid_adapter, parent, false);
			ImageView imageView = (ImageView) convertView.findViewById(R.id.pact_image_activity_grid_iamge);
			// Glide loads the entry at this position, fits it to the cell, shows a placeholder
			// until loading ends, and caches both source and transformed images on disk.
			Glide.with(context).load(FkStepActivity.htImageList.get(position)).fitCenter().placeholder(R.drawable.unimg).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);

			return convertView;
		}
	}
}
