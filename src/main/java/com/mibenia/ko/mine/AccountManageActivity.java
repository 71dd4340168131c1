/*
 * Shows the signed-in user's profile and lets each field be edited, the avatar replaced and the
 * gender changed in place. onResume reloads the UserEntity stored under "user" in the "USER"
 * preferences, decrypts its fields with DesUtil and fills the views, so edits saved by editor
 * screens appear on return. Tapping a gender button sends the encrypted choice to the userInfo
 * endpoint and, on success, saves it back to preferences. A new avatar goes from camera or album
 * through cropping in onActivityResult and is posted to the server. LoadPhotoTask then downloads
 * the returned icon into a local cache file and displays it.
 */
package com.mibenia.ko.mine;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mibenia.ko.R;
import com.mibenia.ko.entity.UserEntity;
import com.mibenia.ko.util.ActivityManage;
import com.mibenia.ko.util.CircularImage;
import com.mibenia.ko.util.DesUtil;
import com.mibenia.ko.util.HttpUtil;
import com.mibenia.ko.util.ImageUtils;
import com.mibenia.ko.util.JumpActivityUtil;
import com.mibenia.ko.util.LoadPhotoUtils;
import com.mibenia.ko.util.NetWorkUtil;
import com.mibenia.ko.util.PullToRefreshLayout;
import com.mibenia.ko.util.SharedPreferencesUtil;
import com.mibenia.ko.util.SystemBarUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

/**
 * 用户信息
 * 
 * 
 */
