package com.mibenia.ko;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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

/**
 * Drives LoginActivity against the backend that TestNet starts. login types the phone and
 * password, clicks the login button and waits for the answers. The tests cover a successful login,
 * which finishes the screen, stores the encrypted user and sets the push alias, and the refusal of
 * an empty or wrong password.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	private LoginActivity activity;

	@Before
	public void setUp() throws Exception {
		TestNet.start();
		// A fresh login screen for each test, built only after the backend is up.
		activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	// types the phone and the password, taps login
	private void login(String tel, String pw) throws Exception {
		((EditText) activity.findViewById(R.id.login_activity_edit_tel)).setText(tel);
		((EditText) activity.findViewById(R.id.login_activity_edit_pw)).setText(pw);
		activity.findViewById(R.id.login_activity_bt_login).performClick();
		// Without settling, the login answer would still wait in the main looper when the asserts
		// run.
		TestNet.settle();
	}

	@Test
	public void aRegisteredUserLogsIn() throws Exception {
		// The account is created directly, so only the login goes through the screen.
		TestNet.ask("createUser", "Tel", "13800000011", "Pwd", "pw1234");
		// the password goes in the form body, not in the address
		assertTrue(TestNet.requestsOf(() -> {
			login("13800000011", "pw1234");
			return null;
		}).contains("POST /api/apitest/Login"));
		assertTrue(activity.isFinishing());
		assertTrue(IsLoginUtil.IsLogin(activity));
		UserEntity user = TestNet.user();
		assertEquals("13800000011", DesUtil.DecryptDoNet(user.getTel(), DesUtil.DesKey));
		assertEquals("13800000011", JPushInterface.alias);
	}

	@Test
	public void aWrongPasswordIsRefused() throws Exception {
		// An empty password only brings the enter-password toast.
		login("13800000012", "");
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		TestNet.ask("createUser", "Tel", "13800000012", "Pwd", "pw1234");
		// A wrong password for a registered phone brings the wrong-account-or-password toast; the
		// screen stays open and nobody is logged in.
		login("13800000012", "wrong1");
		assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		assertFalse(IsLoginUtil.IsLogin(activity));
	}
}
