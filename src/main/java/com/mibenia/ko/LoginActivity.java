/*
 * Login screen: reads a phone number and password, checks that both are non-empty and that a
 * network is available, then posts both values, encrypted with DesUtil.EncryptAsDoNet, to the
 * Login endpoint while a modal dialog shows. A reply beginning with "{" is parsed into a
 * UserEntity, saved through SharedPreferencesUtil, and the activity finishes. Any other reply is
 * reported as a wrong account or password. After a successful login the typed phone number goes to
 * mHandler, which registers it as the push alias. mAliasCallback queues the same message again a
 * minute later whenever the push service answers 6002. Each field's clear icon is visible only
 * while that field has text.
 */
package com.mibenia.ko;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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
import com.mibenia.ko.util.ActivityManage;
import com.mibenia.ko.util.DesUtil;
import com.mibenia.ko.util.HttpUtil;
import com.mibenia.ko.util.JumpActivityUtil;
import com.mibenia.ko.util.NetWorkUtil;
import com.mibenia.ko.util.SharedPreferencesUtil;
import com.mibenia.ko.util.SystemBarUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.Set;

/**
 * 登录
 */
public class LoginActivity extends Activity implements OnClickListener {
	/**
	 * Same object as this. Used wherever a Context is needed, including inside the anonymous
	 * handlers, where this would mean the handler itself.
	 */
	Context context = LoginActivity.this;

	private ImageView iv_back, iv_teldis, iv_pwdis;
	private EditText et_tel, et_pw;
	private Button bt_login;
	private TextView tv_forget, tv_register;
	/**
	 * Trimmed field values from the latest login() call. tel is also the value later sent as the
	 * push alias.
	 */
	private String tel, password;

	/**
	 * Full login address: the shared base URL from HttpUtil with "Login" appended.
	 */
	private String loginUrl = HttpUtil.URL + "Login";

