/*
 * Settings screen. It switches push on and off through JPush tags and saves the choice in the
 * "ISPUSH" preferences. It shows the cache size and clears the cache, and it checks for a newer
 * app version and offers to download it. It also logs out by wiping the "USER" preferences.
 * onResume fetches the server version into versionnew and path, and the update click reads them.
 * onResume also shows or hides the entries that need a login, so they are right after returning
 * from other screens. onCreate must read the version and push flag before initView and the switch
 * image use them.
 */
package com.mibenia.ko.mine;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mibenia.ko.NewUserGuideActivity;
import com.mibenia.ko.R;
import com.mibenia.ko.util.ActivityManage;
import com.mibenia.ko.util.DataCleanManager;
import com.mibenia.ko.util.HttpUtil;
import com.mibenia.ko.util.IsLoginUtil;
import com.mibenia.ko.util.JumpActivityUtil;
import com.mibenia.ko.util.PullToRefreshLayout;
import com.mibenia.ko.util.SystemBarUtil;
import com.mibenia.ko.util.UpdateManager;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 设置页
 */
public class SetActivity extends Activity {
	private LinearLayout linear_finish;
	private ImageView iv_back,iv_push;
	private RelativeLayout relative_account,relative_about,relative_clear,relative_update,relative_newguide;
	private PullToRefreshLayout refreshLayout;
	private TextView tv_size,tv_version;
	private View redpoint,lineview;
	private SharedPreferences.Editor editor;
	/**
	 * Whether push is on; defaults to true when the preference was never written, and flips on
	 * each tap of the switch.
	 */
	private boolean ispush;
	private Dialog dialog;//更新dialog
	private UpdateManager updateManager;
	/**
	 * version is the installed version. versionnew and path come from the server and stay null
	 * until the first version request in onResume succeeds.
	 */
	private String version,versionnew,path; 
	Context context=this;
	private String Url_update=HttpUtil.URL+"getversion";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_activity);
		SystemBarUtil.SetStatusColor(this,R.color.app_ui_title_bg_color_384965);
		ActivityManage.getInstance().addActivity(this);
		SharedPreferences sharepreferences=getSharedPreferences("ISPUSH", Context.MODE_PRIVATE);
		editor=sharepreferences.edit();
		// Read before initView, but the switch image can only be set once initView has found
		// iv_push.
		ispush=sharepreferences.getBoolean("ispush",true);
		updateManager=new UpdateManager(context);
		version=UpdateManager.getversion(context);
		System.out.println("--------version-------"+version);
		initView();
		initEvent();
		if (ispush) {
			iv_push.setImageResource(R.drawable.write_one_activity_switch_on);
		}else {
			iv_push.setImageResource(R.drawable.write_one_activity_switch_off);
		}
	}
	private void initView() {
		lineview=findViewById(R.id.set_activity_view);
		redpoint=findViewById(R.id.set_activity_view_redpoint);
		tv_size=(TextView) findViewById(R.id.set_activity_tv_size);
		tv_version=(TextView) findViewById(R.id.set_activity_tv_version);
		iv_back=(ImageView) findViewById(R.id.set_activity_iv_back);
		iv_push=(ImageView) findViewById(R.id.set_activity_iv_push);
		linear_finish=(LinearLayout) findViewById(R.id.set_activity_linear_finish);
		relative_update=(RelativeLayout) findViewById(R.id.set_activity_relative_update);
		relative_about=(RelativeLayout) findViewById(R.id.set_activity_relative_aboutus);
		relative_clear=(RelativeLayout) findViewById(R.id.set_activity_relative_clearcache);
		relative_newguide=(RelativeLayout) findViewById(R.id.set_activity_relative_newguide);//新手指南
		relative_account=(RelativeLayout) findViewById(R.id.set_activity_relative_accountmng);
		refreshLayout=(PullToRefreshLayout) findViewById(R.id.set_activity_refreshview);
		tv_version.setText(version);
		try {
			String size=DataCleanManager.getTotalCacheSize(context);
			// A zero size is shown as "0.0MB" so that the clear handler can decide by comparing
			// against that exact text. If the size lookup throws, the label keeps its layout text.
			if (size.equals("0.0Byte")) {
				tv_size.setText("0.0MB");
			}else {
				tv_size.setText(size);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// The layout has pull gestures, but nothing here reloads, so both callbacks finish
				// at once.
				pullToRefreshLayout.refreshFinish(0);// 刷新完成
			}
			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				pullToRefreshLayout.loadmoreFinish(0);// 加载完成
			}
		});
	}
	private void initEvent() {
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		iv_push.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				System.out.println("----------ispush---------"+ispush);
				if (ispush) {
					iv_push.setImageResource(R.drawable.write_one_activity_switch_off);
					ispush=false;
					Set<String> tagSet = new LinkedHashSet<String>();
					// Turning push off sends an empty tag set with a null alias; turning it on
					// sends the single tag "mibenia". commit writes the new flag synchronously, so
					// it is on disk before the next onCreate reads it.
					JPushInterface.setAliasAndTags(getApplicationContext(), null, tagSet, null);
					editor.putBoolean("ispush",ispush);
					editor.commit();
				}else {
					iv_push.setImageResource(R.drawable.write_one_activity_switch_on);
					ispush=true;
					Set<String> tagSet = new LinkedHashSet<String>();
					tagSet.add("mibenia");
					JPushInterface.setAliasAndTags(getApplicationContext(), null, tagSet, null);
					editor.putBoolean("ispush", ispush);
					editor.commit();
				}
			}
		});
		relative_about.setOnClickListener(new View.OnClickListener() {//关于我们
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context,AboutOurActivity.class);
				JumpActivityUtil.JumpActivity(SetActivity.this, intent);
			}
		});
		relative_newguide.setOnClickListener(new View.OnClickListener() {//进入新手指南
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context,NewUserGuideActivity.class);
				intent.putExtra("show", "1");
				JumpActivityUtil.JumpActivity(SetActivity.this, intent);
			}
		});
		relative_clear.setOnClickListener(new View.OnClickListener() {//清除缓存
			@Override
			public void onClick(View v) {
				// Clearing is skipped when the label already reads "0.0MB", whether it was set at
				// start-up or after an earlier clear.
				if (!tv_size.getText().toString().equals("0.0MB")) {//当缓存大小不为0时才清除
					DataCleanManager.clearAllCache(context);
					tv_size.setText("0.0MB");
					Toast.makeText(context, "缓存已清除", Toast.LENGTH_SHORT).show();
				}
			}
		});
		relative_update.setOnClickListener(new View.OnClickListener() {//版本更新
			@Override
			public void onClick(View v) {
				System.out.println("--------versionxxxxxxxxx-------"+versionnew);
				// If the version request has not answered yet, versionnew is null. equals then
				// returns false and the null check below blocks the dialog too, so the tap does
				// nothing.
				if (version.equals(versionnew)) {
					Toast.makeText(context, "亲,这已是最新版本哦!", Toast.LENGTH_SHORT).show();
				}else if (versionnew != null) {
					dialog=new Dialog(context, R.style.dialog);
					View view=LayoutInflater.from(context).inflate(R.layout.manualupdate_dialog, null);
					Button bt_update=(Button) view.findViewById(R.id.manualupdate_dialog_bt_update);
					Button bt_noupdate=(Button) view.findViewById(R.id.manualupdate_dialog_bt_noupdate);
					bt_noupdate.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					bt_update.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							// The download address joins the server's url field to the image base
							// URL.
							String url=HttpUtil.IMG_URL+ path;
							updateManager.DownApk(context, url);	//下载apk
						}
					});
					dialog.setContentView(view);
					dialog.setCanceledOnTouchOutside(true);
					dialog.show();
				}
			}
		});
		linear_finish.setOnClickListener(new View.OnClickListener() {//退出登录
			@Override
			public void onClick(View v) {
				// A local dialog used only for the logout confirmation, separate from the update
				// dialog field.
				final Dialog dialog = new Dialog(context, R.style.dialog);
				View view = LayoutInflater.from(context).inflate(
						R.layout.finishdialog, null);
				Button bt_sure = (Button) view.findViewById(R.id.bt_sure);
				Button bt_no = (Button) view.findViewById(R.id.bt_no);
				dialog.setCanceledOnTouchOutside(true);
				dialog.setContentView(view);
				dialog.show();
				bt_no.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				bt_sure.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The "USER" preferences file is deleted from the app's shared_prefs
						// folder. The user key is also blanked through the editor, because
						// getSharedPreferences returns an in-memory copy that deleting the file
						// alone does not clear.
						File file = new File(getFilesDir().getParent() + "/shared_prefs",
								"USER.xml");
						if (file.exists()) {
							file.delete();
							SharedPreferences sharedPreferences = getSharedPreferences("USER", Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = sharedPreferences.edit();
							editor.putString("user", "");
							editor.commit();
							// The dialog is dismissed and the screen closed only when the file
							// existed; otherwise the dialog stays open.
							dialog.dismiss();
							finish();
						}
						// An empty alias with null tags is sent to JPush on every confirm, whether
						// or not the file existed.
						JPushInterface.setAliasAndTags(getApplicationContext(), "",null,null);
					}
				});
			}
		});
		relative_account.setOnClickListener(new View.OnClickListener() {//账号管理
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context,AccountManageActivity.class);
				JumpActivityUtil.JumpActivity(SetActivity.this, intent);
			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(context);
		RequestParams params = new RequestParams();
		// Runs on every resume, so the red dot and the update click use the latest server version.
		// For example, installed version "1.0" and a server "num" of "1.1" show the dot, and
		// tapping update then opens the download dialog.
		HttpUtil.sendHttpByGet(Url_update, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String result) {
				System.out.println("------result------"+result);
				JSONObject json=JSONObject.parseObject(result);
				versionnew=json.getString("num");//服务器最新版本号
				path=json.getString("url");
				if (version.equals(versionnew)) {
					redpoint.setVisibility(View.GONE);
				}else {
					redpoint.setVisibility(View.VISIBLE);
				}
			}
			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
			}
		});
		// Checked on each resume, so logging in or out on another screen updates these entries on
		// return.
		if (IsLoginUtil.IsLogin(context)) {//登录用户才有用的控件--退出登录、账号管理
			lineview.setVisibility(View.VISIBLE);
			linear_finish.setVisibility(View.VISIBLE);
			relative_account.setVisibility(View.VISIBLE);
		}else {
			lineview.setVisibility(View.GONE);
			linear_finish.setVisibility(View.GONE);
			relative_account.setVisibility(View.GONE);
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(context);
	}
}
