/*
 * Splash screen: shows a full-screen logo and, 2000 ms later, opens either the new-user guide or
 * the main screen, then finishes itself. The choice rests on the isfirst flag in the ISFIRST
 * preferences. The flag defaults to true and is set to false at the moment the guide is chosen, so
 * the guide is picked on first launch only.
 */
package com.mibenia.ko;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import com.mibenia.ko.util.ActivityManage;
import com.umeng.analytics.MobclickAgent;

/**
 * 启动页:第一次启动进入新手引导,以后直接进入主页
 */
public class LogoActivity extends Activity {

	private Context context = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.logo_activity);
		ActivityManage.getInstance().addActivity(this);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// If the user left during the delay, no next screen is started.
				if (isFinishing()) {
					return;
				}
				Intent intent;
				SharedPreferences preferences = getSharedPreferences("ISFIRST", Context.MODE_PRIVATE);
				if (preferences.getBoolean("isfirst", true)) {
					// commit() writes the flag synchronously before the guide starts, so the guide
					// is not chosen again even if it is closed early.
					preferences.edit().putBoolean("isfirst", false).commit();
					intent = new Intent(context, NewUserGuideActivity.class);
					// The show and pager extras are read by the screen being opened; "0" and ""
					// are the values passed from the splash.
					intent.putExtra("show", "0");
				} else {
					intent = new Intent(context, MainActivity.class);
					intent.putExtra("pager", "");
				}
				startActivity(intent);
				finish();
			}
		}, 2000);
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