public class AccountManageActivity extends Activity implements View.OnClickListener {
	private TextView tv_name, tv_qq, tv_email, tv_adress, tv_idcard,
			tv_nickname;
	private ImageView iv_back;
	private RadioGroup rdgroup;
	private RadioButton rdbt_boy, rdbt_girl;
	/**
	 * Set while onResume checks a radio button from stored data, so the change listener returns
	 * early and sends no update for a value that is only being displayed.
	 */
	private boolean showing;// 显示已存的性别时不提交修改
	private UserEntity userEntity;
	private String id, headUrl, tel, gender, idcard, address, qq, email, name,
			nickname;
	private CircularImage iv_headicon;
	private RelativeLayout relative_em, relative_qq, relative_icon,
			relative_name, relative_idcard, relative_address,
			relative_nickname, relative_changepw;
	private PullToRefreshLayout refreshLayout;
	/**
	 * Created in initEvent only when the network check passes, and reused by both gender requests.
	 */
	private RequestParams params;
	/**
	 * Absolute path of the cached avatar file, user_icon.jpg in the app's files directory; set in
	 * initView, read in onResume and written by LoadPhotoTask.
	 */
	private String userIconPath;
	Context context = this;
	/**
	 * Endpoint for the multipart avatar upload sent by POST; changeinfo below receives the gender
	 * update by GET.
	 */
	private String url = HttpUtil.IMG_URL + "/test/iconchange";
	private String changeinfo = HttpUtil.URL + "userInfo";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.accountmanage_activity_layout);
		SystemBarUtil.SetStatusColor(this,
				R.color.app_ui_title_bg_color_384965);
		ActivityManage.getInstance().addActivity(this);
		initView();
		initEvent();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(context);
		// Runs on every resume, after onCreate's initView has set userIconPath. The whole refresh
		// sits in one try, so a missing stored user or a failed decrypt stops it at that step and
		// leaves the later views unchanged.
		try {
			File file = new File(userIconPath);
			if (file.exists()) {
				iv_headicon.setImageBitmap(BitmapFactory
						.decodeFile(userIconPath));
			} else {
				iv_headicon.setImageResource(R.drawable.mine_user);
			}

			// The stored user is read again on each resume, so values saved by the editor screens
			// show up here.
			SharedPreferencesUtil util = new SharedPreferencesUtil(context,
					"USER");
			userEntity = util.getObject("user", UserEntity.class);

			id = userEntity.getId();
			tel = userEntity.getTel();
			headUrl = userEntity.getIcon();
			nickname = userEntity.getNickname();
			System.out.println("------id-------" + id);
			System.out.println("------tel-------" + tel);
			System.out.println("------nickname---" + nickname);

			qq = DesUtil.DecryptDoNet(userEntity.getQq(), DesUtil.DesKey);
			email = DesUtil.DecryptDoNet(userEntity.getEmail(), DesUtil.DesKey);
			name = DesUtil.DecryptDoNet(userEntity.getUsername(),
					DesUtil.DesKey);
			gender = DesUtil.DecryptDoNet(userEntity.getGender(),
					DesUtil.DesKey);
			idcard = DesUtil.DecryptDoNet(userEntity.getIdcard(),
					DesUtil.DesKey);
			address = DesUtil.DecryptDoNet(userEntity.getAddress(),
					DesUtil.DesKey);

			tv_qq.setText(qq);
			tv_name.setText(name);
			tv_email.setText(email);
			tv_idcard.setText(idcard);
			tv_adress.setText(address);
			tv_nickname.setText(nickname);
			// The flag is raised only around the two setChecked calls, so taps made by the user
			// afterwards still reach the listener.
			showing = true;
			// Only "1" and "0" select a button; any other decrypted value leaves the group as it
			// was.
			if (gender.equals("1")) {
				rdbt_boy.setChecked(true);
			} else if (gender.equals("0")) {
				rdbt_girl.setChecked(true);
			}
			showing = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		tv_qq = (TextView) findViewById(R.id.accountmanage_activity_tv_qq);
		tv_name = (TextView) findViewById(R.id.accountmanage_activity_tv_name);
		tv_email = (TextView) findViewById(R.id.accountmanage_activity_tv_email);
		tv_adress = (TextView) findViewById(R.id.accountmanage_activity_tv_adress);
		tv_idcard = (TextView) findViewById(R.id.accountmanage_activity_tv_idcard);
		tv_nickname = (TextView) findViewById(R.id.accountmanage_activity_tv_nickname);
		iv_back = (ImageView) findViewById(R.id.accountmanage_activity_iv_back);
		rdgroup = (RadioGroup) findViewById(R.id.accountmanage_activity_rdgroup);
		rdbt_boy = (RadioButton) findViewById(R.id.accountmanage_activity_rdbtboy);
		rdbt_girl = (RadioButton) findViewById(R.id.accountmanage_activity_rdbtgirl);
		iv_headicon = (CircularImage) findViewById(R.id.accountmanage_activity_iv_headicon);
		relative_em = (RelativeLayout) findViewById(R.id.accountmanage_activity_relative_em);
		relative_qq = (RelativeLayout) findViewById(R.id.accountmanage_activity_relative_qq);
		relative_icon = (RelativeLayout) findViewById(R.id.accountmanage_activity_relative_icon);
		relative_name = (RelativeLayout) findViewById(R.id.accountmanage_activity_relative_name);
		refreshLayout = (PullToRefreshLayout) findViewById(R.id.accountmanage_activity_refreshview);
		relative_idcard = (RelativeLayout) findViewById(R.id.accountmanage_activity_relative_idcard);
		relative_address = (RelativeLayout) findViewById(R.id.accountmanage_activity_relative_address);
		relative_nickname = (RelativeLayout) findViewById(R.id.accountmanage_activity_relative_nickname);
		relative_changepw = (RelativeLayout) findViewById(R.id.accountmanage_activity_relative_changepw);
		userIconPath = context.getFilesDir().getAbsolutePath()
				+ File.separator + "user_icon.jpg";
	}

	private void initEvent() {

		iv_back.setOnClickListener(this);
		relative_em.setOnClickListener(this);
		relative_qq.setOnClickListener(this);
		relative_name.setOnClickListener(this);
		relative_icon.setOnClickListener(this);
		relative_idcard.setOnClickListener(this);
		relative_address.setOnClickListener(this);
		relative_nickname.setOnClickListener(this);
		relative_changepw.setOnClickListener(this);
		refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// 结束刷新的方法
				pullToRefreshLayout.refreshFinish(0);

			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// 结束加载的方法
				pullToRefreshLayout.loadmoreFinish(0);
			}
		});

		// The gender listener is attached only if a network is present when the screen is created.
		// Offline, tapping the radio buttons changes only the local selection.
		if (!NetWorkUtil.IsNet(context)) {
			Toast.makeText(context, "网络连接异常", Toast.LENGTH_SHORT).show();
		} else {

			params = new RequestParams();
			rdgroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					if (showing) {
						return;
					}
					switch (checkedId) {
					case R.id.accountmanage_activity_rdbtboy:
						try {
							params.put("Id", id);
							params.put("Gender",
									DesUtil.EncryptAsDoNet("1", DesUtil.DesKey));
							HttpUtil.sendHttpByGet(changeinfo, params,
									new AsyncHttpResponseHandler() {

										@Override
										public void onSuccess(String content) {
											// Strips the first and last character before parsing.
											// A three-character body such as 1 wrapped in quotes
											// gives substring(1, 2) = "1", so num is 1. A value of
											// 1 means saved, -1 shows a failure toast, and any
											// other value is ignored.
											int num = Integer
													.parseInt(content
															.substring(
																	1,
																	content.length() - 1));
											switch (num) {
											case 1:
												// The local copy is encrypted with the same key that
												// onResume decrypts with, so the next refresh reads
												// "1" back and checks the same button.
												try {
													userEntity
															.setGender(DesUtil
																	.EncryptAsDoNet(
																			"1",
																			DesUtil.DesKey));

													SharedPreferencesUtil util = new SharedPreferencesUtil(
															context, "USER");
													util.setObject("user",
															userEntity);

												} catch (Exception e) {
													e.printStackTrace();
												}
												break;

											case -1:
												Toast.makeText(context,
														"修改性别失败",
														Toast.LENGTH_SHORT)
														.show();
												break;

											default:
												break;
											}

										}

										@Override
										public void onFailure(
												Throwable error, String msg) {
											Toast.makeText(context, "修改性别失败",
													Toast.LENGTH_SHORT).show();
										}
									});
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					case R.id.accountmanage_activity_rdbtgirl:
						try {
							params.put("Id", id);
							params.put("Gender",
									DesUtil.EncryptAsDoNet("0", DesUtil.DesKey));
							// The same request as the boy case, but carrying the encrypted "0".
							HttpUtil.sendHttpByGet(changeinfo, params,
									new AsyncHttpResponseHandler() {

										@Override
										public void onSuccess(String content) {
											// Parses the reply the same way as the boy case; on 1
											// it stores the encrypted "0" instead.
											int num = Integer
													.parseInt(content
															.substring(
																	1,
																	content.length() - 1));
											switch (num) {
											case 1:
												try {
													userEntity
															.setGender(DesUtil
																	.EncryptAsDoNet(
																			"0",
																			DesUtil.DesKey));
													SharedPreferencesUtil util = new SharedPreferencesUtil(
															context, "USER");
													util.setObject("user",
															userEntity);

												} catch (Exception e) {
													e.printStackTrace();
												}
												break;

											case -1:
												Toast.makeText(context,
														"修改性别失败",
														Toast.LENGTH_SHORT)
														.show();
												break;

											default:
												break;
											}

										}

										@Override
										public void onFailure(
												Throwable error, String msg) {
											Toast.makeText(context, "修改性别失败",
													Toast.LENGTH_SHORT).show();
										}
									});
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;

					default:
						break;
					}
				}
			});

		}

	}

	@Override
	public void onClick(View v) {
		// Each field row opens its editor with the currently shown text, trimmed, as an extra; the
		// password row passes no extra.
		switch (v.getId()) {
		case R.id.accountmanage_activity_iv_back:
			finish();
			break;
		case R.id.accountmanage_activity_relative_icon:
			// The avatar row shows a picker dialog, which a touch outside also dismisses. The
			// album and camera choices start the image request through ImageUtils and then close
			// the dialog; the cancel choice only closes it.
			final Dialog dialog = new Dialog(context, R.style.dialog);
			View dialogView = LayoutInflater.from(context).inflate(
					R.layout.photo_dialog, null);
			TextView tv_xc = (TextView) dialogView.findViewById(R.id.photo_dialog_tv_xc);
			TextView tv_pz = (TextView) dialogView.findViewById(R.id.photo_dialog_tv_pz);
			TextView tv_dis = (TextView) dialogView
					.findViewById(R.id.photo_dialog_tv_dis);
			dialog.setCanceledOnTouchOutside(true);
			dialog.setContentView(dialogView);
			dialog.show();

			tv_xc.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ImageUtils.openLocalImage(AccountManageActivity.this);
					dialog.dismiss();
				}
			});
			tv_pz.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ImageUtils.openCameraImage(AccountManageActivity.this);
					dialog.dismiss();
				}
			});
			tv_dis.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			break;
		case R.id.accountmanage_activity_relative_name:
			Intent intent = new Intent(context, ChangeNameActivity.class);
			intent.putExtra("name", tv_name.getText().toString().trim());
			JumpActivityUtil.JumpActivity(AccountManageActivity.this, intent);
			break;
		case R.id.accountmanage_activity_relative_nickname:
			Intent in = new Intent(context, NicknameActivity.class);
			in.putExtra("nickname", tv_nickname.getText().toString().trim());
			JumpActivityUtil.JumpActivity(AccountManageActivity.this, in);
			break;
		case R.id.accountmanage_activity_relative_em:
			Intent emintent = new Intent(context, ChangeEmailActivity.class);
			emintent.putExtra("email", tv_email.getText().toString().trim());
			JumpActivityUtil.JumpActivity(AccountManageActivity.this,
					emintent);
			break;
		case R.id.accountmanage_activity_relative_qq:
			Intent qqintent = new Intent(context, ChangeQQActivity.class);
			qqintent.putExtra("qq", tv_qq.getText().toString().trim());
			JumpActivityUtil.JumpActivity(AccountManageActivity.this, qqintent);
			break;
		case R.id.accountmanage_activity_relative_changepw:
			Intent pwintent = new Intent(context, ChangePWActivity.class);
			JumpActivityUtil.JumpActivity(AccountManageActivity.this, pwintent);
			break;
		case R.id.accountmanage_activity_relative_idcard:
			Intent idintent = new Intent(context, ChangeIDActivity.class);
			idintent.putExtra("idcard", tv_idcard.getText().toString().trim());
			JumpActivityUtil.JumpActivity(AccountManageActivity.this, idintent);
			break;
		case R.id.accountmanage_activity_relative_address:
			Intent addreintent = new Intent(context, ChangeAddressActivity.class);
			addreintent
					.putExtra("adress", tv_adress.getText().toString().trim());
			JumpActivityUtil
					.JumpActivity(AccountManageActivity.this, addreintent);
			break;

		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result except a cancel is handled. The chain runs capture or pick, then crop, then
		// upload, and each stage is started from the case before it.
		if (resultCode != Activity.RESULT_CANCELED) {

			switch (requestCode) {
			// 拍照返回
			case 5001:
				// The camera result is handled without reading the returned intent; the capture
				// URI held in ImageUtils is passed to cropping instead.
				if (ImageUtils.imageUriFromCamera != null) {
					ImageUtils.cropImage(this, ImageUtils.imageUriFromCamera);
				}
				break;

			// 相册返回
			case 5002:
				if (data != null && data.getData() != null) {
					ImageUtils.cropImage(this, data.getData());
				}
				break;

			// 裁剪返回
			case 5003:
				// The cropped image is uploaded as a file together with the user's Id and Tel, but
				// only when a network is available; otherwise a toast reports the failure.
				if (ImageUtils.cropImageUri != null) {
					try {
						if (NetWorkUtil.IsNet(context)) {
							// If the URI cannot be resolved to a path, photo is null and building
							// the File throws; the outer catch prints that exception.
							String photo = getRealFilePath(context,
									ImageUtils.cropImageUri);
							RequestParams param = new RequestParams();
							param.put("Id", id);
							param.put("Tel", tel);
							param.put("file", new File(photo));
							HttpUtil.sendHttpByPost(url, param,
									new AsyncHttpResponseHandler() {

										@Override
										public void onSuccess(String content) {
											super.onSuccess(content);
											System.out
													.println("------------arg0-xxxxxxxxxx-----------"
															+ content);
											// The old cached avatar is deleted before the download
											// starts. The reply is parsed as JSON, and its icon
											// field is the URL handed to LoadPhotoTask.
											File file = new File(userIconPath);
											if (file.exists()) {
												file.delete();
											}
											JSONObject json = JSONObject
													.parseObject(content);
											new LoadPhotoTask()
													.execute(json
															.getString("icon"));

										}

										@Override
										public void onFailure(Throwable error,
												String msg) {
											super.onFailure(error, msg);
											Toast.makeText(context, "更改失败！",
													Toast.LENGTH_SHORT).show();
											System.out.println("----erro-----"
													+ msg);
										}
									});

						} else {
							Toast.makeText(context, "更改失败,网络连接异常！",
									Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			default:
				break;
			}

		}

	}

	/**
	 * Turns an image URI into a file-system path. A URI with no scheme or with the file scheme
	 * yields its own path, and a content URI is looked up in the media store's DATA column. A null
	 * URI or any other scheme returns null. The cursor is closed after reading, and an empty
	 * result or a missing column leaves the path null.
	 */
	public static String getRealFilePath(Context context, Uri uri) {
		String filePath = null;

		if (uri == null) {
			return null;
		}
		String scheme = uri.getScheme();
		if (scheme == null) {
			filePath = uri.getPath();
		} else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
			filePath = uri.getPath();
		} else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
			Cursor cursor = context.getContentResolver().query(uri,
					new String[] { MediaStore.Images.ImageColumns.DATA },
					null, null, null);
			if (null != cursor) {
				if (cursor.moveToFirst()) {
					int index = cursor
							.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
					if (index > -1) {
						filePath = cursor.getString(index);
					}
				}
				cursor.close();
			}
		}
		return filePath;
	}

	// 加载用户头像缓存任务
	private class LoadPhotoTask extends AsyncTask<String, Integer, String> {
		/**
		 * Created in onPreExecute on the UI thread and cancelled in onPostExecute, so each task
		 * shows one progress dialog for the length of its download.
		 */
		ProgressDialog dialog;

		@Override
		protected String doInBackground(String... params) {
			// Runs off the UI thread. params[0] is the icon URL from the upload reply, and the
			// image is written to the same cache file that onResume and onPostExecute decode.
			LoadPhotoUtils.downloadPortrait(params[0], new File(userIconPath));
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Back on the UI thread, the newly written cache file is decoded into the avatar view
			// before the dialog closes.
			iv_headicon.setImageBitmap(BitmapFactory.decodeFile(userIconPath));
			dialog.cancel();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(context);
			dialog.show();
			dialog.setMessage("正在更改头像,请稍等...");
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Ends the analytics session that onResume began for this screen.
		MobclickAgent.onPause(context);
	}

}