	/**
	 * Built once in onCreate and reused for every attempt. It is shown just before the request and
	 * dismissed in both response callbacks, so any new response path must dismiss it too.
	 */
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		SystemBarUtil.SetStatusColor(this, R.color.app_ui_title_bg_color_384965);
		ActivityManage.getInstance().addActivity(this);
		// The dialog uses the custom logindialog layout, with its text set once to a fixed
		// logging-in message.
		dialog = new Dialog(context, R.style.dialog);
		View view = LayoutInflater.from(context).inflate(R.layout.logindialog, null);
		TextView text = (TextView) view.findViewById(R.id.textlogin);
		text.setText("正在登陆 . . .");
		dialog.setContentView(view);
		// initView must run first, because initEvent attaches listeners to the views that initView
		// looks up.
		initView();
		initEvent();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Analytics session start, paired with the call in onPause so each visible period is
		// counted.
		MobclickAgent.onResume(context);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(context);
	}

	private void initView() {
		iv_back = (ImageView) findViewById(R.id.login_activity_iv_back);
		iv_teldis = (ImageView) findViewById(R.id.login_activity_iv_teldis);
		iv_pwdis = (ImageView) findViewById(R.id.login_activity_iv_pwdis);
		et_tel = (EditText) findViewById(R.id.login_activity_edit_tel);
		et_pw = (EditText) findViewById(R.id.login_activity_edit_pw);
		bt_login = (Button) findViewById(R.id.login_activity_bt_login);
		tv_forget = (TextView) findViewById(R.id.login_activity_forget_pw_text);
		tv_register = (TextView) findViewById(R.id.login_activity_register_text);
	}

	private void initEvent() {
		iv_back.setOnClickListener(this);
		iv_teldis.setOnClickListener(this);
		iv_pwdis.setOnClickListener(this);
		bt_login.setOnClickListener(this);
		tv_forget.setOnClickListener(this);
		tv_register.setOnClickListener(this);
		// 手机号、密码框删除按钮的显示与隐藏
		et_tel.addTextChangedListener(new DisWatcher(iv_teldis));
		et_pw.addTextChangedListener(new DisWatcher(iv_pwdis));
	}

	@Override
	public void onClick(View v) {
		// One listener serves all six clickable views, dispatched by view id. The clear icons
		// empty their field, and the field's DisWatcher then hides the icon.
		switch (v.getId()) {
		case R.id.login_activity_iv_back:
			finish();
			break;
		case R.id.login_activity_iv_teldis:
			et_tel.setText("");
			break;
		case R.id.login_activity_iv_pwdis:
			et_pw.setText("");
			break;
		case R.id.login_activity_bt_login:
			login();
			break;
		case R.id.login_activity_forget_pw_text:
			JumpActivityUtil.JumpActivity(LoginActivity.this, new Intent(context, ResetPWActivity.class));
			break;
		case R.id.login_activity_register_text:
			JumpActivityUtil.JumpActivity(LoginActivity.this, new Intent(context, RegisterActivity.class));
			break;
		default:
			break;
		}
	}

	/**
	 * Checks run in order: empty phone, empty password, no network. The first failure shows a
	 * toast and returns before any request or dialog. Example: " 138 " trims to "138" and passes
	 * the first check, while an all-space password trims to "" and stops at the second.
	 */
	private void login() {
		tel = et_tel.getText().toString().trim();
		password = et_pw.getText().toString().trim();
		if (tel.length() == 0) {
			Toast.makeText(context, "请输入手机号", Toast.LENGTH_SHORT).show();
			return;
		}
		if (password.length() == 0) {
			Toast.makeText(context, "请输入密码", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!NetWorkUtil.IsNet(context)) {
			Toast.makeText(context, "网络连接异常", Toast.LENGTH_SHORT).show();
			return;
		}
		// If encryption throws, the catch below is reached before dialog.show(), so no dialog is
		// left open.
		try {
			RequestParams params = new RequestParams();
			params.put("Tel", DesUtil.EncryptAsDoNet(tel, DesUtil.DesKey));
			params.put("Pwd", DesUtil.EncryptAsDoNet(password, DesUtil.DesKey));
			dialog.show();
			HttpUtil.sendHttpByPost(loginUrl, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String result) {
					dialog.dismiss();
					// 账号或密码错误时返回"-1",不是用户对象
					if (!result.startsWith("{")) {
						Toast.makeText(context, "账号或密码错误", Toast.LENGTH_SHORT).show();
						return;
					}
					// Each field is copied by key name. A key missing from the reply leaves that
					// field null in the saved entity.
					JSONObject object = JSONObject.parseObject(result);
					UserEntity userEntity = new UserEntity();
					userEntity.setPassword(object.getString("password"));
					userEntity.setUsername(object.getString("username"));
					userEntity.setNickname(object.getString("nickname"));
					userEntity.setAddress(object.getString("address"));
					userEntity.setGender(object.getString("gender"));
					userEntity.setIdcard(object.getString("idcard"));
					userEntity.setEmail(object.getString("email"));
					userEntity.setIcon(object.getString("icon"));
					userEntity.setTel(object.getString("tel"));
					userEntity.setId(object.getString("id"));
					userEntity.setQq(object.getString("qq"));
					// Saved under key "user" before finish(), so the screen returned to can
					// already read the logged-in user.
					new SharedPreferencesUtil(context, "USER").setObject("user", userEntity);
					// The alias is the trimmed phone as typed, not the reply's tel field. The
					// message is queued before finish(), so closing the activity does not stop it
					// from being handled.
					mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, tel));
					finish();
				}

				@Override
				public void onFailure(Throwable arg0, String arg1) {
					// Only transport or server errors arrive here. A bad-credentials reply still
					// comes through onSuccess.
					dialog.dismiss();
					Toast.makeText(context, "登录失败", Toast.LENGTH_SHORT).show();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 输入框有内容时显示删除按钮
	private class DisWatcher implements TextWatcher {
		/**
		 * Clear icon whose visibility this watcher controls.
		 */
		private ImageView disView;

		DisWatcher(ImageView disView) {
			this.disView = disView;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Example: deleting the last character gives length 0, and the icon becomes GONE and
			// takes no layout space.
			if (s.length() > 0) {
				disView.setVisibility(View.VISIBLE);
			} else {
				disView.setVisibility(View.GONE);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}

	/**
	 * Message code for alias registration. Only mHandler below handles it.
	 */
	private static final int MSG_SET_ALIAS = 1638;

	// ----------极光推送------注册别名tel------------------
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// msg.obj must be the alias String. Tags are passed as null, and the result is
			// reported to mAliasCallback.
			switch (msg.what) {
			case MSG_SET_ALIAS:
				JPushInterface.setAliasAndTags(context, (String) msg.obj, null, mAliasCallback);
				break;
			}
		}
	};

	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			// 0 only logs success. 6002 queues the same alias again after 60 * 1000 ms = 60 s.
			// Every other code is ignored, so retries continue only while 6002 keeps coming back.
			switch (code) {
			case 0:
				System.out.println("----------设置别名成功----------" + alias);
				break;
			case 6002:
				mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, alias), 60 * 1000);
				break;
			default:
				break;
			}
		}
	};
}
