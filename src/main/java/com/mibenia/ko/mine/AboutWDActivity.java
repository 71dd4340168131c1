/*
 * Shows a static about page whose only actions are going back and dialing the support number shown
 * on screen. onCreate registers the activity with ActivityManage so a global exit can finish it,
 * and onResume and onPause report the page's session to MobclickAgent.
 */
package com.mibenia.ko.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibenia.ko.R;
import com.mibenia.ko.util.ActivityManage;
import com.mibenia.ko.util.SystemBarUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 关于网贷直通车
 */
public class AboutWDActivity extends Activity {
	private ImageView iv_back;
	private TextView tv_tel; //客服电话
	Context context = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aboutwd_layout);
		SystemBarUtil.SetStatusColor(this, R.color.app_ui_title_bg_color_384965);
		ActivityManage.getInstance().addActivity(this);
		iv_back = (ImageView) findViewById(R.id.aboutwd_activity_iv_back);
		tv_tel = (TextView) findViewById(R.id.aboutwd_layout_tv_tel);
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//点击电话号码进入拨号界面
		tv_tel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_DIAL only opens the dialer with the number filled in, so no call
				// permission is needed; trim drops any whitespace around the number text.
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tv_tel.getText().toString().trim()));
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPause below; both calls are needed so MobclickAgent sees each visit start
		// and end.
		MobclickAgent.onResume(context);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(context);
	}
}
