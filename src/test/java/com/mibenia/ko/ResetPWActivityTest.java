package com.mibenia.ko;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.mibenia.ko.server.Backend;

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
 * Drives ResetPWActivity against the backend that TestNet starts. reset types the phone, asks for
 * a code and expects the code-sent toast, then types the code and the new password twice and
 * commits. The tests check against the backend's own Login answers that a correct code changes the
 * password and that a wrong code keeps the old one. Every screen is destroyed after its test so
 * its countdown stops.
 */
@RunWith(RobolectricTestRunner.class)
public class ResetPWActivityTest {
	private ResetPWActivity activity;
	private ActivityController<ResetPWActivity> controller;

	@Before
	public void setUp() throws Exception {
		TestNet.start();
		// The controller is kept so that tearDown can destroy the screen.
		activity = (controller = Robolectric.buildActivity(ResetPWActivity.class).setup()).get();
	}

	// the code's countdown stops with the screen, so that its ticks reach no later test's start
	@After
	public void tearDown() {
		controller.destroy();
	}

	// types the phone, asks for the code, types the code and the new password twice, commits
	private void reset(String tel, String code, String newpw) throws Exception {
		type(R.id.reset_pw_activity_edit_tel, tel);
		activity.findViewById(R.id.reset_pw_activity_bt_getcode).performClick();
		TestNet.settle();
		// Sending the code must succeed before the rest is typed.
		assertEquals("验证码已发送,请注意接受", ShadowToast.getTextOfLatestToast());
		// A null code takes the code the backend generated for this phone.
		type(R.id.reset_pw_activity_edit_code, code == null ? Backend.codeOf(tel) : code);
		type(R.id.reset_pw_activity_edit_newpw, newpw);
		type(R.id.reset_pw_activity_edit_againnewpw, newpw);
		activity.findViewById(R.id.reset_pw_activity_bt_commit).performClick();
		TestNet.settle();
	}

	private void type(int id, String text) throws Exception {
		((EditText) activity.findViewById(id)).setText(text);
		TestNet.settle();
	}

	@Test
	public void resetsThePasswordOfARegisteredPhone() throws Exception {
		// The account starts with the old password old123.
		TestNet.ask("createUser", "Tel", "13800000001", "Pwd", "old123");
		List<String> lines = TestNet.requestsOf(() -> {
			reset("13800000001", null, "new456");
			return null;
		});
		// the password goes in the form body, not in the address
		assertTrue(lines.contains("POST /api/apitest/forgot"));
		// Success brings the changed toast and finishes the screen.
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
		// Login with the new password answers a JSON object, and with the old one "-1".
		assertTrue(TestNet.ask("Login", "Tel", "13800000001", "Pwd", "new456").startsWith("{"));
		assertEquals("\"-1\"", TestNet.ask("Login", "Tel", "13800000001", "Pwd", "old123"));
	}

	@Test
	public void refusesAWrongCodeAndKeepsThePassword() throws Exception {
		TestNet.ask("createUser", "Tel", "13800000002", "Pwd", "old123");
		// The wrong code "12345" is refused, the screen stays open, and the old password still
		// logs in.
		reset("13800000002", "12345", "new456");
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		assertTrue(TestNet.ask("Login", "Tel", "13800000002", "Pwd", "old123").startsWith("{"));
	}
}
