/*
 * Runs the phone-number sign-up screen: the user types a mobile number, asks for a verification
 * code, enters a password twice and submits. The phone field's watcher checks each valid number
 * with the server, stores the result in isRegister and colours the get-code button to match. A
 * get-code press starts a 60-second countdown, in which a Timer posts ticks to timerHandler, and
 * asks the server to send a code. Submitting checks the fields locally, then chains three
 * requests: code check, account creation, login. The fields tel, telByDes and pwByDes are written
 * before these requests start and read later inside their callbacks; on login the user is saved to
 * preferences, given a push alias through mHandler, and sent to MainActivity.
 */
package com.mibenia.ko;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mibenia.ko.entity.UserEntity;
import com.mibenia.ko.find.WebActivity;
import com.mibenia.ko.util.ActivityManage;
import com.mibenia.ko.util.DesUtil;
import com.mibenia.ko.util.HttpUtil;
import com.mibenia.ko.util.JumpActivityUtil;
import com.mibenia.ko.util.NetWorkUtil;
import com.mibenia.ko.util.SharedPreferencesUtil;
import com.mibenia.ko.util.SystemBarUtil;
import com.mibenia.ko.util.TelNumUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class RegisterActivity extends Activity implements OnClickListener {
	/**
	 * Activity reference shared by toasts, dialogs, intents and the push and analytics calls.
	 */
	Context context = RegisterActivity.this;

	private ImageView iv_pwdis, iv_teldis, iv_againpwdis, iv_back;
	private EditText et_pw, et_tel, et_code, et_againpw;
	private Button bt_sure, bt_getcode;
	/**
	 * tel is written only by the phone watcher, and only when the number passes
	 * TelNumUtil.isMobile; submit reads this field, not et_tel, so an invalid number reaches
	 * submit as null.
	 */
	private String tel, code, password, againpw;
	private TextView tv_service;

	/**
	 * Endpoint URLs are formed by appending a method name to the HttpUtil.URL base.
	 */
	private String getCodeUrl = HttpUtil.URL + "sendCheckCode";
	private String checkTelUrl = HttpUtil.URL + "checkTel";
	private String checkCodeUrl = HttpUtil.URL + "checkCode";
	private String creatUserUrl = HttpUtil.URL + "createUser";
	private String loginUrl = HttpUtil.URL + "Login";

	private Timer timer;
	/**
	 * Seconds left in the resend countdown; the TimerTask decrements it on the timer thread before
	 * sending each tick.
	 */
	private int timeLeft;
	/**
	 * One dialog, built in onCreate, covers the create-user and login requests and is dismissed on
	 * each of their outcomes.
	 */
	private Dialog dialog;
	private View view;
	private TextView text;
	// -----------------------des加密后的输入----------
	private String telByDes;
	private String codeByDes;
	private String pwByDes;
	// 标识电话号是否正确的标签
	private boolean isTelTrue;
	// 标识电话号是否已被注册
	private boolean isRegister;
	// 标识网络是否异常
	private boolean issure;

	// 声明Handler 用来实现timer效果
	Handler timerHandler = new Handler() {
		// Each tick carries the remaining seconds in obj. A positive value greys and disables the
		// button with a countdown label; zero re-enables it with a retry label and stops the
		// timer. Example: the first tick fires at once with 59, and the 60th tick brings 0.
		public void handleMessage(Message msg) {
			// 291 is the what value the TimerTask in onClick uses; any other message is ignored.
			if (msg.what == 291) {
				int time = (Integer) msg.obj;
				if (time == 0) {
					bt_getcode.setBackgroundColor(Color.parseColor("#64caff"));
					bt_getcode.setText("重新获取");
					bt_getcode.setEnabled(true);
					// Cancelling at zero stops further ticks, so timeLeft does not go below zero.
					timer.cancel();
				} else {
					bt_getcode
							.setBackgroundResource(R.color.app_color_bt_select_gray);
					bt_getcode.setText(time + "s后可重发");
					bt_getcode.setEnabled(false);

				}
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_activity_layout);
		SystemBarUtil.SetStatusColor(this, R.color.app_ui_title_bg_color_384965);
		// Registers this screen with ActivityManage.
		ActivityManage.getInstance().addActivity(this);
		// The dialog and its inflated view are made once here and reused on every submit, so
		// repeated submits do not build new dialogs.
		dialog = new Dialog(context, R.style.dialog);
		view = LayoutInflater.from(context).inflate(R.layout.logindialog, null);
		text = (TextView) view.findViewById(R.id.textlogin);
		text.setText("注册成功,正在登陆 . . .");
		dialog.setContentView(view);
		initView();
		initEvent();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng session tracking; this call pairs with the onPause call below.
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
		// Stops the countdown so the TimerTask no longer posts ticks once the screen is gone;
		// timer stays null if get-code was never pressed.
		if (timer != null) {
			timer.cancel();
		}
	}

	/**
	 * Must run before initEvent, which attaches listeners to these views.
	 */
	private void initView() {
		iv_againpwdis = (ImageView) findViewById(R.id.register_activity_iv_againpwdis);
		iv_teldis = (ImageView) findViewById(R.id.register_activity_iv_teldis);
		iv_pwdis = (ImageView) findViewById(R.id.register_activity_iv_pwdis);
		iv_back = (ImageView) findViewById(R.id.register_activity_iv_back);
		et_pw = (EditText) findViewById(R.id.register_activity_edit_pw);
		et_tel = (EditText) findViewById(R.id.register_activity_edit_tel);
		et_code = (EditText) findViewById(R.id.register_activity_edit_code);
		et_againpw = (EditText) findViewById(R.id.register_activity_edit_againpw);
		bt_sure = (Button) findViewById(R.id.register_activity_bt_sure);
		bt_getcode = (Button) findViewById(R.id.register_activity_bt_getcode);
		tv_service = (TextView) findViewById(R.id.register_activity_tv_service);
	}

	/**
	 * Wires the click listeners, the submit chain and the text watchers that show the clear icons
	 * and check the phone number.
	 */
	private void initEvent() {
		bt_getcode.setOnClickListener(this);
		tv_service.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		bt_sure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Code and both passwords are read and trimmed when the click happens; the phone
				// value comes from the tel field set by the watcher.
				code = et_code.getText().toString().trim();
				password = et_pw.getText().toString().trim();
				againpw = et_againpw.getText().toString().trim();
				try {
					// ----------------合法验证思路-----------------------------
					if (tel == null || tel.length() == 0) {
						Toast.makeText(context, "请输入手机号", Toast.LENGTH_SHORT)
								.show();
						return;
					}
					if (code.length() == 0 || code == null) {
						Toast.makeText(context, "请输入验证码",
								Toast.LENGTH_SHORT).show();
						return;
					}
					if (password.length() <= 0 || password == null) {
						Toast.makeText(context, "请输入密码", Toast.LENGTH_SHORT)
								.show();
						return;
					}
					if (password.length() < 6) {
						Toast.makeText(context, "密码长度至少为6位",
								Toast.LENGTH_SHORT).show();
						return;
					}
					// Reached only when the length is at least 6, because the check above returns
					// on shorter passwords.
					if (password.length() >= 6) {
						if (!password.equals(againpw)) {
							Toast.makeText(context, "两次输入密码不一致",
									Toast.LENGTH_SHORT).show();
							return;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Offline: only a toast, and no request is sent.
				if (NetWorkUtil.IsNet(context)) {
					try {
						// ----------------des加密----------
						telByDes = DesUtil.EncryptAsDoNet(tel, DesUtil.DesKey);
						// Encrypted values go into fields, not locals, so the nested create and
						// login callbacks can reuse them after this method returns.
						codeByDes = DesUtil.EncryptAsDoNet(code,
								DesUtil.DesKey);
						pwByDes = DesUtil.EncryptAsDoNet(password,
								DesUtil.DesKey);

						RequestParams params = new RequestParams();
						params.put("Tel", telByDes);
						params.put("Code", codeByDes);
						// First step: the server checks the phone and code pair, and the reply
						// decides whether account creation starts.
						HttpUtil.sendHttpByGet(checkCodeUrl, params,
								new AsyncHttpResponseHandler() {
									@Override
									public void onSuccess(int arg0, String arg1) {
										super.onSuccess(arg0, arg1);
										System.out
												.println("----------success----------"
														+ arg1);
										// The first and last characters of the body are stripped
										// before comparing; for example, a three-character body
										// like "1" wrapped in quotes becomes 1.
										String code = arg1.substring(1,
												arg1.length() - 1);
										if (code.equals("1")) {
											// Stops the resend countdown once the code is
											// accepted; the button keeps the label of its last
											// tick.
											if (timer != null) {
												timer.cancel();
											}
											dialog.show();
											RequestParams params = new RequestParams();
											params.put("Tel", telByDes);
											params.put("Pwd", pwByDes);
											// Second step: creates the account. Any success
											// response, whatever its body, moves on to login with
											// the same encrypted phone and password.
											HttpUtil.sendHttpByPost(
													creatUserUrl, params,
													new AsyncHttpResponseHandler() {
														public void onSuccess(
																int statusCode,
																String arg1) {
															super.onSuccess(
																	statusCode,
																	arg1);
															System.out
																	.println("-----jsonResult-----"
																			+ arg1);
															RequestParams paramss = new RequestParams();
															paramss.put("Tel",
																	telByDes);
															paramss.put("Pwd",
																	pwByDes);
															// Third step: logs in so the new user lands on the
															// main screen signed in.
															HttpUtil.sendHttpByPost(
																	loginUrl,
																	paramss,
																	new AsyncHttpResponseHandler() {
																		public void onSuccess(
																				String result) {
																			// 账号或密码错误时返回"-1",不是用户对象
																			if (!result.startsWith("{")) {
																				// A body that is not JSON goes to this handler's own
																				// onFailure with a null throwable, which dismisses
																				// the dialog and asks the user to log in by hand.
																				onFailure(null, result);
																				return;
																			}
																			// Copies each server field into a UserEntity by
																			// name.
																			JSONObject object = JSONObject
																					.parseObject(result);
																			UserEntity userEntity = new UserEntity();
																			userEntity
																					.setPassword(object
																							.getString("password"));
																			userEntity
																					.setUsername(object
																							.getString("username"));
																			userEntity
																					.setNickname(object
																							.getString("nickname"));
																			userEntity
																					.setAddress(object
																							.getString("address"));
																			userEntity
																					.setGender(object
																							.getString("gender"));
																			userEntity
																					.setIdcard(object
																							.getString("idcard"));
																			userEntity
																					.setEmail(object
																							.getString("email"));
																			userEntity
																					.setIcon(object
																							.getString("icon"));
																			userEntity
																					.setTel(object
																							.getString("tel"));
																			userEntity.setId(object
																					.getString("id"));
																			userEntity.setQq(object.getString("qq"));
																			// Stores the user as an object under key "user" in
																			// the "USER" preferences file.
																			SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(
																					context,
																					"USER");
																			sharedPreferencesUtil
																					.setObject(
																							"user",
																							userEntity);
																			// The tel in the response is DES-encrypted and is
																			// decrypted before it is used as the push alias; if
																			// decryption throws, the alias is skipped but
																			// navigation still happens.
																			String tel = null;
																			try {
																				tel = DesUtil.DecryptDoNet(
																						object.getString("tel"),
																						DesUtil.DesKey);
																				mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, tel));
																			} catch (Exception e) {
																				e.printStackTrace();
																			}
																			// Opens MainActivity with the "pager" extra set to
																			// "3".
																			Intent intent = new Intent(
																					context,
																					MainActivity.class);
																			intent.putExtra(
																					"pager",
																					"3");
																			JumpActivityUtil
																					.JumpActivity(
																							RegisterActivity.this,
																							intent);
																			dialog.dismiss();
																		};

																		@Override
																		public void onFailure(
																				Throwable arg0,
																				String arg1) {
																			super.onFailure(
																					arg0,
																					arg1);
																			dialog.dismiss();
																			Toast.makeText(
																					context,
																					"登录失败,请手动登录",
																					Toast.LENGTH_SHORT)
																					.show();
																		}
																	});
														}

														@Override
														public void onFailure(
																Throwable arg0,
																String arg1) {
															super.onFailure(
																	arg0, arg1);
															// Account creation failed: closes the dialog and
															// shows the response body after the failure text.
															dialog.dismiss();
															Toast.makeText(
																	context,
																	"注册失败"
																			+ arg1,
																	Toast.LENGTH_SHORT)
																	.show();
														}

													});
										} else if (code.equals("-1")) {
											Toast.makeText(context, "验证码错误",
													Toast.LENGTH_SHORT).show();
										}
									}

									@Override
									public void onFailure(Throwable arg0,
											String arg1) {
										// A failed code-check request is only logged, with no
										// toast.
										super.onFailure(arg0, arg1);
										System.out
												.println("-----------erro---------"
														+ arg1);
									}

								});
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(context, "网络连接异常！", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});

		// Each clear icon empties its own field; that field's watcher then hides the icon, because
		// the text length is 0.
		iv_pwdis.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				et_pw.setText("");
			}
		});

		iv_teldis.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				et_tel.setText("");
			}
		});

		iv_againpwdis.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				et_againpw.setText("");
			}
		});
		// 再次输入密码、密码框删除按钮的显示与隐藏
		et_againpw.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The clear icon is shown only while the field holds at least one character.
				if (et_againpw.getText().toString().length() > 0) {
					iv_againpwdis.setVisibility(View.VISIBLE);
				} else {
					iv_againpwdis.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// 密码框删除按钮的显示与隐藏
		et_pw.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (et_pw.getText().toString().length() > 0) {
					iv_pwdis.setVisibility(View.VISIBLE);
				} else {
					iv_pwdis.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		et_tel.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (et_tel.getText().toString().length() > 0) {
					iv_teldis.setVisibility(View.VISIBLE);
				} else {
					iv_teldis.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs after every edit, so each edit that leaves a valid number sends a new
				// checkTel request.
				boolean isTelNum = TelNumUtil
						.isMobile(et_tel.getText().toString().trim());
				if (isTelNum) {
					isTelTrue = true;
					// tel is set only for a valid number; the else branch resets it to null and
					// greys the button.
					tel = et_tel.getText().toString().trim();
					if (NetWorkUtil.IsNet(context)) {
						try {
							telByDes = DesUtil.EncryptAsDoNet(tel,
									DesUtil.DesKey);
							RequestParams params = new RequestParams();
							params.put("Tel", telByDes);
							HttpUtil.sendHttpByGet(checkTelUrl, params,
									new AsyncHttpResponseHandler() {
										@Override
										public void onSuccess(String arg0) {
											// Same stripping as the code check: "1" means the
											// number is free and the button turns active, "-1"
											// means it is already registered.
											String code = arg0.substring(1,
													arg0.length() - 1);
											if (code.equals("1")) {
												isRegister = false;
												bt_getcode
														.setBackgroundColor(Color
																.parseColor("#64caff"));
											} else if (code.equals("-1")) {
												isRegister = true;
												bt_getcode
														.setBackgroundResource(R.color.app_color_bt_select_gray);
												Toast.makeText(context,
														"该手机号已被注册！",
														Toast.LENGTH_SHORT)
														.show();
											}
										}

										@Override
										public void onFailure(Throwable arg0,
												String arg1) {
											Toast.makeText(context, arg1, 5000)
													.show();
										}
									});
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						// Valid number but no network: issure is set so that a later get-code
						// press shows a network message.
						issure = true;
						Toast.makeText(context, "网络连接异常！",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					isTelTrue = false;
					tel = null;
					bt_getcode
							.setBackgroundResource(R.color.app_color_bt_select_gray);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_activity_iv_back:
			finish();
			break;
		// -------------------点击获得验证码----
		case R.id.register_activity_bt_getcode:
			// A code is requested only when the number is valid, the device is online and the last
			// server check did not report the number as registered.
			if (isTelTrue) {
				if (NetWorkUtil.IsNet(context)) {
					if (!isRegister) {
						// A new Timer is made on each accepted press; schedule with delay 0 and
						// period 1000 gives the first tick at once and then one per second.
						timer = new Timer();
						timeLeft = 60;
						timer.schedule(new  TimerTask(){

							@Override
							public void run() {
								Message message = new Message();
								message.what = 291;
								// Pre-decrement, so the first tick sends 59, not 60.
								message.obj = --timeLeft;
								timerHandler.sendMessage(message);
							}
							
						},0,1000);
						try {
							// This local shadows the telByDes field, so the field keeps the value
							// the watcher set.
							String telByDes = DesUtil.EncryptAsDoNet(tel, DesUtil.DesKey);
							RequestParams params = new RequestParams();
							params.put("Tel", telByDes);
							// A successful send needs no UI change; on failure the response body
							// is shown as a toast.
							HttpUtil.sendHttpByGet(getCodeUrl, params,new AsyncHttpResponseHandler() {
										@Override
										public void onSuccess(int arg0, String arg1) {
											super.onSuccess(arg0, arg1);
										}

										@Override
										public void onFailure(Throwable arg0,String arg1) {
												super.onFailure(arg0, arg1);
												Toast.makeText(context,arg1,Toast.LENGTH_SHORT).show();	
										}
									});
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						Toast.makeText(context, "手机号已被注册", Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					Toast.makeText(context, "网络连接异常", Toast.LENGTH_SHORT)
							.show();
				}

			} else {
				// Invalid or unset number: issure selects the network message over the
				// invalid-number message.
				if (issure) {
					Toast.makeText(context, "网络连接异常", Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(context, "请输入正确的手机号码",
							Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.register_activity_tv_service:
			// Opens WebActivity at the user-agreement page with its title.
			Intent intent = new Intent(context, WebActivity.class);
			intent.putExtra("url", "http://www.app-site.example/Home/agreement");
			intent.putExtra("title", "用户协议");
			JumpActivityUtil.JumpActivity(RegisterActivity.this, intent);
			break;
		default:
			break;
		}
	}
	/**
	 * The what value that routes alias requests to mHandler.
	 */
	private static final int MSG_SET_ALIAS = 1638;

	// ----------极光推送------注册别名tel------------------
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SET_ALIAS:
				JPushInterface.setAliasAndTags(context,
						(String) msg.obj, null, mAliasCallback);
				break;
			}
		}

	};

	/**
	 * Result 0 only logs the alias; result 6002 queues the same alias again through mHandler; any
	 * other code is ignored.
	 */
	public final TagAliasCallback mAliasCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {	
			switch (code) {
			case 0:	System.out.println("----------设置别名成功----------" + alias);					
				break;
			case 6002:
				// 60 * 1000 = 60000 ms, so the retry runs one minute later.
				mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, alias),60 * 1000);
				break;
			default:
				break;
			}
		}
	};
}
