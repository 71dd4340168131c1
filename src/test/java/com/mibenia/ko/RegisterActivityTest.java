package com.mibenia.ko;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;

import com.mibenia.ko.entity.UserEntity;
import com.mibenia.ko.find.WebActivity;
import com.mibenia.ko.server.Backend;
import com.mibenia.ko.util.DesUtil;
import com.mibenia.ko.util.IsLoginUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Drives RegisterActivity against the backend that TestNet starts. register types the phone, asks
 * for a code, waits for the resend countdown, types the code and the password twice, and confirms.
 * The tests cover a registration started from the login screen, a phone already registered, a
 * wrong code, and the agreement link. Every screen is destroyed after its test so its countdown
 * stops.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
	private RegisterActivity activity;
	private ActivityController<RegisterActivity> controller;

	@Before
	public void setUp() throws Exception {
		TestNet.start();
		// The controller is kept so that tearDown can destroy the screen.
		activity = (controller = Robolectric.buildActivity(RegisterActivity.class).setup()).get();
	}

	// the code's countdown stops with the screen, so that its ticks reach no later test's start
	@After
	public void tearDown() {
		controller.destroy();
	}

	private void type(int id, String text) throws Exception {
		((EditText) activity.findViewById(id)).setText(text);
		// Each typed field is settled, because typing the phone alone already sends a check, as
		// the already-registered toast shows.
		TestNet.settle();
	}

	// types the phone, asks for the code, types the code (null: the one sent) and the password twice, registers
	private void register(String tel, String code) throws Exception {
		type(R.id.register_activity_edit_tel, tel);
		Button getCode = (Button) activity.findViewById(R.id.register_activity_bt_getcode);
		getCode.performClick();
		TestNet.settle();
		// The button is disabled once the countdown starts; the main looper is idled every 10 ms
		// until then, for at most 2 s.
		for (long end = System.currentTimeMillis() + 2000; getCode.isEnabled() && System.currentTimeMillis() < end;) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The button shows a number of seconds before the resend text and stays disabled.
		assertTrue(getCode.getText().toString().matches("\\d+s后可重发"));
		assertFalse(getCode.isEnabled());
		// A null code takes the code the backend generated for this phone.
		type(R.id.register_activity_edit_code, code == null ? Backend.codeOf(tel) : code);
		type(R.id.register_activity_edit_pw, "pw1234");
		type(R.id.register_activity_edit_againpw, "pw1234");
		activity.findViewById(R.id.register_activity_bt_sure).performClick();
		TestNet.settle();
	}

	@Test
	public void aNewPhoneRegistersFromTheLoginAndIsLoggedIn() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.login_activity_register_text).performClick();
		// The register screen is built from the intent that the login screen's register link
		// started.
		activity = (controller = Robolectric.buildActivity(RegisterActivity.class, shadowOf(login).getNextStartedActivity()).setup()).get();
		List<String> lines = TestNet.requestsOf(() -> {
			register("13800000021", null);
			return null;
		});
		// the password goes in the form body, not in the address
		assertTrue(lines.contains("POST /api/apitest/createUser"));
		assertTrue(lines.contains("POST /api/apitest/Login"));
		UserEntity user = TestNet.user();
		assertEquals("13800000021", DesUtil.DecryptDoNet(user.getTel(), DesUtil.DesKey));
		assertEquals("13800000021", JPushInterface.alias);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("3", intent.getStringExtra("pager"));
	}

	@Test
	public void aRegisteredPhoneIsToldAndAWrongCodeCreatesNobody() throws Exception {
		// The phone is registered directly, so typing it alone brings the already-registered
		// toast.
		TestNet.ask("createUser", "Tel", "13800000022", "Pwd", "pw1234");
		type(R.id.register_activity_edit_tel, "13800000022");
		assertEquals("该手机号已被注册！", ShadowToast.getTextOfLatestToast());
		// registered with the code that the password reset sent, and another password: the login is refused
		TestNet.ask("sendCheckCode", "Tel", "13800000022");
		type(R.id.register_activity_edit_code, Backend.codeOf("13800000022"));
		type(R.id.register_activity_edit_pw, "other1");
		type(R.id.register_activity_edit_againpw, "other1");
		activity.findViewById(R.id.register_activity_bt_sure).performClick();
		TestNet.settle();
		assertEquals("登录失败,请手动登录", ShadowToast.getTextOfLatestToast());
		assertFalse(IsLoginUtil.IsLogin(activity));
		// A wrong code brings the wrong-code toast, and checkTel still answers "1", so no account
		// was made.
		register("13800000023", "000000x");
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		assertEquals("\"1\"", TestNet.ask("checkTel", "Tel", "13800000023"));
	}

	@Test
	public void theAgreementOpensInWebActivity() {
		activity.findViewById(R.id.register_activity_tv_service).performClick();
		// The agreement link opens WebActivity with the agreement url and its title.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("http://www.app-site.example/Home/agreement", intent.getStringExtra("url"));
		assertEquals("用户协议", intent.getStringExtra("title"));
	}
}
