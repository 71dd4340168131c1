/*
 * Shows the user's gifts in three tabs (not used, used, past) by swapping a fragment into one
 * frame container. initView first loads NotUsedFragment. A click on a tab row replaces the frame's
 * content with a new instance of that tab's fragment, colors its label #00B2E0 and shows its
 * underline, while the other two labels turn #B2B2B2 and their underlines are hidden. The back
 * icon finishes the activity, and onResume and onPause report to the analytics agent.
 */
package com.mibenia.ko.mine;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mibenia.ko.R;
import com.mibenia.ko.util.ActivityManage;
import com.mibenia.ko.util.SystemBarUtil;
import com.umeng.analytics.MobclickAgent;

//我的礼物
public class MyGiftActivity extends Activity
{
	private TextView tv_notused;
	private TextView tv_used;
	private TextView tv_past;
	private View view_notused;
	private View view_used;
	private View view_past;
	private LinearLayout linear_notused;
	private LinearLayout linear_used;
	private LinearLayout linear_past;
	private ImageView iv_back;
	Context context=this;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mygift_activity);
		SystemBarUtil.SetStatusColor(this, R.color.app_color_statusbar_blue);
		ActivityManage.getInstance().addActivity(this);
		initView();
		initEvent();
	}
	private void initView()
	{
		linear_notused=(LinearLayout) findViewById(R.id.mygift_activity_linear_notused);
		linear_used=(LinearLayout) findViewById(R.id.mygift_activity_linear_used);
		linear_past=(LinearLayout) findViewById(R.id.mygift_activity_linear_past);
		tv_notused=(TextView) findViewById(R.id.mygift_activity_tv_notused); 
		tv_used=(TextView) findViewById(R.id.mygift_activity_tv_used);
		tv_past=(TextView) findViewById(R.id.mygift_activity_tv_past);
		view_notused=findViewById(R.id.mygift_activity_view_notused);
		view_used=findViewById(R.id.mygift_activity_view_used);
		view_past=findViewById(R.id.mygift_activity_view_past);
		iv_back=(ImageView) findViewById(R.id.mygift_activity_iv_back);
		FragmentManager manager=getFragmentManager();
		FragmentTransaction transaction=manager.beginTransaction();
		// Sets the not-used tab's fragment as the default content before any tab is clicked.
		transaction.replace(R.id.mygift_activity_frame, new NotUsedFragment());
		transaction.commit();
	}
	private void initEvent()
	{
		linear_notused.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				FragmentManager manager=getFragmentManager();
				FragmentTransaction transaction=manager.beginTransaction();
				// replace removes whatever fragment the frame holds, and each click builds a fresh
				// fragment, so clicking the current tab again reloads it.
				transaction.replace(R.id.mygift_activity_frame, new NotUsedFragment());
				transaction.commit();
				tv_notused.setTextColor(Color.parseColor("#00B2E0"));
				tv_past.setTextColor(Color.parseColor("#B2B2B2"));
				tv_used.setTextColor(Color.parseColor("#B2B2B2"));
				view_notused.setVisibility(View.VISIBLE);
				// INVISIBLE rather than GONE keeps the underline's space, so the tab row layout
				// does not shift when the selection changes.
				view_past.setVisibility(View.INVISIBLE);
				view_used.setVisibility(View.INVISIBLE);
			}
		});
		linear_past.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				FragmentManager manager=getFragmentManager();
				FragmentTransaction transaction=manager.beginTransaction();
				transaction.replace(R.id.mygift_activity_frame, new PastFragment());
				transaction.commit();
				tv_past.setTextColor(Color.parseColor("#00B2E0"));
				tv_notused.setTextColor(Color.parseColor("#B2B2B2"));
				tv_used.setTextColor(Color.parseColor("#B2B2B2"));
				view_notused.setVisibility(View.INVISIBLE);
				view_past.setVisibility(View.VISIBLE);
				view_used.setVisibility(View.INVISIBLE);
			}
		});
		linear_used.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				FragmentManager manager=getFragmentManager();
				FragmentTransaction transaction=manager.beginTransaction();
				transaction.replace(R.id.mygift_activity_frame, new UsedFragment());
				transaction.commit();
				tv_notused.setTextColor(Color.parseColor("#B2B2B2"));
				tv_past.setTextColor(Color.parseColor("#B2B2B2"));
				tv_used.setTextColor(Color.parseColor("#00B2E0"));
				view_notused.setVisibility(View.INVISIBLE);
				view_past.setVisibility(View.INVISIBLE);
				view_used.setVisibility(View.VISIBLE);
			}
		});
		iv_back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPause so the analytics agent can record the time spent on this page.
		MobclickAgent.onResume(this.context);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this.context);
	}
}
