/*
 * Shows the user's shop hub: the current score balance, plus entries to the lottery, the credits
 * log, sign-in, posting a review and the forum. The score is fetched from the getscorenum endpoint
 * by user id in onResume, each time the screen comes to the front while a user is logged in, so
 * returning from a lottery or sign-in screen shows the new balance. The navigation entries only
 * start other activities through JumpActivityUtil, and the pull-to-refresh layout ends its
 * gestures at once without loading anything.
 */
package com.mibenia.ko.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mibenia.ko.MainActivity;
import com.mibenia.ko.R;
import com.mibenia.ko.entity.UserEntity;
import com.mibenia.ko.find.SearchActivity;
import com.mibenia.ko.util.ActivityManage;
import com.mibenia.ko.util.HttpUtil;
import com.mibenia.ko.util.IsLoginUtil;
import com.mibenia.ko.util.JumpActivityUtil;
import com.mibenia.ko.util.NetWorkUtil;
import com.mibenia.ko.util.PullToRefreshLayout;
import com.mibenia.ko.util.SharedPreferencesUtil;
import com.mibenia.ko.util.SystemBarUtil;
import com.umeng.analytics.MobclickAgent;

/** 
 *@desc: 我的-商城
 */
public class MyShopActivity extends Activity{
	Context context=this;
	private ImageView iv_back,iv_log;
	private TextView tv_cj,tv_num;
	private RelativeLayout relative_sign;//签到领券
	private RelativeLayout relative_reviews;//我要点评
	private RelativeLayout relative_bbs;//论坛
	private UserEntity userEntity;
	/**
	 * id is the stored user's id, reloaded in each onResume; integral keeps the last score string
	 * the server sent and is what tv_num shows.
	 */
	private String id,integral;
	private String getjf_url=HttpUtil.URL+"getscorenum";
	private PullToRefreshLayout pullToRefreshLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myshop_activity);
		SystemBarUtil.SetStatusColor(this, R.color.app_ui_title_bg_color_384965);
		ActivityManage.getInstance().addActivity(this);
		initView();
		initEvent();
		
	}
	/** 
	 *@desc:加载控件 
	 */
	private void initView() {
		tv_cj=(TextView) findViewById(R.id.myshop_activity_tv_cj);
		tv_num=(TextView) findViewById(R.id.myshop_activity_tv_num);
		iv_log=(ImageView) findViewById(R.id.myshop_activity_iv_log);
		iv_back=(ImageView) findViewById(R.id.myshop_activity_iv_back);
		relative_bbs=(RelativeLayout) findViewById(R.id.myshop_activity_relative_bbs);
		relative_sign=(RelativeLayout) findViewById(R.id.myshop_activity_relative_sign);
		relative_reviews=(RelativeLayout) findViewById(R.id.myshop_activity_relative_reviews);
		pullToRefreshLayout=(PullToRefreshLayout) findViewById(R.id.myshop_activity_refresh_view);
	}
	/** 
	 *@desc:点击事件 
	 */
	private void initEvent() {
		// Both gestures finish right away; the score is reloaded only in onResume, not by pulling.
		pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				pullToRefreshLayout.refreshFinish(0);
			}
			
			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				pullToRefreshLayout.loadmoreFinish(0);
			}
		});
		// 返回键
		iv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//幸运抽奖
		tv_cj.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context,LotteryActivity.class);
				JumpActivityUtil.JumpActivity(MyShopActivity.this, intent);
			}
		});
		//彩金记录
		iv_log.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context,CreditsLogActivity.class);
				JumpActivityUtil.JumpActivity(MyShopActivity.this, intent);
			}
		});
		//签到领券
		relative_sign.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context,SigninActivity.class);
				JumpActivityUtil.JumpActivity(MyShopActivity.this, intent);
			}
		});
		//我要点评
		relative_reviews.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context,SearchActivity.class);
				// The review entry reuses the search screen and passes "signin" under the "msg"
				// extra.
				intent.putExtra("msg", "signin");
				JumpActivityUtil.JumpActivity(MyShopActivity.this, intent);
			}
		});
		//论坛
		relative_bbs.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context,MainActivity.class);
				// Opens the main screen with the "bbs" value in the "pager" extra instead of a
				// separate forum activity.
				intent.putExtra("pager", "bbs");
				JumpActivityUtil.JumpActivity(MyShopActivity.this, intent);
			}
		});
	}
	/** 
	 *@desc:获取积分 
	 */
	private void GetJfhttp() {
		if(NetWorkUtil.IsNet(context)){
			RequestParams params=new RequestParams();
			// The id must already be set; onResume assigns it just before calling this method.
			params.put("Id", id);
			HttpUtil.sendHttpByGet(getjf_url, params, new AsyncHttpResponseHandler(){
				@Override
				public void onSuccess(String result) {
					super.onSuccess(result);
					System.out.println("---------result-jf--------"+result);
					JSONObject jsonObject=JSONObject.parseObject(result);
					// The response's "data" field is taken as the score string as it stands, with
					// no number parsing.
					integral=jsonObject.getString("data");
				}
				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					Toast.makeText(context, "服务器异常,请稍后重试", Toast.LENGTH_SHORT).show();
				}
				@Override
				public void onFinish() {
					super.onFinish();
					// Runs after success or failure. After a failure integral keeps its earlier
					// value, or null if no fetch has succeeded yet, which leaves the view empty.
					tv_num.setText(integral);
				}
			});
		}else{
			Toast.makeText(context, "网络连接异常", Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(context);
		// The user is read again on every resume, so a login made on another screen is picked up
		// here. When no one is logged in, only a toast is shown and the balance is left as it was.
		if(IsLoginUtil.IsLogin(context)){
			SharedPreferencesUtil sha=new SharedPreferencesUtil(context, "USER");
			userEntity=sha.getObject("user", UserEntity.class);
			id=userEntity.getId();
			GetJfhttp();
		}else{
			Toast.makeText(context, "登录异常,请稍后重试", Toast.LENGTH_SHORT).show();
		}
		
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(context);
	}

}
