/*
 * Shows a full-screen first-run guide made of six stacked layouts, one page visible at a time.
 * Tapping a page's icon hides that page and reveals the next, in the order 1, 2, 3, 5, 6, 4. Icon
 * 4 on the final page ends the guide. It just finishes when the "show" extra is "1", or else opens
 * MainActivity on its Find page. initView must run before initEvent, because the listeners use the
 * views and the extra it assigns.
 */
package com.mibenia.ko;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mibenia.ko.util.ActivityManage;
import com.umeng.analytics.MobclickAgent;

public class NewUserGuideActivity extends Activity{
	
	private Context context = this;
	
	private RelativeLayout pager1Layout,pager2Layout,pager3Layout,pager4Layout,pager5Layout,pager6Layout;
	private ImageView icon1ImageView,icon2ImageView,icon3ImageView,icon4ImageView,icon5ImageView,icon6ImageView;
	private ScaleAnimation animation,upAnimation;
	private ImageView image1ImageView,image2ImageView,image3ImageView,image5ImageView,image6ImageView;
	
	/**
	 * The "show" extra, read in initView; "1" means the guide was opened from inside the app and
	 * should just close.
	 */
	private String show;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fullscreen flag is set before setContentView so the layout is drawn without the
		// status bar.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.new_user_guide_activity);
		ActivityManage.getInstance().addActivity(this);
		initView();
		initEvent();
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
	
	
	
	private void initEvent() {
		icon1ImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pager2Layout.setVisibility(View.VISIBLE);
				pager1Layout.setVisibility(View.GONE);
			}
		});
		
		icon2ImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pager3Layout.setVisibility(View.VISIBLE);
				pager2Layout.setVisibility(View.GONE);
			}
		});
		
		icon3ImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Page 4 is skipped here and is reached last, from icon 6.
				pager5Layout.setVisibility(View.VISIBLE);
				pager3Layout.setVisibility(View.GONE);
			}
		});
		
		icon4ImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With "1" the activity just finishes and returns to whatever started it; any
				// other value starts MainActivity.
				if (show.equals("1")) {
					finish();
				}else {
					Intent intent = new Intent(context,MainActivity.class);
					// An empty pager makes MainActivity show FindFragment with the first menu item
					// highlighted.
					intent.putExtra("pager", "");
					startActivity(intent);
					finish();
					// Called after startActivity and finish to give the entering screen
					// activity_in_anim; 0 means the guide leaves with no animation.
					overridePendingTransition(R.anim.activity_in_anim, 0);
				}
			}
		});
		
		icon5ImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pager6Layout.setVisibility(View.VISIBLE);
				pager5Layout.setVisibility(View.GONE);
			}
		});
		
		icon6ImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pager4Layout.setVisibility(View.VISIBLE);
				pager6Layout.setVisibility(View.GONE);
			}
		});
		
	}

	private void initView() {
		show = getIntent().getStringExtra("show");
		
		pager6Layout = (RelativeLayout) findViewById(R.id.new_user_guide_pager6_layout);
		pager5Layout = (RelativeLayout) findViewById(R.id.new_user_guide_pager5_layout);
		pager1Layout = (RelativeLayout) findViewById(R.id.new_user_guide_pager1_layout);
		pager2Layout = (RelativeLayout) findViewById(R.id.new_user_guide_pager2_layout);
		pager3Layout = (RelativeLayout) findViewById(R.id.new_user_guide_pager3_layout);
		pager4Layout = (RelativeLayout) findViewById(R.id.new_user_guide_pager4_layout);
		
		icon1ImageView = (ImageView) findViewById(R.id.new_user_guide_icon1);
		icon2ImageView = (ImageView) findViewById(R.id.new_user_guide_icon2);
		icon3ImageView = (ImageView) findViewById(R.id.new_user_guide_icon3);
		icon5ImageView = (ImageView) findViewById(R.id.new_user_guide_icon5);
		icon4ImageView = (ImageView) findViewById(R.id.new_user_guide_icon4);
		icon6ImageView = (ImageView) findViewById(R.id.new_user_guide_icon6);
		
		image1ImageView = (ImageView) findViewById(R.id.new_user_guide_icon1_image);
		image2ImageView = (ImageView) findViewById(R.id.new_user_guide_icon2_image);
		image3ImageView = (ImageView) findViewById(R.id.new_user_guide_icon3_image);
		image5ImageView = (ImageView) findViewById(R.id.new_user_guide_icon5_image);
		image6ImageView = (ImageView) findViewById(R.id.new_user_guide_icon6_image);
		
		// Keeps the width and scales the height between 0.7 and 1 around the view's bottom-right
		// corner. REVERSE mode with a near-endless repeat count makes it pulse, 400 ms each way.
		// upAnimation below pivots on the top-left corner instead.
		animation = new ScaleAnimation(1, 1, 0.7f, 1, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 1.0f);
		animation.setRepeatCount(Integer.MAX_VALUE);
		animation.setRepeatMode(Animation.REVERSE);
		animation.setDuration(400);
		
		upAnimation = new ScaleAnimation(1, 1, 0.7f, 1, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		upAnimation.setRepeatCount(Integer.MAX_VALUE);
		upAnimation.setRepeatMode(Animation.REVERSE);
		upAnimation.setDuration(400);
		
		image1ImageView.setAnimation(upAnimation);
		
		// One animation instance is shared by these four images, so they pulse in step; only
		// image1 uses upAnimation.
		image2ImageView.setAnimation(animation);
		image3ImageView.setAnimation(animation);
		image5ImageView.setAnimation(animation);
		image6ImageView.setAnimation(animation);
	}
}
