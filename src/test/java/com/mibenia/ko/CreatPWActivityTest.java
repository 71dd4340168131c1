package com.mibenia.ko;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;

import com.mibenia.ko.entity.UserEntity;
import com.mibenia.ko.util.DesUtil;
import com.mibenia.ko.util.IsLoginUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Drives CreatPWActivity under Robolectric against the backend that TestNet starts. create opens
 * the screen with a "tel" extra, types the password, presses the confirm button with real touch
 * events and waits for the answers. The tests check the create and login requests, the stored
 * user, the push alias, the next screen, and the toasts for a short password and for a failed
 * follow-up login.
 */
@RunWith(RobolectricTestRunner.class)
public class CreatPWActivityTest {
	private CreatPWActivity activity;

	@Before
	public void setUp() throws Exception {
		// Each test starts the backend and points HttpUtil at it before any screen is built.
		TestNet.start();
	}

	// opens the screen for the phone, types the password, presses and lets go of 确定
	private void create(String tel, String pw) throws Exception {
		activity = Robolectric.buildActivity(CreatPWActivity.class, new Intent().putExtra("tel", tel)).setup().get();
		((EditText) activity.findViewById(R.id.creatpw_activity_edit_pw)).setText(pw);
		View sure = activity.findViewById(R.id.creatpw_activity_bt_sure);
		// A down and then an up event inside the view, 10 ms apart, instead of performClick, so
		// the button sees a whole press.
		sure.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		sure.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
		TestNet.settle();
	}

	@Test
	public void createsTheAccountAndLogsIn() throws Exception {
		// requestsOf returns only the request lines logged during this call, so requests from
		// earlier steps do not count.
		List<String> lines = TestNet.requestsOf(() -> {
			create("13800000031", "pw1234");
			return null;
		});
		// the password goes in the form body, not in the address
		assertTrue(lines.contains("POST /api/apitest/createUser"));
		assertTrue(lines.contains("POST /api/apitest/Login"));
		UserEntity user = TestNet.user();
		// The stored phone is DES-encrypted; decrypting it with the app key must give back the
		// typed phone.
		assertEquals("13800000031", DesUtil.DecryptDoNet(user.getTel(), DesUtil.DesKey));
		assertEquals("13800000031", JPushInterface.alias);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		// After creating the account, the main screen opens with pager "3".
		assertEquals("3", intent.getStringExtra("pager"));
	}

	@Test
	public void aShortPasswordIsRefusedAndARegisteredPhoneIsToLogInByHand() throws Exception {
		create("13800000032", "12345");
		assertEquals("请设置六位以上密码！", ShadowToast.getTextOfLatestToast());
		// The short password created nobody: checkTel still answers "1" for that phone.
		assertEquals("\"1\"", TestNet.ask("checkTel", "Tel", "13800000032"));
		// The phone is registered directly with pw1234, so confirming it again with other1 ends in
		// the manual-login toast and leaves the user logged out.
		TestNet.ask("createUser", "Tel", "13800000033", "Pwd", "pw1234");
		create("13800000033", "other1");
		assertEquals("登录失败,请手动登录", ShadowToast.getTextOfLatestToast());
		assertFalse(IsLoginUtil.IsLogin(activity));
	}
}
