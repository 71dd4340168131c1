/*
 * Screen for editing the user's QQ number. The current number arrives in the "qq" intent extra and
 * prefills the input. Save sends the user id and the encrypted number by GET to changeinfourl. On
 * a reply of 1 the cached UserEntity gets the new value and is written back under "user" in the
 * "USER" preferences before the screen closes, so screens that read that preference afterwards see
 * the change.
 */
package com.mibenia.ko.mine;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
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

public class ChangeQQActivity extends Activity {
	// 后退键
	private ImageView iv_back;
	// 保存按钮
	private TextView tv_save;
	// 用户输入框
	private EditText et_msg;
	/**
	 * Kept as a field so the anonymous listeners and HTTP callbacks can reach the activity.
	 */
	Context context = ChangeQQActivity.this;
	// 用户id
	private String id;
	// 获取个人信息
	private UserEntity userEntity;
	// 编辑框删除键
	private ImageView iv_delete;
	// 获取qq号
	private String qq;
	// 修改QQ的请求url
	private String changeinfourl = HttpUtil.URL + "userInfo";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.changeqq_activity);
		SystemBarUtil.SetStatusColor(this, R.color.app_ui_title_bg_color_384965);
		ActivityManage.getInstance().addActivity(this);
		SharedPreferencesUtil sharedPreferences = new SharedPreferencesUtil(
				context, "USER");
		userEntity = sharedPreferences
				.getObject("user", UserEntity.class);
		// The id is read once at creation and reused by every save.
		id = userEntity.getId();
		initView();
		initEvent();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		iv_delete = (ImageView) findViewById(R.id.changeqq_activity_iv_delete);
		iv_back = (ImageView) findViewById(R.id.changeqq_activity_iv_back);
		tv_save = (TextView) findViewById(R.id.changeqq_activity_tv_save);
		et_msg = (EditText) findViewById(R.id.changeqq_activity_edit_qq);
		// Prefills the box and places the cursor after the last character; both calls need the
		// "qq" extra to be present.
		et_msg.setText(getIntent().getStringExtra("qq"));
		et_msg.setSelection(getIntent().getStringExtra("qq").length());
	}

	/**
	 * 初始化监听事件
	 */
	private void initEvent() {
		// 删除编辑框内容
		iv_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the box only; nothing is saved until the save button is pressed.
				et_msg.setText("");
			}
		});
		// 保存用户qq号
		tv_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				qq = et_msg.getText().toString().trim();
				// 判断用户输入的qq号合法性
				if (qq == null || qq.length() <= 0) {
					Toast.makeText(context, "QQ号不能为空", Toast.LENGTH_SHORT).show();
				} else {
					if (NetWorkUtil.IsNet(context)) {
						try {
							RequestParams params = new RequestParams();
							params.put("Id", id);
							// The number is encrypted with DesUtil.DesKey before being sent under
							// the Qq parameter.
							params.put("Qq",
									DesUtil.EncryptAsDoNet(qq, DesUtil.DesKey));
							// Sent by GET, while the password screen uses POST.
							HttpUtil.sendHttpByGet(changeinfourl, params,
									new AsyncHttpResponseHandler() {
										@Override
										public void onSuccess(String result) {
											// Strips one character from each end of the body so
											// that only the numeric code is parsed.
											String finalresult = result
													.substring(
															1,
															result.length() - 1);
											int num = Integer
													.parseInt(finalresult);
											switch (num) {
											// -1 shows a failure toast; any code other than -1 and
											// 1 falls to default, which gives no feedback and
											// leaves the screen open.
											case -1:
												Toast.makeText(context, "保存失败",
														Toast.LENGTH_SHORT)
														.show();
												break;
											case 1:
												try {
													// The cached entity receives the encrypted form, the
													// same string sent to the server.
													userEntity
															.setQq(DesUtil
																	.EncryptAsDoNet(
																			qq,
																			DesUtil.DesKey));
													// The whole entity is rewritten under the "user"
													// key, replacing the previously cached copy.
													SharedPreferencesUtil sharedPreferences = new SharedPreferencesUtil(
															context, "USER");
													sharedPreferences
															.setObject(
																	"user",
																	userEntity);
													// The screen closes only after the cache is written;
													// if encryption throws here, it stays open with no
													// toast.
													finish();
												} catch (Exception e) {
													e.printStackTrace();
												}
												break;
											default:
												break;
											}
										}

										@Override
										public void onFailure(Throwable t,
												String strMsg) {
											// A transport failure shows the same toast as a -1
											// reply.
											Toast.makeText(context, "保存失败",
													Toast.LENGTH_SHORT).show();
										}
									});
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						Toast.makeText(context, "网络连接异常", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		// 后退键监听
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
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
