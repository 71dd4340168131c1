/*
 * Drives a password-reset screen for accounts keyed by mobile number. When a typed number passes
 * TelNumUtil.isMobile, the screen queries checkTel. The reply sets istelnum, and only istelnum
 * lets the get-code button request a code and start a 60-tick Timer whose ticks reach the UI
 * through timerHandler. Submitting checks the number and code locally, then asks checkCode to
 * verify the code; only a reply of 1 leads to the password checks and the final POST to forgot.
 * Each request sends DesUtil-encrypted values and reads back an integer wrapped in one character
 * on each side.
 */
package com.mibenia.ko;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mibenia.ko.util.ActivityManage;
import com.mibenia.ko.util.DesUtil;
import com.mibenia.ko.util.HttpUtil;
import com.mibenia.ko.util.NetWorkUtil;
import com.mibenia.ko.util.SystemBarUtil;
import com.mibenia.ko.util.TelNumUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 重置密码
 */
public class ResetPWActivity extends Activity {

	/**
	 * Alias of the activity, used as the Context for toasts, network checks and analytics,
	 * including inside the anonymous callbacks.
	 */
	Context context = ResetPWActivity.this;

	private ImageView iv_back;
	private Button bt_commit;
	private Button bt_getcode;
	private EditText edit_tel;
	private EditText edit_code;
	private EditText edit_newpw;
	private EditText edit_againnewpw;

	/**
	 * Trimmed field values, refreshed on each click or text change; the server callbacks read
	 * these fields when their reply arrives.
	 */
	private String tel;
	private String code;
	private String newpw;
	private String againnewpw;

	/**
	 * Countdown for the resend button; a new one is created on each accepted get-code click and
	 * cancelled by timerHandler at zero or in onDestroy.
	 */
	private Timer timer;
	/**
	 * Seconds remaining, decremented on the timer thread just before each message is posted.
	 */
	private int timeLeft;
	/**
	 * Encrypted forms of tel, code and newpw, sent as the Tel, Code and Pwd parameters.
	 */
	private String des_tel;
	private String des_code;
	private String des_newpw;

	/**
	 * Set true only when checkTel answers -1, cleared when it answers 1 or the number fails
	 * isMobile; gates the get-code request.
	 */
	private boolean istelnum = false;// 验证手机号是否注册
	/**
	 * True after the latest edit failed isMobile, false once a number passes; picks which toast
	 * get-code shows when istelnum is false.
	 */
	private boolean issure = false;// 验证手机号是否正确

