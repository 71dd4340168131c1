/*
 * Runs the app's main screen: a four-item grid menu at the bottom swaps fragments into
 * main_activity_layout. onCreate queues push tag registration when the ISPUSH preference allows
 * it. It then starts an asynchronous version check that may show an update dialog, rate-limited by
 * dates kept in the TIME preferences. Last, it builds the menu and picks the first fragment from
 * the "pager" extra. The field index is shared by the click listener and MenuGridAdapter to
 * highlight the selected item. The isclick flags stop a repeat tap from replacing the fragment
 * already shown.
 */
package com.mibenia.ko;

import android.app.Dialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mibenia.ko.bbs.BbsFragment;
import com.mibenia.ko.find.FindFragment;
import com.mibenia.ko.mine.MineFragment;
import com.mibenia.ko.tally.TallyFragment;
import com.mibenia.ko.util.ActivityManage;
import com.mibenia.ko.util.HttpUtil;
import com.mibenia.ko.util.NetWorkUtil;
import com.mibenia.ko.util.SystemBarUtil;
import com.mibenia.ko.util.UpdateManager;
import com.mibenia.ko.util.UpdateService;
import com.umeng.analytics.MobclickAgent;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

public class MainActivity extends FragmentActivity {
	
	/**
	 * Kept so anonymous listeners, the handler and the adapter can reach the activity as a
	 * Context.
	 */
	private Context context = this;
	private MenuGridAdapter adapter;
	/**
	 * Time of the last back press; starting at 0, the first press is always more than 2000 ms
	 * after it and only shows the toast.
	 */
	private long mExitTime;
	private String pager;
	/**
	 * TIME preferences holding timeday, timemonth and threeday as two-digit strings written by
	 * initIsHint and read by the version check.
	 */
	private SharedPreferences preferences;
	private GridView menuGridView;
	
	private UpdateManager updateManager;
	
	//标题
	private String[] menuTitle = {"发现","社区","记账","我的"};
	//图标
	private int[] menuGrayIcon = {R.drawable.menu_find_gray_icon,R.drawable.menu_bbs_gray_icon,
			R.drawable.menu_fit_gray_icon,R.drawable.menu_mine_gray_icon};
	/**
	 * menuGrayIcon, menuBlueIcon and menuTitle are parallel arrays read at the same grid position,
	 * so all three must keep the same length and order.
	 */
	private int[] menuBlueIcon = {R.drawable.menu_find_blue_icon,R.drawable.menu_bbs_blue_icon,
			R.drawable.menu_fit_blue_icon,R.drawable.menu_mine_blue_icon};
	/**
	 * Position of the highlighted menu item; getView compares each position against it.
	 */
	private int index = 0;
	
	private Dialog dialog;
	private String msg;
	private String path;
	private String timeday = "";
	private String timemonth = "";
	private String threeday = "";
	
	private String version;
	
	private String Url_update = HttpUtil.URL +"getversion";
	
	/**
	 * One flag per menu item: true means a tap on that item replaces the fragment. A successful
	 * tap sets its own flag false and the other three true. All start true, so the first tap on
	 * the item opened from "pager" still rebuilds it once.
	 */
	private boolean isclickf = true;
	private boolean isclickb = true;
	private boolean isclickt = true;
	private boolean isclickm = true;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		SystemBarUtil.SetStatusColor(this, R.color.app_ui_title_bg_color_384965);
		ActivityManage.getInstance().addActivity(this);
		
