/*
 * Lets the user edit their nickname and save it through two chained server calls. The screen opens
 * with the current nickname from the launching intent and the user id from the locally stored user
 * object. Pressing save cleans the input, checks the network, asks the server whether the name is
 * available, and sends the update only after an accepted answer. A successful update writes the
 * new name back into the stored user object and closes the screen, while every other outcome shows
 * a short toast.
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

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mibenia.ko.R;
import com.mibenia.ko.entity.UserEntity;
import com.mibenia.ko.util.ActivityManage;
import com.mibenia.ko.util.HttpUtil;
import com.mibenia.ko.util.NetWorkUtil;
import com.mibenia.ko.util.SharedPreferencesUtil;
import com.mibenia.ko.util.SystemBarUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 输入昵称的页面
 */
public class NicknameActivity extends Activity {
	/**
	 * Holds the activity itself so the anonymous listeners and HTTP handlers can use it for toasts
	 * and preferences.
	 */
	private Context context = this;
	private ImageView iv_back, iv_delete;
	private EditText et_name;
	private TextView tv_sure;
	/**
	 * Both endpoints are built from the shared base URL; the check call runs first and the update
	 * call is sent only from inside its success handler.
	 */
	private String change_nickname = HttpUtil.URL + "updatenickname";
	private String repeat_nickname = HttpUtil.URL + "checknickname2";
	private String nickname;
	private String uid;
	/**
	 * Loaded in initView and kept so a successful update can change its nickname and store the
	 * same object back.
	 */
	private UserEntity userEntity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nickname_activity);
		SystemBarUtil.SetStatusColor(this, R.color.app_ui_title_bg_color_384965);
		ActivityManage.getInstance().addActivity(this);
		// initView must run before initEvent, since the listeners use the views and the uid it
		// sets.
		initView();
		initEvent();
	}

	private void initView() {
		this.iv_delete = (ImageView) findViewById(R.id.nickname_activity_iv_delete);
		this.iv_back = (ImageView) findViewById(R.id.nickname_activity_iv_back);
		this.et_name = (EditText) findViewById(R.id.nickname_activity_edit_name);
		this.tv_sure = (TextView) findViewById(R.id.nickname_activity_tv_save);

		// Prefills the field with the current nickname passed by the caller and puts the cursor
		// after its last character.
		this.et_name.setText(getIntent().getStringExtra("nickname"));
		this.et_name.setSelection(getIntent().getStringExtra("nickname").length());

        SharedPreferencesUtil util = new SharedPreferencesUtil(context, "USER");
        // Reads the signed-in user from the USER preferences file; the uid sent with the update
        // comes from here.
        userEntity = util.getObject("user", UserEntity.class);
        this.uid = userEntity.getId();
	}

	private void initEvent() {
		this.iv_delete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				et_name.setText("");
			}
		});
		this.iv_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
		this.tv_sure.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Trims, then removes every remaining ASCII space, so " a b " becomes "ab"; other
				// whitespace inside the name, such as a tab, is kept.
				nickname = et_name.getText().toString().trim().replace(" ", "");
				// An input made only of spaces ends up empty and takes the empty-name toast
				// branch.
				if (nickname != null && nickname.length() > 0) {
					if (NetWorkUtil.IsNet(context)) {
						RequestParams checkParams = new RequestParams();
						checkParams.put("nickname", nickname);
						HttpUtil.sendHttpByGet(repeat_nickname, checkParams, new AsyncHttpResponseHandler(){
							@Override
							public void onSuccess(String content) {
								super.onSuccess(content);
								System.out.println("------repeat_nickname--------" + content);
								JSONObject json = JSONObject.parseObject(content);
								String state = json.getString("state");
								// A state of "1" from the check call is the only answer that leads
								// to the update; any other state shows the name-taken toast.
								if (state.equals("1")) {
									RequestParams params = new RequestParams();
									params.put("uid", uid);
									// The update request sends the name under a capitalised key,
									// unlike the check request.
									params.put("Nickname", nickname);
									HttpUtil.sendHttpByGet(change_nickname, params, new AsyncHttpResponseHandler() {
										@Override
										public void onSuccess(String content) {
											super.onSuccess(content);
											System.out.println("---------change_nickname--------" + content);
											JSONObject json = JSONObject.parseObject(content);
											String state = json.getString("state");
											if (state.equals("1")) {
												// The local copy changes only after the server
												// confirms, so a rejected or failed update leaves
												// the stored user untouched.
												userEntity.setNickname(nickname);
												SharedPreferencesUtil util = new SharedPreferencesUtil(context, "USER");
												util.setObject("user", userEntity);
												finish();
											}else {
												Toast.makeText(context, "修改失败", Toast.LENGTH_SHORT).show();
											}
										}
										@Override
										public void onFailure(Throwable error, String content) {
											super.onFailure(error, content);
											// Covers transport or HTTP errors of the update call;
											// a reply whose state is not "1" is handled in
											// onSuccess instead.
											Toast.makeText(context, "服务器异常", Toast.LENGTH_SHORT).show();
										}
									});
								} else {
									Toast.makeText(context, "昵称已存在", Toast.LENGTH_SHORT).show();
								}
							}
							@Override
							public void onFailure(Throwable error,
									String content) {
								super.onFailure(error, content);
								Toast.makeText(context, "服务器异常", Toast.LENGTH_SHORT).show();
							}
						});
					}else {
						Toast.makeText(context, "网络连接异常", Toast.LENGTH_SHORT).show();
					}
				}else {
					Toast.makeText(context, "昵称不能为空", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reports this screen to the analytics agent, paired with the matching call in onPause.
		MobclickAgent.onResume(context);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(context);
	}
}