	// 判断输入的手机号是否注册
	private String judgeTelUrl = HttpUtil.URL + "checkTel";
	// 获取验证码
	private String getCodeUrl = HttpUtil.URL + "sendCheckCode";
	// 判断验证码是否正确
	private String judgeCodeUrl = HttpUtil.URL + "checkCode";
	// 忘记密码
	private String forgotPwUrl = HttpUtil.URL + "forgot";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去除标题栏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// requestWindowFeature must run before setContentView, because Android rejects window
		// features once content is set.
		setContentView(R.layout.reset_pw_activity);
		SystemBarUtil.SetStatusColor(ResetPWActivity.this,
				R.color.app_ui_title_bg_color_384965);
		ActivityManage.getInstance().addActivity(ResetPWActivity.this);
		initView();
		initEvent();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPause so the Umeng analytics agent records when this screen is visible.
		MobclickAgent.onResume(context);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(context);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown so no further TimerTask runs post to timerHandler after the activity
		// is gone.
		if (timer != null) {
			timer.cancel();
		}
	}

	private void initView() {
		iv_back = (ImageView) findViewById(R.id.reset_pw_activity_iv_back);
		bt_commit = (Button) findViewById(R.id.reset_pw_activity_bt_commit);
		bt_getcode = (Button) findViewById(R.id.reset_pw_activity_bt_getcode);
		edit_tel = (EditText) findViewById(R.id.reset_pw_activity_edit_tel);
		edit_code = (EditText) findViewById(R.id.reset_pw_activity_edit_code);
		edit_newpw = (EditText) findViewById(R.id.reset_pw_activity_edit_newpw);
		edit_againnewpw = (EditText) findViewById(R.id.reset_pw_activity_edit_againnewpw);
	}

	private void initEvent() {
		iv_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		// 重置密码
		bt_commit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// All four fields are reread on each click, so the callbacks below work with this
				// attempt's values.
				tel = edit_tel.getText().toString().trim();
				code = edit_code.getText().toString().trim();
				newpw = edit_newpw.getText().toString().trim();
				againnewpw = edit_againnewpw.getText().toString().trim();
				try {
					// Encryption runs before any validation; if it throws, the catch below only
					// prints the stack trace and no toast appears.
					des_tel = DesUtil.EncryptAsDoNet(tel, DesUtil.DesKey);
					des_code = DesUtil.EncryptAsDoNet(code, DesUtil.DesKey);
					des_newpw = DesUtil.EncryptAsDoNet(newpw, DesUtil.DesKey);
					// Local checks in order: non-empty number, isMobile, non-empty code, network;
					// each failure shows its own toast and sends nothing.
					if (tel.length() > 0 && tel != null) {
						if (TelNumUtil.isMobile(tel)) {
							if (code.length() > 0) {
								if (NetWorkUtil.IsNet(context)) {
									// 验证验证码是否正确
									RequestParams params = new RequestParams();
									params.put("Tel", des_tel);
									params.put("Code", des_code);
									HttpUtil.sendHttpByGet(judgeCodeUrl,
											params, new AsyncHttpResponseHandler() {

												@Override
												public void onSuccess(
														String result) {
													// Drops the first and last characters and parses the
													// rest, so a quoted 1 gives 1; 1 means the code
													// matched, and any other value or a transport
													// failure shows the wrong-code toast.
													int num = Integer.parseInt(result.substring(1, result.length()-1));
													switch (num) {
													case 1:
														// Password rules are checked only after the server
														// accepts the code: at least 6 characters and equal
														// to the confirmation, so abc123 against abc124
														// shows the mismatch toast only after a round trip.
														if (newpw.length() >= 6) {
															if (newpw.equals(againnewpw)) {
																if (NetWorkUtil.IsNet(context)) {
																	// 提交密码
																	RequestParams params = new RequestParams();
																	params.put("Tel",des_tel);
																	params.put("Code",des_code);
																	params.put("Pwd",des_newpw);
																	// A reply of 1 shows success and finishes the
																	// activity; any other reply or a transport failure
																	// shows the reset-failed toast.
																	HttpUtil.sendHttpByPost(
																			forgotPwUrl,
																			params,
																			new AsyncHttpResponseHandler() {

																				@Override
																				public void onSuccess(
																						String result) {
																					int number = Integer.parseInt(result.substring(1, result.length()-1));
																					switch (number) {
																					case 1:
																						Toast.makeText(context,"修改成功",Toast.LENGTH_SHORT).show();
																						finish();
																						break;

																					default:
																						Toast.makeText(context,"重设密码失败",Toast.LENGTH_SHORT).show();
																						break;
																					}
																				}

																				@Override
																				public void onFailure(
																						Throwable arg0,
																						String arg1) {
																					Toast.makeText(context,"重设密码失败",Toast.LENGTH_SHORT).show();
																				}
																			});
																} else {
																	Toast.makeText(context,"网络连接异常",Toast.LENGTH_SHORT).show();
																}
															} else {
																Toast.makeText(context,"两次密码不一致",Toast.LENGTH_SHORT).show();
															}
														} else {
															// A length below 6 is split into empty, with its own
															// toast, or 1 to 5 characters.
															if (newpw.length() == 0) {
																Toast.makeText(context,"密码不能为空",Toast.LENGTH_SHORT).show();
															} else {
																Toast.makeText(context,"密码长度至少6位以上",Toast.LENGTH_SHORT).show();
															}
														}
														break;

													default:
														Toast.makeText(context,"验证码错误",Toast.LENGTH_SHORT).show();
														break;
													}
												}

												@Override
												public void onFailure(
														Throwable arg0,
														String arg1) {
													Toast.makeText(context,"验证码错误",Toast.LENGTH_SHORT).show();
												}
											});
								} else {
									Toast.makeText(context, "网络连接异常",Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast.makeText(context,"请输入验证码",Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(context,"请输入正确的手机号",Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(context, "请输手机号",Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// 手机号
		edit_tel.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs after every edit, but only a number passing isMobile sends a checkTel
				// request.
				tel = edit_tel.getText().toString().trim();
				try {
					des_tel = DesUtil.EncryptAsDoNet(tel, DesUtil.DesKey);
					if (TelNumUtil.isMobile(edit_tel.getText().toString()
							.trim())) {
						// Marks the format as valid; istelnum keeps its old value until the reply
						// arrives.
						issure = false;
						if (NetWorkUtil.IsNet(context)) {
							// 判断输入的手机号是否存在
							RequestParams params = new RequestParams();
							params.put("Tel", des_tel);
							HttpUtil.sendHttpByGet(judgeTelUrl, params,
									new AsyncHttpResponseHandler() {

										@Override
										public void onSuccess(String result) {
											// -1 sets istelnum and turns the button blue; 1 clears
											// it, greys the button and shows the not-registered
											// toast; other values only toast and leave istelnum as
											// it was.
											int num = Integer.parseInt(result.substring(1, result.length()-1));
											switch (num) {
											case -1:
												istelnum = true;
												bt_getcode.setBackgroundResource(R.drawable.bt_blue_bg);
												break;
											case 1:
												istelnum = false;
												bt_getcode.setBackgroundResource(R.drawable.bt_bg_gray1);
												Toast.makeText(context,"手机号未注册",Toast.LENGTH_SHORT).show();
												break;
											default:
												Toast.makeText(context,"手机号不存在",Toast.LENGTH_SHORT).show();
												break;
											}

										}

										@Override
										public void onFailure(
												Throwable arg0, String arg1) {
											Toast.makeText(context,"手机号不存在",Toast.LENGTH_SHORT).show();
										}
									});
						} else {
							Toast.makeText(context, "网络连接异常",Toast.LENGTH_SHORT).show();
						}
					} else {
						// A failing number resets both flags and greys the button, so a get-code
						// click then shows the enter-correct-number toast.
						issure = true;
						istelnum = false;
						bt_getcode.setBackgroundResource(R.drawable.bt_bg_gray1);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// 获取验证码
		bt_getcode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tel = edit_tel.getText().toString().trim();
				// Checks in order: non-empty number, network, then istelnum from the last checkTel
				// reply; the countdown starts before the code request is sent.
				if (tel.length() > 0) {
					if (NetWorkUtil.IsNet(context)) {
						if (istelnum) {
							bt_getcode.setEnabled(true);
							timer = new Timer();
							timeLeft = 60;
							// Ticks at once and then every 1000 ms. The first message carries 59,
							// and the sixtieth tick, about 59 s later, carries 0.
							timer.schedule(new TimerTask() {
								public void run() {
									Message message = new Message();
									message.what = MSG_TIME_LEFT;
									message.obj = --timeLeft;
									timerHandler.sendMessage(message);
								}
							}, 0, 1000);
							try {
								des_tel = DesUtil.EncryptAsDoNet(tel,DesUtil.DesKey);
								RequestParams params = new RequestParams();
								params.put("Tel", des_tel);
								HttpUtil.sendHttpByGet(getCodeUrl, params,
										new AsyncHttpResponseHandler() {

											@Override
											public void onSuccess(String result) {
												// 1 means sent, -1 reports the number as empty, and
												// any other value or a transport failure shows the
												// failure toast; the countdown keeps running in
												// every case.
												int num = Integer.parseInt(result.substring(1, result.length()-1));
												switch (num) {
												case 1:
													Toast.makeText(context,"验证码已发送,请注意接受",Toast.LENGTH_SHORT).show();
													break;
												case -1:
													Toast.makeText(context,"您输入的号码为空号",Toast.LENGTH_SHORT).show();
													break;
												default:
													Toast.makeText(context,"获取验证码失败",Toast.LENGTH_SHORT).show();
													break;
												}
											}

											@Override
											public void onFailure(Throwable arg0,String arg1) {
												Toast.makeText(context,"获取验证码失败",Toast.LENGTH_SHORT).show();
											}
										});
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							if (issure) {
								Toast.makeText(context,"请输入正确手机号",Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(context,"手机号未注册",Toast.LENGTH_SHORT).show();
							}
						}
					} else {
						Toast.makeText(context, "网络连接异常",Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(context,"请输入手机号码",Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * The what tag shared by the TimerTask messages and timerHandler.
	 */
	private static final int MSG_TIME_LEFT = 291;
	/**
	 * Created with the activity on the main thread, so messages posted from the timer thread
	 * update the button on the UI thread.
	 */
	Handler timerHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_TIME_LEFT:
				int time = (Integer) msg.obj;
				// A nonzero count greys and disables the button and shows the seconds; 0
				// re-enables it with the retry label and cancels timer.
				if (time != 0) {
					bt_getcode.setBackgroundResource(R.drawable.bt_bg_gray1);
					bt_getcode.setText(time + "s后重发");
					bt_getcode.setEnabled(false);
				} else {
					bt_getcode.setBackgroundResource(R.drawable.bt_blue_bg);
					bt_getcode.setText("重新获取");
					bt_getcode.setEnabled(true);
					timer.cancel();
				}
				break;
			}

		}
	};
}