		InitPush();
		updateManager = new UpdateManager(context);
		// Assigned before initIsNewApk, whose response callback and initIsHint both read this
		// field.
		preferences = getSharedPreferences("TIME", Context.MODE_PRIVATE);
		initIsNewApk();
		initView();
		
	}
	
	//推送开启时设置推送标签
	private void InitPush() {
		// Local variable hiding the field; reads the ISPUSH file, and push counts as on until the
		// value is stored as false.
		SharedPreferences preferences = getSharedPreferences("ISPUSH", Context.MODE_PRIVATE);
		boolean ispush = preferences.getBoolean("ispush", true);
		
		if (ispush) {
			Set<String> set = new LinkedHashSet<String>();
			set.add("mibenia");
			// Goes through mHandler with what 2184 instead of calling JPush directly, so
			// mTagsCallback can resend the same message later for a retry.
			mHandler.sendMessage(mHandler.obtainMessage(2184, set));
		}else {
			System.out.println("---------推送已关闭-------");
		}
	}
	
	//初始化View对象
	private void initView() {
		menuGridView = (GridView) findViewById(R.id.main_activity_menu_grid);
		adapter = new MenuGridAdapter();
		menuGridView.setAdapter(adapter);

		// Expected values: "" or "3" open FindFragment at index 0; "jz", "bbs" and "mine" open
		// TallyFragment, BbsFragment and MineFragment at index 2, 1 and 3. Any other string
		// commits no fragment.
		pager = getIntent().getStringExtra("pager");

		FragmentTransaction transaction = getFragmentManager()
				.beginTransaction();
		System.out.println("-------pager---------" + pager);
		if (pager.equals("")) {
			transaction.replace(R.id.main_activity_layout, new FindFragment());
			transaction.commit();
		} else if (pager.equals("3")) {
			transaction.replace(R.id.main_activity_layout, new FindFragment());
			transaction.commit();
		} else if (pager.equals("jz")) {
			index = 2;
			// Redraws the grid so the preset index is highlighted.
			adapter.notifyDataSetChanged();
			transaction
					.replace(R.id.main_activity_layout, new TallyFragment());
			transaction.commit();
		} else if (pager.equals("mine")) {
			index = 3;
			adapter.notifyDataSetChanged();
			transaction.replace(R.id.main_activity_layout, new MineFragment());
			transaction.commit();
		} else if (pager.equals("bbs")) {
			index = 1;
			adapter.notifyDataSetChanged();
			transaction.replace(R.id.main_activity_layout, new BbsFragment());
			transaction.commit();
		}

		menuGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Index and highlight update before the switch, so the highlight moves even when
				// the flag below blocks the replace.
				index = arg2;
				adapter.notifyDataSetChanged();
				switch (arg2) {
				case 0:
					// Example: tapping Find twice replaces the fragment once and sets isclickf
					// false, so the second tap does nothing; tapping another item sets isclickf
					// back to true.
					if (isclickf) {
						FragmentTransaction transaction1 = getFragmentManager()
								.beginTransaction();
						transaction1.replace(R.id.main_activity_layout,
								new FindFragment());
						transaction1.commit();
						isclickf = false;
						isclickb = true;
						isclickt = true;
						isclickm = true;
					}
					break;
				case 1:
					if (isclickb) {
						FragmentTransaction transaction2 = getFragmentManager()
								.beginTransaction();
						transaction2.replace(R.id.main_activity_layout,
								new BbsFragment());
						transaction2.commit();
						isclickb = false;
						isclickf = true;
						isclickt = true;
						isclickm = true;
					}
					break;
				case 2:
					if (isclickt) {
						FragmentTransaction transaction3 = getFragmentManager()
								.beginTransaction();
						transaction3.replace(R.id.main_activity_layout,
								new TallyFragment());
						transaction3.commit();
						isclickt = false;
						isclickb = true;
						isclickf = true;
						isclickm = true;
					}
					break;
				case 3:
					if (isclickm) {
						FragmentTransaction transaction4 = getFragmentManager()
								.beginTransaction();
						transaction4.replace(R.id.main_activity_layout,
								new MineFragment());
						transaction4.commit();
						isclickm = false;
						isclickb = true;
						isclickt = true;
						isclickf = true;
					}
					break;
				}
			}
		});
	}
     
  //弹出更新提示，并记录提示日期
    private void initIsHint() {
    	// Held in a field so both button listeners can dismiss it.
    	dialog = new Dialog(context, R.style.dialog);
		View view = LayoutInflater.from(context).inflate(R.layout.selfupdate_dialog, null);
		TextView tv_msg = (TextView) view.findViewById(R.id.selfupdate_dialog_tv_msg);
		Button bt_no = (Button) view.findViewById(R.id.selfupdate_dialog_bt_no);
		Button bt_update = (Button) view.findViewById(R.id.selfupdate_dialog_bt_update);
		tv_msg.setText(msg);
		bt_update.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (NetWorkUtil.IsNet(context)) {
					dialog.dismiss();
					// UpdateService receives the download address as the "url" extra, built from
					// HttpUtil.IMG_URL plus the server's "url" field.
					Intent updateIntent = new Intent(context,UpdateService.class);
					if (HttpUtil.IMG_URL + path != null) {
						updateIntent.putExtra("url", HttpUtil.IMG_URL + path);
					}
					startService(updateIntent);
				}else {
					// With no network the dialog stays open, so the user can tap again.
					Toast.makeText(context, "网络连接异常", Toast.LENGTH_SHORT).show();
				}
			}
		});
		bt_no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

		// Records when the prompt appeared: today's day and month, and the day of month three days
		// ahead. Example: shown on 30 April, this stores timeday "30", timemonth "04" and threeday
		// "03".
		DateFormat df = new SimpleDateFormat("dd");
		DateFormat dfm = new SimpleDateFormat("MM");
		Calendar calendar = Calendar.getInstance();//获取当前日期
        calendar.add(Calendar.DATE, 3);
        Date date = calendar.getTime();
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("timeday", df.format(new Date()));
		editor.putString("timemonth", dfm.format(new Date()));
		editor.putString("threeday", df.format(date));
		editor.commit();
    }
    
    //检查是否有新版本，有则按日期提示更新
    private void initIsNewApk() {
    	version = UpdateManager.getversion(context);
		RequestParams params = new RequestParams();
		// Asynchronous GET; path and msg are only set once onSuccess runs, before initIsHint can
		// read them.
		HttpUtil.sendHttpByGet(Url_update, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String arg0) {
				if (arg0 != null) {
					JSONObject jsonObject = JSONObject.parseObject(arg0);
					System.out.println("-------jsonObject更新-------"+jsonObject);
					String num = jsonObject.getString("num");
					path = jsonObject.getString("url");
					msg = jsonObject.getString("detail");
					System.out.println("-------num-------"+num);
					System.out.println("-------version-------"+version);
					// Any difference between the strings counts as an update; they are not
					// compared as numbers.
					if (!version.equals(num)) {
						timeday = preferences.getString("timeday", "");
						timemonth = preferences.getString("timemonth", "");
						threeday = preferences.getString("threeday", "");
						// No stored day means the prompt has never been shown, so it appears at
						// once.
						if (timeday.equals("")) {
							initIsHint();
						} else {
							if (timeday != null) {
								DateFormat df = new SimpleDateFormat("dd");
								DateFormat dfm = new SimpleDateFormat("MM");
								String time = df.format(new Date());
								String month = dfm.format(new Date());
								// Example: last prompt on the 10th, stored threeday "13". On the
								// 10th itself nothing is shown; on the 12th of the same month 12
								// is less than 13, so nothing is shown; on the 13th it is shown. A
								// different month, or any day from 1 to 3, shows it immediately.
								if (!time.equals(timeday)) {
									if (Integer.parseInt(time)>3) {
										if (month.equals(timemonth)) {
											if (Integer.parseInt(threeday)>Integer.parseInt(timeday) && Integer.parseInt(time)>=Integer.parseInt(threeday)) {
												initIsHint();
											}else {
												System.out.println("-------------------未过3天aaaaaaaaaaaaaa");
											}
										}else {
											initIsHint();
										}
									}else {
										initIsHint();
									}
								}else {
									System.out.println("-------------------未过3天bbbbbbbbbbbbbbb");
								}
							}
						}
					}else {
						System.out.println("--------当前是最新版本--------");
					}
				}else {
					Toast.makeText(context, "服务器异常", Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void onFailure(Throwable arg0, String arg1) {
				// A failed request shows nothing, and no prompt appears until the next launch.
				super.onFailure(arg0, arg1);
			}
		});
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Analytics and push session tracking are started here and stopped in onPause; the calls
		// must stay paired.
		MobclickAgent.onResume(context);
		JPushInterface.onResume(context);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(context);
		JPushInterface.onPause(context);
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// Only the back key, and only when the activity was not opened with pager "mine", uses the
		// double-press exit.
		if (!pager.equals("mine") && keyCode == KeyEvent.KEYCODE_BACK) {
			//退出程序
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				mExitTime = System.currentTimeMillis();
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			} else {
				//收集数据，统计时间
				MobclickAgent.onKillProcess(context);
				ActivityManage.getInstance().exit();
			}
		} else {
			// Other keys, and back when pager is "mine", use the default handling.
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	//底部Grid
	private class MenuGridAdapter extends BaseAdapter{
		
		@Override
		public int getCount() {
			return menuTitle.length;
		}

		@Override
		public Object getItem(int position) {
			// The click listener uses only the position, so item and id are never read.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Ignores convertView and inflates a new cell on each call.
			View view = LayoutInflater.from(context).inflate(R.layout.main_activity_menu_adapter, parent, false);
			TextView titleTextView = (TextView) view.findViewById(R.id.main_activity_menu_adapter_title);
			ImageView iconImageView = (ImageView) view.findViewById(R.id.main_activity_menu_adapter_icon);
			titleTextView.setText(menuTitle[position]);
			
			// The selected cell gets the red title colour and the blue icon; the others get the
			// gray icon and black text at alpha 0x88.
			if (index == position) {
				titleTextView.setTextColor(getResources().getColor(R.color.app_ui_red_color_fb5959));
				iconImageView.setImageResource(menuBlueIcon[position]);
			}else {
				titleTextView.setTextColor(Color.parseColor("#88000000"));
				iconImageView.setImageResource(menuGrayIcon[position]);
			}
			return view;
		}
		
	}
	
	/**
	 * Created with the activity, so messages run on that thread's looper, and delayed retries
	 * reach JPush from there.
	 */
	private final Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 2184:
				// Registers the tag set carried in msg.obj with a null alias; the result arrives
				// in mTagsCallback.
				JPushInterface.setAliasAndTags(context, null, (Set<String>) msg.obj, mTagsCallback);
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * Code 0 only logs the tags. Code 6002 resends the same "mibenia" tag set after 60,000 ms
	 * (1000 * 60), and this repeats each time 6002 comes back. Other codes are ignored.
	 */
	private final TagAliasCallback mTagsCallback = new TagAliasCallback() {
		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			switch (code) {
			case 0:
				System.out.println("---------设置成功---------"+tags);
				break;
			case 6002:
				Set<String> set = new LinkedHashSet<String>();
				set.add("mibenia");
				mHandler.sendMessageDelayed(mHandler.obtainMessage(2184, set), 1000 * 60);
			}
		}
	};
	
}
