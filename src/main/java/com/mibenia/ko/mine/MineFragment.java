/*
 * Builds the personal-center tab: it shows either the logged-in user's nickname and avatar or a
 * login button, and routes each menu tap to the matching screen. onResume rereads login state into
 * islogin, and onClick uses that value to send post, subscription and message taps to the login
 * screen when logged out. Views are looked up once in onCreateView, and the fragment itself is the
 * click listener for all eight entries.
 */
package com.mibenia.ko.mine;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibenia.ko.LoginActivity;
import com.mibenia.ko.R;
import com.mibenia.ko.entity.UserEntity;
import com.mibenia.ko.util.CircularImage;
import com.mibenia.ko.util.IsLoginUtil;
import com.mibenia.ko.util.JumpActivityUtil;
import com.mibenia.ko.util.SharedPreferencesUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

/*
 * 我的
 * */

public class MineFragment extends Fragment implements View.OnClickListener {

	private View mineView;
	private CircularImage iv_icon;
	private Button bt_login;
	private TextView tv_nickname;
	private LinearLayout linear_gift, linear_set;
	private RelativeLayout relative_shop, relative_post, relative_subscription,
			relative_msg, relative_seehistory;
	/**
	 * Login state as of the last onResume; onClick reads this cached value instead of asking
	 * again.
	 */
	private boolean islogin;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mineView = inflater.inflate(R.layout.mine_fragment, container, false);
		initView();
		initEvent();
		return mineView;
	}

	// 初始化控件
	private void initView() {
		iv_icon = (CircularImage) mineView.findViewById(R.id.mine_fragment_iv_icon);
		bt_login = (Button) mineView.findViewById(R.id.mine_frgment_bt_login);
		tv_nickname = (TextView) mineView.findViewById(R.id.mine_frgment_tv_nickname);
		linear_gift = (LinearLayout) mineView.findViewById(R.id.mine_frgment_linear_gift);
		linear_set = (LinearLayout) mineView.findViewById(R.id.mine_frgment_linear_set);
		relative_shop = (RelativeLayout) mineView.findViewById(R.id.mine_frgment_relative_shop);
		relative_post = (RelativeLayout) mineView.findViewById(R.id.mine_frgment_relative_post);
		relative_subscription = (RelativeLayout) mineView.findViewById(R.id.mine_frgment_relative_subscription);
		relative_msg = (RelativeLayout) mineView.findViewById(R.id.mine_frgment_relative_msg);
		relative_seehistory = (RelativeLayout) mineView.findViewById(R.id.mine_frgment_relative_seehistory);
	}

	private void initEvent() {
		// All entries share onClick below, which tells them apart by view id.
		bt_login.setOnClickListener(this);
		linear_gift.setOnClickListener(this);
		linear_set.setOnClickListener(this);
		relative_shop.setOnClickListener(this);
		relative_post.setOnClickListener(this);
		relative_subscription.setOnClickListener(this);
		relative_msg.setOnClickListener(this);
		relative_seehistory.setOnClickListener(this);
	}

	// 登录在别的页面完成，每次回到本页重新读取
	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause so the tab is timed as a page rather than as an
		// activity.
		MobclickAgent.onPageStart("MineFragment");
		islogin = IsLoginUtil.IsLogin(getActivity());
		if (islogin) {
			// The user object stored under "user" in the "USER" preferences supplies the nickname.
			UserEntity user = new SharedPreferencesUtil(getActivity(), "USER")
					.getObject("user", UserEntity.class);
			tv_nickname.setText(user.getNickname());
			tv_nickname.setVisibility(View.VISIBLE);
			bt_login.setVisibility(View.GONE);
			// 头像缓存
			String userIconPath = getActivity().getFilesDir().getAbsolutePath()
					+ File.separator + "user_icon.jpg";
			// The avatar file lives in the app's private files directory; if it has not been
			// saved, the default picture is used.
			if (new File(userIconPath).exists()) {
				iv_icon.setImageBitmap(BitmapFactory.decodeFile(userIconPath));
			} else {
				iv_icon.setImageResource(R.drawable.mine_user);
			}
		} else {
			tv_nickname.setVisibility(View.GONE);
			bt_login.setVisibility(View.VISIBLE);
			// The logged-out branch resets the avatar too, so a previous user's picture does not
			// remain after logout.
			iv_icon.setImageResource(R.drawable.mine_user);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MineFragment");
	}

	@Override
	public void onClick(View v) {
		// Each case picks the destination class: gift, shop, history, settings and the login
		// button open without a login check, while post, subscription and message fall back to
		// LoginActivity when islogin is false.
		Class<?> target = null;
		switch (v.getId()) {
		case R.id.mine_frgment_bt_login:
			target = LoginActivity.class;
			break;
		case R.id.mine_frgment_linear_gift:
			target = MyGiftActivity.class;
			break;
		case R.id.mine_frgment_relative_shop:
			target = MyShopActivity.class;
			break;
		case R.id.mine_frgment_relative_post:
			target = islogin ? MyPostActivity.class : LoginActivity.class;
			break;
		case R.id.mine_frgment_relative_subscription:
			target = islogin ? MyAttentionActivity.class : LoginActivity.class;
			break;
		case R.id.mine_frgment_relative_msg:
			target = islogin ? MyMessageActivity.class : LoginActivity.class;
			break;
		case R.id.mine_frgment_relative_seehistory:
			target = SeeHistoryActivity.class;
			break;
		case R.id.mine_frgment_linear_set:
			target = SetActivity.class;
			break;
		}
		// Every view registered in initEvent has a case above, so target is set before the Intent
		// is built.
		Intent intent = new Intent(getActivity(), target);
		JumpActivityUtil.JumpActivity(getActivity(), intent);
	}
}
