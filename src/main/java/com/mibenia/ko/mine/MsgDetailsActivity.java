/*
 * Displays one message whose title, time and body all come from the launching Intent's "title",
 * "time" and "con" extras; nothing is loaded from storage or network. The back image finishes the
 * screen, and MobclickAgent is told when the page resumes and pauses.
 */
package com.mibenia.ko.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibenia.ko.R;
import com.mibenia.ko.util.ActivityManage;
import com.mibenia.ko.util.FormatDateUtil;
import com.mibenia.ko.util.SystemBarUtil;
import com.umeng.analytics.MobclickAgent;

/** 消息详情（通知、订阅消息） */
public class MsgDetailsActivity extends Activity {
	private ImageView iv_back;
	private TextView tv_title, tv_time, tv_con;
	Context context = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msgdetails_layout);
		SystemBarUtil.SetStatusColor(this, R.color.app_ui_title_bg_color_384965);
		// Registered so ActivityManage.exit() can close this screen with the others.
		ActivityManage.getInstance().addActivity(this);
		initView();
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initView() {
		iv_back = (ImageView) findViewById(R.id.msgdetails_activity_iv_back);
		tv_title = (TextView) findViewById(R.id.msgdetails_activity_tv_title);
		tv_time = (TextView) findViewById(R.id.msgdetails_activity_tv_time);
		tv_con = (TextView) findViewById(R.id.msgdetails_activity_tv_con);
		Intent intent = getIntent();
		tv_title.setText(intent.getStringExtra("title"));
		// The raw time extra passes through FormatDateUtil.gettime before display, so its format
		// has to suit that method.
		tv_time.setText(FormatDateUtil.gettime(intent.getStringExtra("time")));
		tv_con.setText(intent.getStringExtra("con"));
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
