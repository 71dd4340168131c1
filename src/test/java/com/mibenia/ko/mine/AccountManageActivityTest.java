/*
 * Exercises the account profile screen end to end. Fields written through the backend's userInfo
 * call appear decrypted, and gender plus each editor screen save back. The avatar goes through
 * gallery or camera, crop, upload and a local copy, and the nickname, id card, name and password
 * rules refuse bad input. Each test logs in its own phone number, so one test's saved fields never
 * show in another's checks. Results are checked both on screen and in a fresh Login answer read by
 * login(); profile() and edit() carry the shared navigation, and TestNet.settle() follows each
 * action whose result comes back later.
 */
package com.mibenia.ko.mine;

import static com.mibenia.ko.TestNet.icon;
import static com.mibenia.ko.TestNet.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.RadioButton;

import com.alibaba.fastjson.JSONObject;
import com.mibenia.ko.MainActivity;
import com.mibenia.ko.R;
import com.mibenia.ko.TestNet;
import com.mibenia.ko.bbs.PostActivityTest;
import com.mibenia.ko.server.Backend;
import com.mibenia.ko.util.DesUtil;
import com.mibenia.ko.util.HttpUtil;
import com.mibenia.ko.util.ImageUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class AccountManageActivityTest {

	@Before
	public void setUp() throws Exception {
		TestNet.start();
	}

	/** The profile as the settings open it */
	private static ActivityController<AccountManageActivity> profile() throws Exception {
		// Starts from the settings screen rather than building the activity directly, so the
		// profile receives the intent the settings row really sends.
		SetActivity set = SetActivityTest.settings();
		set.findViewById(R.id.set_activity_relative_accountmng).performClick();
		// The controller is returned rather than the activity, so edit() can pause and resume it
		// after an editor closes.
		ActivityController<AccountManageActivity> profile = Robolectric.buildActivity(AccountManageActivity.class,
				shadowOf(set).getNextStartedActivity()).setup();
		// Lets the profile's initial load come back before any field is read.
		TestNet.settle();
		return profile;
	}

	/** The field of the stand-in's Login answer, decrypted where the app decrypts it */
	private static String login(String tel, String password, String field) throws Exception {
		// fastjson parses the Login response into an object; nickname and icon are read as they
		// come, every other field goes through DesUtil.DecryptDoNet with DesKey, so login(tel, pw,
		// "gender") gives "0" once the girl button was saved.
		JSONObject user = JSONObject.parseObject(TestNet.ask("Login", "Tel", tel, "Pwd", password));
		return field.equals("nickname") || field.equals("icon") ? user.getString(field)
				: DesUtil.DecryptDoNet(user.getString(field), DesUtil.DesKey);
	}

	@Test
	public void everyFieldIsShownDecryptedAndTheGenderChanges() throws Exception {
		// The first login only supplies the user's id for the writes; the second, after them,
		// makes the profile start from a login made once the fields were stored.
		TestNet.logIn("13800000411");
		// Pairs of backend field name and plain value: the loop steps by two, so fields[i] is the
		// key and fields[i + 1] the value, encrypted with EncryptAsDoNet before it is sent.
		String[] fields = { "Username", "王小二", "Email", "wang@mail.example", "Qq", "12345678", "Idcard",
				"110101199003071234", "Address", "北京市东城区", "Gender", "1" };
		for (int i = 0; i < fields.length; i += 2) {
			TestNet.get("userInfo", "Id", TestNet.user().getId(), fields[i], DesUtil.EncryptAsDoNet(fields[i + 1], DesUtil.DesKey));
		}
		TestNet.logIn("13800000411");
		AccountManageActivity profile = profile().get();
		assertEquals("王小二", text(profile, R.id.accountmanage_activity_tv_name));
		assertEquals("wang@mail.example", text(profile, R.id.accountmanage_activity_tv_email));
		assertEquals("12345678", text(profile, R.id.accountmanage_activity_tv_qq));
		assertEquals("110101199003071234", text(profile, R.id.accountmanage_activity_tv_idcard));
		assertEquals("北京市东城区", text(profile, R.id.accountmanage_activity_tv_adress));
		// Gender "1", written above, is shown as the boy button checked.
		assertTrue(((RadioButton) profile.findViewById(R.id.accountmanage_activity_rdbtboy)).isChecked());
		// Picking girl saves straight away with no save button, so settle is all the request needs
		// before both copies are read.
		profile.findViewById(R.id.accountmanage_activity_rdbtgirl).performClick();
		TestNet.settle();
		// TestNet.user() keeps the gender in its encrypted form, so it is decrypted the same way
		// as the backend's.
		assertEquals("0", DesUtil.DecryptDoNet(TestNet.user().getGender(), DesUtil.DesKey));
		assertEquals("0", login("13800000411", "pw1234", "gender"));
	}

	@Test
	public void anAvatarFromTheGalleryOrTheCameraIsCroppedUploadedAndShown() throws Exception {
		// Registers PostActivityTest's MediaStore images provider under the MediaStore authority,
		// so content lookups made by the picker flow resolve inside Robolectric.
		Robolectric.setupContentProvider(PostActivityTest.MediaStoreImages.class, MediaStore.AUTHORITY);
		TestNet.logIn("13800000412");
		AccountManageActivity profile = profile().get();
		ShadowActivity screen = shadowOf(profile);
		// One 8x8 ARGB PNG is used at every step, so the uploaded, served and saved copies can all
		// be compared byte for byte with png.
		File picture = new File(profile.getCacheDir(), "picture.png");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		Files.write(picture.toPath(), png.toByteArray());

		// Gallery path: the album choice starts ACTION_GET_CONTENT with request code 5002, and an
		// OK result carrying the file's Uri starts the crop, code 5003, on that same Uri.
		profile.findViewById(R.id.accountmanage_activity_relative_icon).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.photo_dialog_tv_xc).performClick();
		ShadowActivity.IntentForResult gallery = screen.getNextStartedActivityForResult();
		assertEquals(5002, gallery.requestCode);
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
		// receiveResult delivers the result to the activity's onActivityResult for the intent it
		// started, as a real picker would.
		screen.receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		ShadowActivity.IntentForResult crop = screen.getNextStartedActivityForResult();
		assertEquals(5003, crop.requestCode);
		assertEquals(Uri.fromFile(picture), crop.intent.getData());

		// Camera path: request code 5001; the app names the output file in EXTRA_OUTPUT, so the
		// test writes the PNG there itself.
		profile.findViewById(R.id.accountmanage_activity_relative_icon).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.photo_dialog_tv_pz).performClick();
		ShadowActivity.IntentForResult camera = screen.getNextStartedActivityForResult();
		assertEquals(5001, camera.requestCode);
		Uri taken = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Files.write(new File(taken.getPath()).toPath(), png.toByteArray());
		// The camera writes through EXTRA_OUTPUT, so the OK result carries no data and the crop
		// must start on the taken file's Uri.
		screen.receiveResult(camera.intent, Activity.RESULT_OK, null);
		crop = screen.getNextStartedActivityForResult();
		assertEquals(taken, crop.intent.getData());
		// the crop screen saves its square where the app asked
		Uri cropped = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The crop must write to ImageUtils.cropImageUri, so the test writes the PNG to that path
		// before the crop result is delivered.
		assertEquals(ImageUtils.cropImageUri, cropped);
		Files.write(new File(cropped.getPath()).toPath(), png.toByteArray());
		// Runs AsyncTasks on the calling thread, so any task the crop result starts has finished
		// inside receiveResult, before settle.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		screen.receiveResult(crop.intent, Activity.RESULT_OK, null);
		TestNet.settle();

		// A fresh Login gives the icon path, which appended to HttpUtil.IMG_URL must serve the
		// same PNG bytes; files/user_icon.jpg must hold them too.
		String icon = login("13800000412", "pw1234", "icon");
		File served = new File(profile.getCacheDir(), "served.png");
		Files.copy(new URL(HttpUtil.IMG_URL + icon).openStream(), served.toPath());
		assertArrayEquals(png.toByteArray(), Files.readAllBytes(served.toPath()));
		assertArrayEquals(png.toByteArray(), Files.readAllBytes(new File(profile.getFilesDir(), "user_icon.jpg").toPath()));
		// Neither the profile's head icon nor the Mine tab's icon may still be
		// R.drawable.mine_user once the upload is done.
		assertNotEquals(R.drawable.mine_user, icon(profile.getWindow().getDecorView(), R.id.accountmanage_activity_iv_headicon));
		MainActivity main = TestNet.main("mine");
		assertNotEquals(R.drawable.mine_user, icon(main.getWindow().getDecorView(), R.id.mine_fragment_iv_icon));
	}

	/** Opens the editor of the profile's row, which shows the profile's value (the TextView shown), types the value and
	 * saves it, then comes back to the profile */
	private static Activity edit(ActivityController<AccountManageActivity> profile, int row, int shown,
			Class<? extends Activity> editor, int edit, int save, String value) throws Exception {
		// Whatever the profile shows before the click must arrive pre-filled in the editor's
		// field.
		String before = text(profile.get(), shown);
		profile.get().findViewById(row).performClick();
		Activity screen = TestNet.next(profile.get(), editor);
		EditText field = (EditText) screen.findViewById(edit);
		assertEquals(before, field.getText().toString());
		field.setText(value);
		// The save click sends the request; settle lets its answer arrive before anything is
		// checked.
		screen.findViewById(save).performClick();
		TestNet.settle();
		// Pausing and resuming takes the profile through onResume again, the point after which the
		// callers expect the new value on screen.
		profile.pause().resume();
		// The editor is returned so callers can tell an accepted save, which finishes it, from a
		// refused one, which leaves it open.
		return screen;
	}

	@Test
	public void eachEditorSavesItsFieldAndTheProfileShowsIt() throws Exception {
		TestNet.logIn("13800000413");
		ActivityController<AccountManageActivity> profile = profile();
		// Each row holds the profile row, its TextView, the editor class, its field, its save
		// button, the new value, and the Login field that must then decrypt to that value.
		Object[][] editors = {
				{ R.id.accountmanage_activity_relative_name, R.id.accountmanage_activity_tv_name, ChangeNameActivity.class,
						R.id.changename_activity_edit_name, R.id.changename_activity_tv_save, "赵六", "username" },
				{ R.id.accountmanage_activity_relative_em, R.id.accountmanage_activity_tv_email, ChangeEmailActivity.class,
						R.id.changeemail_activity_edit_email, R.id.changeemail_activity_tv_save, "zhao@mail.example", "email" },
				{ R.id.accountmanage_activity_relative_qq, R.id.accountmanage_activity_tv_qq, ChangeQQActivity.class,
						R.id.changeqq_activity_edit_qq, R.id.changeqq_activity_tv_save, "87654321", "qq" },
				{ R.id.accountmanage_activity_relative_idcard, R.id.accountmanage_activity_tv_idcard, ChangeIDActivity.class,
						R.id.changeid_activity_edit_idcard, R.id.changeid_activity_tv_save, "110101198001011234", "idcard" },
				{ R.id.accountmanage_activity_relative_address, R.id.accountmanage_activity_tv_adress,
						ChangeAddressActivity.class, R.id.changeaddress_activity_edit_address,
						R.id.changeaddress_activity_tv_save, "上海市黄浦区", "address" } };
		for (Object[] e : editors) {
			// The cast of Object to Class<? extends Activity> is unchecked, hence the suppression.
			@SuppressWarnings("unchecked")
			Activity editor = edit(profile, (Integer) e[0], (Integer) e[1], (Class<? extends Activity>) e[2], (Integer) e[3],
					(Integer) e[4], (String) e[5]);
			// An accepted save finishes the editor; the profile and a fresh Login must both carry
			// the value.
			assertTrue(editor.isFinishing());
			assertEquals(e[5], text(profile.get(), (Integer) e[1]));
			assertEquals(e[5], login("13800000413", "pw1234", (String) e[6]));
		}
	}

	@Test
	public void anEmptyFieldAndAShortIdCardAreRefused() throws Exception {
		TestNet.logIn("13800000414");
		ActivityController<AccountManageActivity> profile = profile();
		// "11010119800101" has 14 digits, fewer than the 18 of the numbers accepted elsewhere, so
		// ChangeIDActivity toasts and stays open.
		Activity editor = edit(profile, R.id.accountmanage_activity_relative_idcard, R.id.accountmanage_activity_tv_idcard,
				ChangeIDActivity.class, R.id.changeid_activity_edit_idcard, R.id.changeid_activity_tv_save, "11010119800101");
		assertEquals("请输入正确的身份证号", ShadowToast.getTextOfLatestToast());
		assertFalse(editor.isFinishing());
		editor = edit(profile, R.id.accountmanage_activity_relative_name, R.id.accountmanage_activity_tv_name,
				ChangeNameActivity.class, R.id.changename_activity_edit_name, R.id.changename_activity_tv_save, " ");
		assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(editor.isFinishing());
		// The refused id card never reached the backend, whose idcard still decrypts to "".
		assertEquals("", login("13800000414", "pw1234", "idcard"));
	}

	@Test
	public void aNicknameAnotherUserHasIsRefusedAndAFreeOneIsKeptPlain() throws Exception {
		TestNet.logIn("13800000415");
		// User 415 takes 老王 directly through updatenickname, so user 416's editor finds it taken.
		TestNet.get("updatenickname", "uid", TestNet.user().getId(), "Nickname", "老王");
		TestNet.logIn("13800000416");
		ActivityController<AccountManageActivity> profile = profile();
		Activity editor = edit(profile, R.id.accountmanage_activity_relative_nickname,
				R.id.accountmanage_activity_tv_nickname, NicknameActivity.class, R.id.nickname_activity_edit_name,
				R.id.nickname_activity_tv_save, "老王");
		assertEquals("昵称已存在", ShadowToast.getTextOfLatestToast());
		assertFalse(editor.isFinishing());
		// "小 明" is kept as "小明": the space is dropped, and the nickname is stored unencrypted,
		// which is why login() reads it plain.
		editor = edit(profile, R.id.accountmanage_activity_relative_nickname, R.id.accountmanage_activity_tv_nickname,
				NicknameActivity.class, R.id.nickname_activity_edit_name, R.id.nickname_activity_tv_save, "小 明");
		assertTrue(editor.isFinishing());
		assertEquals("小明", TestNet.user().getNickname());
		assertEquals("小明", text(profile.get(), R.id.accountmanage_activity_tv_nickname));
		assertEquals("小明", login("13800000416", "pw1234", "nickname"));
	}

	@Test
	public void thePasswordChangesOnlyWithTheOldOneAndTwoEqualNewOnes() throws Exception {
		TestNet.logIn("13800000417");
		ActivityController<AccountManageActivity> profile = profile();
		profile.get().findViewById(R.id.accountmanage_activity_relative_changepw).performClick();
		ChangePWActivity change = TestNet.next(profile.get(), ChangePWActivity.class);
		// Each try is old password, new, repeat, expected toast: empty fields, a wrong old one,
		// unequal new ones, a 4-character new one, then a valid 8-character change.
		String[][] tries = { { "", "", "" , "密码不能为空" }, { "pw0000", "newpw123", "newpw123", "旧密码错误" },
				{ "pw1234", "newpw123", "newpw124", "两次密码不一致" }, { "pw1234", "pw12", "pw12", "新密码太短" },
				{ "pw1234", "newpw123", "newpw123", "密码修改成功" } };
		for (String[] t : tries) {
			((EditText) change.findViewById(R.id.changepw_activity_edit_oldpw)).setText(t[0]);
			((EditText) change.findViewById(R.id.changepw_activity_edit_newpw)).setText(t[1]);
			((EditText) change.findViewById(R.id.changepw_activity_edit_againnewpw)).setText(t[2]);
			change.findViewById(R.id.changepw_activity_bt_commit).performClick();
			TestNet.settle();
			assertEquals(t[3], ShadowToast.getTextOfLatestToast());
			// Comparing the row arrays by reference picks out the final try, the only one that may
			// finish the screen.
			assertEquals(t == tries[tries.length - 1], change.isFinishing());
		}
		// the passwords went in the form's body, not in the request lines a server logs
		for (String line : new ArrayList<String>(Backend.requests)) {
			assertFalse(line, line.contains("changPWD?"));
		}
		// The old password now gets the JSON string "-1" from Login, while the new one logs in and
		// returns the tel, decrypted.
		assertEquals("\"-1\"", TestNet.ask("Login", "Tel", "13800000417", "Pwd", "pw1234"));
		assertEquals("13800000417", login("13800000417", "newpw123", "tel"));
	}
}
