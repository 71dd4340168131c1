/*
 * Shows an about screen whose three rows open, in turn, an AboutWDActivity page, a WebActivity
 * loaded with a service-agreement page and its title, and this app's own details page in an app
 * market. onCreate sets the layout and status bar colour and registers the activity with the
 * ActivityManage singleton. It then binds the views before wiring the listeners, because initEvent
 * uses the fields that initView fills. onResume and onPause report this screen's session to the
 * MobclickAgent analytics agent.
 */
package com.mibenia.ko.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.mibenia.ko.R;
import com.mibenia.ko.find.WebActivity;
import com.mibenia.ko.util.ActivityManage;
import com.mibenia.ko.util.JumpActivityUtil;
import com.mibenia.ko.util.PullToRefreshLayout;
import com.mibenia.ko.util.SystemBarUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 关于我们的界面
 *
 */
public class AboutOurActivity extends Activity {

	private ImageView iv_back;
	private RelativeLayout relative_wd, relative_service, relative_good;
	Context context = this;
	private PullToRefreshLayout refreshLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_our_activity);
		SystemBarUtil.SetStatusColor(this,
				R.color.app_ui_title_bg_color_384965);
		ActivityManage.getInstance().addActivity(this);
		initView();
		initEvent();
	}

	private void initView() {
		iv_back = (ImageView) findViewById(R.id.about_our_activity_iv_back);
		relative_wd = (RelativeLayout) findViewById(R.id.about_our_activity_relative_wd);
		relative_good = (RelativeLayout) findViewById(R.id.about_our_activity_relative_good);
		relative_service = (RelativeLayout) findViewById(R.id.about_our_activity_relative_service);
		refreshLayout = (PullToRefreshLayout) findViewById(R.id.about_our_activity_refreshview);
	}

	private void initEvent() {

		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Both callbacks end at once with status 0, so a pull gesture only springs back and
		// nothing is reloaded.
		refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// 结束刷新的方法
				pullToRefreshLayout.refreshFinish(0);

			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// 结束加载的方法
				pullToRefreshLayout.loadmoreFinish(0);
			}
		});
		relative_wd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, AboutWDActivity.class);
				JumpActivityUtil.JumpActivity(AboutOurActivity.this, intent);
			}
		});
		relative_service.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, WebActivity.class);
				intent.putExtra("url","http://www.appsite.example/Home/agreement");
				intent.putExtra("title", "服务协议");
				JumpActivityUtil.JumpActivity(AboutOurActivity.this, intent);
			}
		});

		relative_good.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The market URI is built from this app's own package name. If no installed app
				// can handle it, startActivity throws, the catch swallows the exception and a
				// short toast says no app market is installed.
				try {
					Uri uri = Uri.parse("market://details?id="
							+ getPackageName());
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				} catch (Exception e) {
					Toast.makeText(context, "Sorry,您没有安装应用市场",
							Toast.LENGTH_SHORT).show();
				}

			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the onPause call below, so that each resume of this screen is matched by a
		// pause in the analytics session.
		MobclickAgent.onResume(context);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(context);
	}
}
