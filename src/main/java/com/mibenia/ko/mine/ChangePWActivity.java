/*
 * Screen that lets the logged-in user change their password. onCreate reads the cached user from
 * the "USER" preferences to get the id, then wires the back and commit buttons. On commit, the
 * three trimmed inputs are checked for emptiness, each is encrypted with DesUtil.EncryptAsDoNet
 * under DesUtil.DesKey, and all are POSTed to changepwurl. The server's numeric reply decides
 * which toast appears and whether the screen closes.
 */
package com.mibenia.ko.mine;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mibenia.ko.R;
import com.mibenia.ko.entity.UserEntity;
import com.mibenia.ko.util.ActivityManage;
import com.mibenia.ko.util.DesUtil;
import com.mibenia.ko.util.HttpUtil;
import com.mibenia.ko.util.NetWorkUtil;
import com.mibenia.ko.util.SharedPreferencesUtil;
import com.mibenia.ko.util.SystemBarUtil;
import com.umeng.analytics.MobclickAgent;

public class ChangePWActivity extends Activity {
	// 后退
	private ImageView iv_back;
	// 提交按钮
	private Button bt_commit;
	// 旧密码
	private EditText et_oldpw;
	// 新密码
	private EditText et_newpw;
	// 再次输入
	private EditText et_againpw;
	/**
	 * Held as a field so the anonymous listeners and HTTP callbacks below can reach the activity,
	 * since inside them `this` is the listener.
	 */
	Context context = ChangePWActivity.this;
	// 获取个人信息
	private UserEntity userEntity;
	// 用户id
	private String id;
	// 修改密码url
	private String changepwurl = HttpUtil.URL + "changPWD";
	// 旧密码
	private String oldpw;
	// 新密码
	private String newpw;
	/**
	 * Repeated new password; the client never compares it with newpw itself, and a mismatch only
	 * comes back from the server as -3.
	 */
	private String Againnewpw;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.changepw_activity_layout);
		SystemBarUtil.SetStatusColor(this, R.color.app_ui_title_bg_color_384965);
		// Registers this screen with the shared ActivityManage instance.
		ActivityManage.getInstance().addActivity(this);
		SharedPreferencesUtil sharedPreferences = new SharedPreferencesUtil(
				context, "USER");
		userEntity = sharedPreferences
				.getObject("user", UserEntity.class);
		// The id is read once here, so every submit on this screen uses the user cached when it
		// was created.
		id = userEntity.getId();
		// initView must run before initEvent, because the listeners are attached to the views it
		// looks up.
		initView();
		initEvent();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		iv_back = (ImageView) findViewById(R.id.changepw_activity_iv_back);
		bt_commit = (Button) findViewById(R.id.changepw_activity_bt_commit);
		et_oldpw = (EditText) findViewById(R.id.changepw_activity_edit_oldpw);
		et_newpw = (EditText) findViewById(R.id.changepw_activity_edit_newpw);
		et_againpw = (EditText) findViewById(R.id.changepw_activity_edit_againnewpw);
	}

	private void initEvent() {
		// 后退键监听
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// 提交按钮监听
		bt_commit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				oldpw = et_oldpw.getText().toString().trim();
				newpw = et_newpw.getText().toString().trim();
				Againnewpw = et_againpw.getText().toString().trim();
				// Trimming first means input made only of spaces counts as empty and is rejected
				// without a request.
				if (oldpw.isEmpty() || newpw.isEmpty()
						|| Againnewpw.isEmpty()) {
					Toast.makeText(context, "密码不能为空", Toast.LENGTH_SHORT).show();
				} else {
					// With no network, a toast is shown and nothing is sent.
					if (NetWorkUtil.IsNet(context)) {
						try {
							RequestParams params = new RequestParams();
							params.put("Id", id);
							// Each password is encrypted separately with the same key; Id, Old,
							// new1 and new2 are the parameter names the request carries.
							params.put("Old",
									DesUtil.EncryptAsDoNet(oldpw,
											DesUtil.DesKey));
							params.put("new1",
									DesUtil.EncryptAsDoNet(newpw,
											DesUtil.DesKey));
							params.put("new2",
									DesUtil.EncryptAsDoNet(Againnewpw,
											DesUtil.DesKey));
							HttpUtil.sendHttpByPost(changepwurl, params,
									new AsyncHttpResponseHandler() {
										@Override
										public void onSuccess(String result) {
											// Dropping the first and last character keeps only the
											// middle of the body; for a four-character reply such
											// as one wrapping "-2", indices 1 and 2 remain and
											// parseInt gives -2.
											String finalresult = result
													.substring(
															1,
															result.length() - 1);
											int num = Integer
													.parseInt(finalresult);
											// -2 means wrong old password, -3 means the two new
											// entries differ, -4 means the new password is too
											// short, 1 means success, and any other number gets a
											// generic failure toast.
											switch (num) {
											case -2:
												Toast.makeText(context, "旧密码错误",
														Toast.LENGTH_SHORT)
														.show();
												break;
											case -3:
												Toast.makeText(context,
														"两次密码不一致",
														Toast.LENGTH_SHORT)
														.show();
												break;
											case -4:
												Toast.makeText(context, "新密码太短",
														Toast.LENGTH_SHORT)
														.show();
												break;
											case 1:
												Toast.makeText(context, "密码修改成功",
														Toast.LENGTH_SHORT)
														.show();
												// Only a success reply closes the screen; every
												// other code leaves the inputs in place for another
												// try.
												finish();
												break;
											default:
												Toast.makeText(context, "提交失败",
														Toast.LENGTH_SHORT)
														.show();
												break;
											}
										}

										@Override
										public void onFailure(Throwable t,
												String strMsg) {
											// A transport failure shows the same toast as an
											// unrecognised reply code.
											Toast.makeText(context, "提交失败",
													Toast.LENGTH_SHORT).show();
										}
									});
						} catch (Exception e) {
							// An exception while encrypting lands here before any request is sent,
							// and the user gets no toast.
							e.printStackTrace();
						}
					} else {
						Toast.makeText(context, "网络连接异常", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPause so MobclickAgent sees when this screen is shown and hidden.
		MobclickAgent.onResume(context);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(context);
	}
}
