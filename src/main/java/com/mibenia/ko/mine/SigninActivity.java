/*
 * Runs the daily sign-in screen. On each resume it reads the stored user id and asks the server
 * for the consecutive sign-in day count and whether today is done. It then shows today's points
 * and animates the progress bar to the matching level. Tapping the button sends the day count
 * back; on success it disables the button and animates the bar a step further through addprogress.
 * Both animations share the handler and the runnable field, and signin depends on id and
 * signin_num that onResume and isSignin fill in first.
 */
package com.mibenia.ko.mine;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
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
import com.mibenia.ko.util.NetWorkUtil;
import com.mibenia.ko.util.RoundCornerProgressBar;
import com.mibenia.ko.util.SharedPreferencesUtil;
import com.mibenia.ko.util.SystemBarUtil;
import com.umeng.analytics.MobclickAgent;

public class SigninActivity extends Activity {
	private Context context = this;
	private RoundCornerProgressBar progressBar;
	private TextView tv_1, tv_num;
	private ImageView iv_back;
	private Button bt_signin;
	/**
	 * Step counter for the addprogress animation; it is reset to 0 when that animation ends, so
	 * the next run starts from zero.
	 */
	private int num;
	private UserEntity userEntity;
	private String id;

	private String Signin_url = HttpUtil.URL + "meiriqiandao";// 每日签到
	private String Issignin_url = HttpUtil.URL + "getlianxuqiandaotianshu";// 连续签到天数
	private JSONObject jsonObject;
	/**
	 * Current level of the animation started in isSignin; it grows by 2 or 3 per frame.
	 */
	private float other_num;
	/**
	 * signin_num is the day count parsed from the server; addnum is the level the isSignin
	 * animation climbs to.
	 */
	private float signin_num, addnum;
	private Handler handler = new Handler();
	/**
	 * Shared by both animations; each runnable reposts itself through this field, so starting one
	 * animation replaces the reference the other reposts.
	 */
	private Runnable runnable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signin_activity);
		SystemBarUtil.SetStatusColor(this, R.color.app_ui_title_bg_color_384965);
		ActivityManage.getInstance().addActivity(this);
		initView();
		initEvent();
	}

	private void initView() {
		tv_1 = (TextView) findViewById(R.id.signin_activity_tv1);
		tv_num = (TextView) findViewById(R.id.signin_activity_tv_num);
		iv_back = (ImageView) findViewById(R.id.signin_activity_iv_back);
		bt_signin = (Button) findViewById(R.id.signin_activity_bt_signin);
		progressBar = (RoundCornerProgressBar) findViewById(R.id.signin_activity_progress);
	}

	private void initEvent() {
		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		bt_signin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (NetWorkUtil.IsNet(context)) {
					signin();// 签到请求
				} else {
					Toast.makeText(context, "网络连接异常", Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	/**
	 * Raises the bar from pro in steps of 2 every 10 ms until add is covered: for pro 42 and add
	 * 14 it sets 44, 46 … 56, then at num 16 it stops and resets num; with add 0 it stops on the
	 * first frame without moving the bar.
	 */
	public void addprogress(final int pro, final int add) {
		System.out.println("---------pro------------"+pro);
		System.out.println("---------add------------"+add);
		// 单次签到
		runnable = new Runnable() {

			@Override
			public void run() {
				num += 2;
				if (num <= add) {
				
					progressBar.setProgress(pro + num);// 设置进度
					handler.postDelayed(runnable, 10);
				} else {
					handler.removeCallbacks(runnable);
					num = 0;
				}
			}
		};
		handler.post(runnable);
	}

	/**
	 * 是否签到请求
	 */
	public void isSignin() {
		RequestParams requestParams = new RequestParams();
		requestParams.put("Id", id);// 用户id
		HttpUtil.sendHttpByGet(Issignin_url, requestParams,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						System.out.println("--------result--------" + content);
						// Stored in a field so onFinish, which runs after success or failure, can
						// read it.
						jsonObject = JSONObject.parseObject(content);
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						Toast.makeText(context, "服务器异常,请稍后重试",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onFinish() {
						super.onFinish();
						// 请求失败时没有结果
						if (jsonObject == null) {
							return;
						}
						// 签到天数
						signin_num = Float.parseFloat(jsonObject
								.getString("data"));
						if (jsonObject.getString("state").equals("-1")) {// 今日已经签到
							tv_1.setText("今日已领(分)");
							bt_signin.setClickable(false);// 按钮不能点
							bt_signin.setBackgroundResource(R.drawable.yj_signin);
							// Already signed today, so the count includes today: 3 days gives 10 +
							// 2*5 = 20 points, and 8 or more is capped at 40.
							if (signin_num >= 8) {
								tv_num.setText("40");// 设置积分值
							} else {
								tv_num.setText(((int) (10 + (signin_num - 1) * 5))
										+ "");// 设置积分值

							}
						} else {
							// 未签到

							if (signin_num >= 7) {
								tv_num.setText("40");// 设置积分值
							} else {
								tv_num.setText(((int) (10 + signin_num * 5)) + "");// 设置积分值
							}
							bt_signin.setClickable(true);
						}
						runnable = new Runnable() {

							@Override
							public void run() {

								// Picks the target by day count: up to 4 days it is 14 per day (3
								// days gives 42, climbed by 2 per 60 ms frame); days 5, 6 and 7+
								// target 72, 87 and 102, climbed by 3.
								if (signin_num <= 4) {// 逐日签到
									other_num += 2;
									addnum = signin_num * 14;

								} else if ((int) signin_num == 5) {
									other_num += 3;
									addnum = 72;
								} else if ((int) signin_num == 6) {
									other_num += 3;
									addnum = 87;
								} else if ((int) signin_num >= 7) {
									other_num += 3;
									addnum = 102;
								}
								// Rescheduling stops once other_num passes addnum.
								if (other_num <= addnum) {
									progressBar.setProgress(other_num);// 设置进度
									handler.postDelayed(runnable, 60);
								}
							}
						};
						handler.post(runnable);
					}
				});
	}

	/**
	 * 签到请求
	 */
	public void signin() {
		RequestParams requestParams = new RequestParams();
		requestParams.put("Id", id);// 用户id
		// signin_num comes from the isSignin response; before that response arrives it is 0, so
		// "0" is sent.
		requestParams.put("Day", (int) signin_num + "");// 签到次数
		HttpUtil.sendHttpByGet(Signin_url, requestParams,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						System.out.println("--------result--------" + content);

						tv_1.setText("今日已领(分)");
						bt_signin.setClickable(false);// 按钮不能点
						bt_signin.setBackgroundResource(R.drawable.yj_signin);
						System.out.println("------progressBar--------"
								+ progressBar.getProgress());
						// 进度值
						if (signin_num == 6) {
							addprogress(87, 17);
						} else if (signin_num >= 7) {
							addprogress(100, 0);
						} else if (signin_num == 5) {
							addprogress(72, 15);
						} else {
							addprogress(14 * (int) signin_num, 14);
						}

					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						Toast.makeText(context, "服务器异常,请稍后重试",
								Toast.LENGTH_SHORT).show();
					}
				});

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(context);
		if (IsLoginUtil.IsLogin(context)) {
			if (NetWorkUtil.IsNet(context)) {
				SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(
						context, "USER");
				userEntity = sharedPreferencesUtil.getObject("user",
						UserEntity.class);
				// id must be set here before isSignin or signin run, since both send it as the Id
				// parameter.
				id = userEntity.getId();
				isSignin();// 是否签到请求
			} else {
				Toast.makeText(context, "网络连接异常", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(context, "登陆异常,请稍后重试", Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(context);
	}
}
