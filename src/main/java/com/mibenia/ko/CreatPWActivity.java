/*
 * Sets a password for the phone number passed in the launching intent, registers the account, then
 * logs in automatically. When the confirm button is released, the password is checked, and the
 * phone and password are DES-encrypted with DesUtil and posted to createUser. That request's
 * success callback posts the same encrypted pair to Login. A JSON-object login reply becomes a
 * UserEntity saved in the "USER" preferences, and the decrypted phone goes through mHandler to
 * become the push alias. MainActivity then opens on pager "3".
 */
package com.mibenia.ko;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mibenia.ko.entity.UserEntity;
import com.mibenia.ko.util.ActivityManage;
import com.mibenia.ko.util.DesUtil;
import com.mibenia.ko.util.HttpUtil;
import com.mibenia.ko.util.JumpActivityUtil;
import com.mibenia.ko.util.NetWorkUtil;
import com.mibenia.ko.util.SharedPreferencesUtil;
import com.mibenia.ko.util.SystemBarUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.Set;

public class CreatPWActivity extends Activity {

	/**
	 * Captured at construction so that anonymous listeners and callbacks can pass the activity as
	 * a Context.
	 */
	private Context context = this;

	private TextView text;
	private Dialog dialog;

	private String tel;
	private String telByDes;
	private String pwd;
	private String pwdByDes;

	private Button bt_sure;
	private EditText pwdEditText;

