/*
 * Shows a grid of device photos for multiple selection. The "data" intent extra picks which images
 * appear: every image from all the buckets that AlbumHelper returns, or the single-folder images
 * held in the static one_list. Picks go into the shared static list Bimp.tempSelectBitmap, which
 * is capped at PostActivity.num, and the confirm label shows its size. The activity adds itself to
 * PublicWay.activityList, so confirming in the folder view can finish every activity in that list
 * at once.
 */
package com.mibenia.ko.bbs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.king.photo.util.AlbumHelper;
import com.king.photo.util.Bimp;
import com.king.photo.util.ImageBucket;
import com.king.photo.util.ImageItem;
import com.king.photo.util.PublicWay;
import com.mibenia.ko.R;
import com.mibenia.ko.util.ActivityManage;
import com.mibenia.ko.util.SystemBarUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class AllPhotoActivity extends Activity {

	Context context = this;
	private AllPhotoAdapter adapter;
	private ArrayList<ImageItem> all_list;
	private AlbumHelper helper;
	/**
	 * Replaced on every init with AlbumHelper's bucket list; being static, it outlives this
	 * instance.
	 */
	public static List<ImageBucket> contentList;
	private GridView gridView;
	/**
	 * This class only reads this list, so it must be filled before the folder view is launched.
	 */
	public static ArrayList<ImageItem> one_list = new ArrayList<ImageItem>();
	private TextView tv_sure, tv_cancel, tv_title;
	private String data;
	private LinearLayout linear_all;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.allphtot_actiivty);
		SystemBarUtil.SetStatusColor(AllPhotoActivity.this,R.color.app_ui_title_bg_color_384965);
		PublicWay.activityList.add(this);
		ActivityManage.getInstance().addActivity(this);
		init();
	}

	private void init() {
		helper = AlbumHelper.getHelper();
		helper.init(getApplicationContext());
		// The loop flattens each bucket's imageList in order, so a grid position maps directly to
		// an index; e.g. buckets of 3 and 2 images give positions 0–4, and position 3 is the
		// second bucket's first image.
		contentList = helper.getImagesBucketList(false);
		all_list = new ArrayList<ImageItem>();
		for (int i = 0; i < contentList.size(); i++) {
			all_list.addAll(contentList.get(i).imageList);
		}
		
		linear_all=(LinearLayout)findViewById(R.id.all_activity_linear_xc);
		tv_sure = (TextView) findViewById(R.id.all_activity_tv_sure);
		tv_cancel = (TextView) findViewById(R.id.cancel);
		tv_title = (TextView) findViewById(R.id.title);
		gridView = (GridView) findViewById(R.id.myGrid);
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Because the selection list is static, clearing it also discards picks made on
				// earlier screens.
				Bimp.tempSelectBitmap.clear();
				finish();
			}
		});

		// "all" selects the combined view; any other value selects the single-folder view, which
		// also needs a "folderName" extra.
		data = getIntent().getStringExtra("data");
		if (data.equals("all")) {
			adapter = new AllPhotoAdapter(this, all_list,
					Bimp.tempSelectBitmap);
			gridView.setAdapter(adapter);
			linear_all.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent intent=new Intent();
					intent.setClass(context,ShowImgFileActivity.class);
					startActivity(intent);
				}
			});
			
			tv_sure.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					finish();
				}
			});
		} else {
			String folderName = getIntent().getStringExtra("folderName");
			// Names longer than 8 characters keep their first 9 characters plus "..."; e.g.
			// "Screenshots" (11 chars) becomes "Screensho...".
			if (folderName.length() > 8) {
				folderName = folderName.substring(0, 9) + "...";
			}
			tv_title.setText(folderName);
			adapter = new AllPhotoAdapter(this, one_list,
					Bimp.tempSelectBitmap);
			gridView.setAdapter(adapter);
			
			linear_all.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					finish();
				}
			});
			
			// Finishes each non-null activity in PublicWay.activityList, including this one, which
			// closes the whole picking flow.
			tv_sure.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					for (int i = 0; i < PublicWay.activityList.size(); i++) {
						if (PublicWay.activityList.get(i) != null) {
							PublicWay.activityList.get(i).finish();
						}
					}
				}
			});
			tv_cancel.setVisibility(View.GONE);
		}

		adapter.setOnItemClickListener(new AllPhotoAdapter.OnItemClickListener() {

			@Override
			public void onItemClick(ToggleButton toggleButton, int position,
					boolean isChecked, ImageView chooseImg) {
					// At the limit the toggle is forced off. An already-selected image is removed;
					// otherwise the toast reports the cap. E.g. with a limit of 9 and 9 picked,
					// tapping a picked image unselects it, while tapping a new one only shows the
					// toast.
					if (Bimp.tempSelectBitmap.size() >= PostActivity.num) {
					// At the limit only deselecting is allowed
					chooseImg.setVisibility(View.GONE);
					toggleButton.setChecked(false);
					ImageItem clicked = data.equals("all") ? all_list.get(position)
							: one_list.get(position);
					if (!removeOneData(clicked)) {
						Toast.makeText(context,
								"超出可选图片张数", Toast.LENGTH_SHORT).show();
					}
				} else {
					// The position must index the same list that was given to this view's adapter.
					if (data.equals("all")) {
						if (isChecked) {
							chooseImg.setVisibility(View.VISIBLE);
							Bimp.tempSelectBitmap
									.add(all_list.get(position));
							tv_sure.setText("确定" + " ( "
									+ Bimp.tempSelectBitmap.size() + " ) ");
						} else {
							Bimp.tempSelectBitmap
									.remove(all_list.get(position));
							chooseImg.setVisibility(View.GONE);
							tv_sure.setText("确定" + " ( "
									+ Bimp.tempSelectBitmap.size() + " ) ");
						}
					} else {
						if (isChecked) {
							chooseImg.setVisibility(View.VISIBLE);
							Bimp.tempSelectBitmap
									.add(one_list.get(position));
							tv_sure.setText("确定" + " ( "
									+ Bimp.tempSelectBitmap.size() + " ) ");
						} else {
							Bimp.tempSelectBitmap
									.remove(one_list.get(position));
							chooseImg.setVisibility(View.GONE);
							tv_sure.setText("确定" + " ( "
									+ Bimp.tempSelectBitmap.size() + " ) ");
						}
					}
					isShowOkBt();
				}
			}
		});

	}

	/**
	 * With at least one pick, the confirm button is enabled and its text is white; with none, it
	 * is made unclickable and grey. In both cases the label shows the current count.
	 */
	public void isShowOkBt() {
		if (Bimp.tempSelectBitmap.size() > 0) {
			tv_sure.setText("确定" + " ( " + Bimp.tempSelectBitmap.size()
					+ " ) ");
			tv_sure.setPressed(true);
			tv_sure.setClickable(true);
			tv_sure.setTextColor(Color.WHITE);
		} else {
			tv_sure.setText("确定" + " ( " + Bimp.tempSelectBitmap.size()
					+ " ) ");
			tv_sure.setPressed(false);
			tv_sure.setClickable(false);
			tv_sure.setTextColor(Color.parseColor("#E1E0DE"));
		}
	}

	/**
	 * Removes the item only if it is already selected, comparing by ImageItem equality. Returns
	 * whether a removal happened, which lets the caller tell a deselect apart from an over-limit
	 * pick.
	 */
	private boolean removeOneData(ImageItem imageItem) {
		if (Bimp.tempSelectBitmap.contains(imageItem)) {
			Bimp.tempSelectBitmap.remove(imageItem);
			tv_sure.setText("确定" + " ( " + Bimp.tempSelectBitmap.size()
					+ " ) ");
			return true;
		}
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The selection is static and can change while this screen is paused, so the count is
		// refreshed here.
		tv_sure.setText("确定" + " ( " + Bimp.tempSelectBitmap.size() + " ) ");
		MobclickAgent.onResume(context);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the onResume call so that MobclickAgent sees a matching session start and
		// end.
		MobclickAgent.onPause(context);
	}
}
