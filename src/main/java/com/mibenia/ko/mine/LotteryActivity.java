/*
 * Runs a points-based lucky draw for the logged-in user. onResume reads the user id from the
 * "USER" preferences and fetches the point balance. Tapping start sends the draw request with that
 * id; a state of "1" shows the result dialog and then refetches the balance so the deducted points
 * appear. The id field is shared by both requests, so a draw depends on onResume having loaded it
 * first.
 */
package com.mibenia.ko.mine;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mibenia.ko.R;
import com.mibenia.ko.entity.UserEntity;
import com.mibenia.ko.util.ActivityManage;
import com.mibenia.ko.util.HttpUtil;
import com.mibenia.ko.util.IsLoginUtil;
import com.mibenia.ko.util.JumpActivityUtil;
import com.mibenia.ko.util.NetWorkUtil;
import com.mibenia.ko.util.SharedPreferencesUtil;
import com.mibenia.ko.util.SystemBarUtil;
import com.umeng.analytics.MobclickAgent;

/**
 *@desc: 幸运抽奖（每次消耗积分）
 */
public class LotteryActivity extends Activity {
	Context context = this;
	private ImageView iv_back, iv_start;
	private TextView tv_jf;
	private Button bt_seegift;
	/**
	 * User id sent as the "Id" parameter of both requests; set in onResume only when logged in,
	 * otherwise it stays null.
	 */
	private String id;
	/**
	 * Both endpoints are paths appended to HttpUtil.URL.
	 */
	private String getjf_url = HttpUtil.URL + "getscorenum";
	private String draw_url = HttpUtil.URL + "choujiang";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lotter_activity);
		SystemBarUtil.SetStatusColor(this, R.color.app_ui_title_bg_color_384965);
		ActivityManage.getInstance().addActivity(this);
		initView();
		initEvent();
	}

	private void initView() {
		iv_back = (ImageView) findViewById(R.id.lottery_activity_iv_back);
		iv_start = (ImageView) findViewById(R.id.lottery_activity_iv_start);
		tv_jf = (TextView) findViewById(R.id.lottery_activity_tv_jf);
		bt_seegift = (Button) findViewById(R.id.lottery_activity_bt_seegift);
	}

	private void initEvent() {
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//开始抽奖
		iv_start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When not logged in only a toast is shown and no request is sent.
				if (IsLoginUtil.IsLogin(context)) {
					Drawhttp();
				} else {
					Toast.makeText(context, "登录异常,请稍后重试", Toast.LENGTH_SHORT).show();
				}
			}
		});
		//我的奖品
		bt_seegift.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, SeePrizeActivity.class);
				JumpActivityUtil.JumpActivity(LotteryActivity.this, intent);
			}
		});
	}

	/**
	 *@desc:获取积分
	 */
	private void GetJfhttp() {
		// Without a network only a toast is shown and the balance text keeps its old value.
		if (NetWorkUtil.IsNet(context)) {
			RequestParams params = new RequestParams();
			params.put("Id", id);
			HttpUtil.sendHttpByGet(getjf_url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String result) {
					super.onSuccess(result);
					// The response is parsed as a JSON object whose "data" field holds the balance
					// text, shown as is.
					JSONObject jsonObject = JSONObject.parseObject(result);
					tv_jf.setText(jsonObject.getString("data"));
				}
				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					Toast.makeText(context, "服务器异常,请稍后重试", Toast.LENGTH_SHORT).show();
				}
			});
		} else {
			Toast.makeText(context, "网络连接异常", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 *@desc:抽奖，state 1 中奖（data 为奖品），-1 积分不足
	 */
	private void Drawhttp() {
		if (NetWorkUtil.IsNet(context)) {
			RequestParams params = new RequestParams();
			params.put("Id", id);
			HttpUtil.sendHttpByGet(draw_url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String result) {
					super.onSuccess(result);
					JSONObject jsonObject = JSONObject.parseObject(result);
					// Any state other than "1", not only -1, takes the insufficient-points branch.
					if (jsonObject.getString("state").equals("1")) {
						// The dialog opens before the balance refetch, so it appears while the new
						// balance is still loading.
						ShowPrize(jsonObject.getString("data"));
						GetJfhttp();
					} else {
						Toast.makeText(context, "积分不足", Toast.LENGTH_SHORT).show();
					}
				}
				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					Toast.makeText(context, "服务器异常,请稍后重试", Toast.LENGTH_SHORT).show();
				}
			});
		} else {
			Toast.makeText(context, "网络连接异常", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 *@desc:中奖弹框
	 */
	private void ShowPrize(String prize) {
		final Dialog dialog = new Dialog(context, R.style.dialog);
		View view = LayoutInflater.from(context).inflate(R.layout.zj_dialog, null);
		TextView tv1 = (TextView) view.findViewById(R.id.zj_dialog_tv1);
		TextView tv2 = (TextView) view.findViewById(R.id.zj_dialog_tv2);
		Button bt = (Button) view.findViewById(R.id.zj_dialog_bt);
		// A result containing the no-win phrase still arrives with state 1, so only the heading
		// changes to a no-win message while tv2 still shows the server's text.
		if (prize.contains("谢谢参与")) {
			tv1.setText("很遗憾,没有中奖");
		} else {
			tv1.setText("恭喜您获得");
		}
		tv2.setText(prize);
		bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(view);
		dialog.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(context);
		if (IsLoginUtil.IsLogin(context)) {
			// The stored user object is read under key "user" in the "USER" preferences file; its
			// id feeds both requests.
			SharedPreferencesUtil sha = new SharedPreferencesUtil(context, "USER");
			UserEntity userEntity = sha.getObject("user", UserEntity.class);
			id = userEntity.getId();
			// Fetched on every resume, so the balance is current whenever the user comes back to
			// this screen.
			GetJfhttp();
		} else {
			Toast.makeText(context, "登录异常,请稍后重试", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(context);
	}
}