	/**
	 * Both endpoints are built from the shared HttpUtil.URL base, so changing the base moves
	 * registration and login together.
	 */
	private String creatUserUrl = HttpUtil.URL + "createUser";
	private String loginUrl = HttpUtil.URL + "Login";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.creatpw_activity);
		SystemBarUtil.SetStatusColor(this, R.color.app_ui_title_bg_color_384965);
		ActivityManage.getInstance().addActivity(this);
		// One dialog is built here and reused by every submit attempt. It is shown before the
		// requests start and stays up across both of them.
		dialog = new Dialog(context, R.style.dialog);
		View view = LayoutInflater.from(context).inflate(R.layout.logindialog, null);
		text = (TextView) view.findViewById(R.id.textlogin);
		text.setText("注册成功,正在登陆 . . .");
		dialog.setContentView(view);
		initView();
		initEvent();
	}

	/*
	 记录在线时长
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(context);
	}

	/*
	 记录在线时长
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(context);
	}

	private void initView() {
		bt_sure = (Button) findViewById(R.id.creatpw_activity_bt_sure);
		pwdEditText = (EditText) findViewById(R.id.creatpw_activity_edit_pw);
		// The phone number comes only from the "tel" extra of the launching intent. It is read
		// once, and each submit attempt uses that value.
		tel = getIntent().getStringExtra("tel");
	}

	private void initEvent() {
		// A touch listener is used instead of a click listener. ACTION_DOWN shows the pressed
		// background, and ACTION_UP restores it and runs the submit. Returning false lets the
		// button's normal touch handling continue.
		bt_sure.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					bt_sure.setBackgroundResource(R.drawable.bt_bg_select);
					break;
				case MotionEvent.ACTION_UP:
					bt_sure.setBackgroundResource(R.drawable.bt_blue_bg);
					// Whitespace is trimmed before the length check, so "  abc123 " becomes
					// "abc123" (6 characters) and passes.
					pwd = pwdEditText.getText().toString().trim();

					if (pwd.length() == 0 || pwd == null) {
						Toast.makeText(context, "你还未输入密码！", Toast.LENGTH_SHORT).show();
						break;
					}
					// Requires at least six characters, so "12345" gets a toast and nothing is
					// sent.
					if (!(pwd.length() >= 6)) {
						Toast.makeText(context, "请设置六位以上密码！", Toast.LENGTH_SHORT).show();
						break;
					}
					// The dialog appears before the network check, so the no-network branch below
					// has to dismiss it.
					dialog.show();
					if (NetWorkUtil.IsNet(context)) {
						try {
							// The encrypted values are kept in fields so the nested login callback
							// can send exactly the same pair that was registered.
							telByDes = DesUtil.EncryptAsDoNet(tel, DesUtil.DesKey);
							pwdByDes = DesUtil.EncryptAsDoNet(pwd, DesUtil.DesKey);
							RequestParams params = new RequestParams();
							params.put("Tel", telByDes);
							params.put("Pwd", pwdByDes);
							HttpUtil.sendHttpByPost(creatUserUrl, params, new AsyncHttpResponseHandler() {
								// The registration reply is only printed. Any success status moves
								// on to login, whatever the body says.
								public void onSuccess(int statusCode, String content) {
									super.onSuccess(statusCode, content);
									System.out.println("-----jsonResult-----" + content);

									// 注册后自动登录
									RequestParams paramss = new RequestParams();
									paramss.put("Tel", telByDes);
									paramss.put("Pwd", pwdByDes);
									HttpUtil.sendHttpByPost(loginUrl, paramss, new AsyncHttpResponseHandler() {
										public void onSuccess(String result) {
											// 账号或密码错误时返回"-1",不是用户对象
											if (!result.startsWith("{")) {
												// The non-object reply goes through this handler's
												// own onFailure, which dismisses the dialog and asks
												// the user to log in by hand.
												onFailure(null, result);
												return;
											}
											JSONObject object = JSONObject.parseObject(result);
											UserEntity userEntity = new UserEntity();
											userEntity.setPassword(object.getString("password"));
											userEntity.setUsername(object.getString("username"));
											userEntity.setAddress(object.getString("address"));
											userEntity.setGender(object.getString("gender"));
											userEntity.setIdcard(object.getString("idcard"));
											userEntity.setEmail(object.getString("email"));
											userEntity.setIcon(object.getString("icon"));
											userEntity.setTel(object.getString("tel"));
											userEntity.setId(object.getString("id"));
											userEntity.setQq(object.getString("qq"));
											// The whole user object is saved under key "user" in
											// the "USER" preferences before navigating.
											SharedPreferencesUtil util = new SharedPreferencesUtil(context, "USER");
											util.setObject("user", userEntity);
											try {
												// The server returns tel encrypted, so it is
												// decrypted before being used as the alias. A
												// decryption error is caught, and navigation to
												// MainActivity still happens.
												String tel = DesUtil.DecryptDoNet(object.getString("tel"), DesUtil.DesKey);
												mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, tel));
											} catch (Exception e) {
												e.printStackTrace();
											}
											Intent intent = new Intent(context, MainActivity.class);
											// Tells MainActivity which page to open first.
											intent.putExtra("pager", "3");
											JumpActivityUtil.JumpActivity(CreatPWActivity.this, intent);
											dialog.dismiss();
										};

										public void onFailure(Throwable error, String content) {
											super.onFailure(error, content);
											dialog.dismiss();
											Toast.makeText(context, "登录失败,请手动登录", Toast.LENGTH_SHORT).show();
										}
									});

								};

								@Override
								public void onFailure(Throwable error, String content) {
									super.onFailure(error, content);
									dialog.dismiss();
									// The failure content from the server or transport is appended
									// to the toast text.
									Toast.makeText(context, "注册失败" + content, Toast.LENGTH_SHORT).show();
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}

					} else {
						// Without a network, no request is made and the dialog shown above is
						// closed.
						dialog.dismiss();
						Toast.makeText(context, "网络连接异常！", Toast.LENGTH_SHORT).show();
					}
					break;
				}
				return false;
			}
		});
	}

	/**
	 * The message code for alias requests; the alias string travels in Message.obj.
	 */
	private static final int MSG_SET_ALIAS = 1638;
	/**
	 * Created while the activity is constructed on the main thread, so alias calls and their
	 * delayed retries run on that thread's looper.
	 */
	private final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SET_ALIAS:
				// 设置极光推送别名
				JPushInterface.setAliasAndTags(context, (String) msg.obj, null, mAliasCallback);
				break;
			}
		}
	};

	/**
	 * Code 0 only logs the alias, and code 6002 schedules a retry. Every other result code is
	 * ignored, with no retry.
	 */
	public final TagAliasCallback mAliasCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			switch (code) {
			case 0:
				System.out.println("----------设置别名成功----------" + alias);
				break;
			case 6002:
				// 设置超时，一分钟后重试
				mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
				break;
			}

		}
	};
}
