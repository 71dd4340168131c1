/*
 * Shows the points store: a scroll view holding a fixed list of 40 rows and two header entries,
 * for the points explanation and the exchange log. Those entries and each row's exchange button
 * all check IsLoginUtil first. Logged-in users get a toast, and others are sent to LoginActivity.
 * onResume re-checks login every time the screen becomes visible and swaps the not-logged-in text
 * for the points panel. A login finished in LoginActivity therefore shows up on return.
 */
package com.mibenia.ko.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.mibenia.ko.LoginActivity;
import com.mibenia.ko.R;
import com.mibenia.ko.util.ActivityManage;
import com.mibenia.ko.util.IsLoginUtil;
import com.mibenia.ko.util.JumpActivityUtil;
import com.mibenia.ko.util.MyListView;
import com.mibenia.ko.util.SystemBarUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 积分商城
 */
public class ShopActivity extends Activity {

	private ImageView iv_back;
	private MyListView list;
	private ShopAdapter adapter;
	private ScrollView scrollView;
	private LinearLayout linear_integralstate;// 积分说明
	private LinearLayout linear_exchangelog;// 兑换记录
	private LinearLayout linear_point;
	private List<View> list_img;
	private LinearLayout linear_integral;
	private int pos;
	private TextView tv_unlogin;
	/**
	 * Used by the listeners and the adapter for toasts, intents and inflation.
	 */
	Context context = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_activity);
		SystemBarUtil.SetStatusColor(this, R.color.app_color_statusbar_blue);
		ActivityManage.getInstance().addActivity(this);
		initView();
		initEvent();
	}

	/*
	 记录在线时长，并按登录状态切换显示
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(context);
		// This runs in onResume instead of onCreate so the panel updates after the user comes back
		// from LoginActivity.
		if (IsLoginUtil.IsLogin(context)) {
			tv_unlogin.setVisibility(View.GONE);
			linear_integral.setVisibility(View.VISIBLE);
		} else {
			tv_unlogin.setVisibility(View.VISIBLE);
			linear_integral.setVisibility(View.GONE);
		}
	}

	private void initView() {
		linear_integralstate = (LinearLayout) findViewById(R.id.shop_activity_linear_integralstate);
		linear_exchangelog = (LinearLayout) findViewById(R.id.shop_activity_linear_exchangelog);
		linear_integral = (LinearLayout) findViewById(R.id.shop_activity_linear_integral);
		linear_point = (LinearLayout) findViewById(R.id.shop_activity_linear_point);
		scrollView = (ScrollView) findViewById(R.id.shop_activity_scrollview);
		tv_unlogin = (TextView) findViewById(R.id.shop_activity_tv_unlogin);
		iv_back = (ImageView) findViewById(R.id.shop_activity_iv_back);
		list = (MyListView) findViewById(R.id.shop_activity_list);
		adapter = new ShopAdapter();
		list.setAdapter(adapter);
		// Starts the scroll view 20 pixels below its top, set after the list adapter is attached.
		scrollView.smoothScrollTo(0, 20);
	}

	private void initEvent() {
		linear_integralstate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (IsLoginUtil.IsLogin(context)) {// 已经登录
					Toast.makeText(context, "积分说明", Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(context, LoginActivity.class);
					JumpActivityUtil.JumpActivity(ShopActivity.this, intent);
				}

			}
		});

		linear_exchangelog.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (IsLoginUtil.IsLogin(context)) {// 已经登录
					Toast.makeText(context, "兑换记录", Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(context, LoginActivity.class);
					JumpActivityUtil.JumpActivity(ShopActivity.this, intent);
				}

			}
		});
		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closes this screen and returns to the one below it in the back stack.
				finish();
			}
		});
	}

	/**
	 * Row view holder stored in each row's tag. getView fills in only bt_conversion, so the other
	 * three fields stay null.
	 */
	class Optimize {
		TextView tv_msg;
		TextView tv_integral;
		Button bt_conversion;
		ImageView iv_icon;
	}

	class ShopAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The row count is a fixed 40, with no backing data. getItem always returns null and
			// getItemId always returns 0.
			return 40;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			Optimize optimize = null;
			// A new row is inflated only when no recycled view is offered. Its holder is attached
			// as the tag, and recycled rows read it back instead of calling findViewById again.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.shop_list_item, parent, false);
				optimize = new Optimize();
				optimize.bt_conversion = (Button) convertView.findViewById(R.id.shop_list_item_bt_exchange);
				convertView.setTag(optimize);
			} else {
				optimize = (Optimize) convertView.getTag();
			}
			// The listener is set again on every bind, because a recycled row keeps its previous
			// one. The position is not used, so every row's button behaves the same.
			optimize.bt_conversion.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (IsLoginUtil.IsLogin(context)) {// 已经登录
						Toast.makeText(context, "兑换", Toast.LENGTH_SHORT).show();
					} else {
						Intent intent = new Intent(context, LoginActivity.class);
						JumpActivityUtil.JumpActivity(ShopActivity.this, intent);
					}

				}
			});
			return convertView;
		}

	}

	/*
	 记录在线时长
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(context);
	}

}
