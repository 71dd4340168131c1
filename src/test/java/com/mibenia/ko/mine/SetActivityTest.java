/*
 * Tests the settings screen opened from the Mine tab: the push switch with its stored flag and
 * push tags, measuring and clearing the cache, and the version check with its update dialogs. It
 * also covers the guide and about entries, the account entry shown only when logged in, and
 * logging out. setUp starts the test server before each test, and most tests open the screen the
 * way the Mine tab does.
 */
package com.mibenia.ko.mine;

import static com.mibenia.ko.TestNet.icon;
import static com.mibenia.ko.TestNet.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.mibenia.ko.MainActivity;
import com.mibenia.ko.NewUserGuideActivity;
import com.mibenia.ko.R;
import com.mibenia.ko.TestNet;
import com.mibenia.ko.util.DataCleanManager;
import com.mibenia.ko.util.HttpUtil;
import com.mibenia.ko.util.IsLoginUtil;
import com.mibenia.ko.util.UpdateService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import cn.jpush.android.api.JPushInterface;

@RunWith(RobolectricTestRunner.class)
public class SetActivityTest {

	@Before
	public void setUp() throws Exception {
		TestNet.start();
	}

	/** The settings as the Mine tab opens them */
	static SetActivity settings() throws Exception {
		return MineFragmentTest.open(R.id.mine_frgment_linear_set, SetActivity.class);
	}

	@Test
	public void pushTurnsOffAndOnAgain() throws Exception {
		SetActivity set = settings();
		assertEquals(R.drawable.write_one_activity_switch_on, icon(set.getWindow().getDecorView(), R.id.set_activity_iv_push));
		set.findViewById(R.id.set_activity_iv_push).performClick();
		assertEquals(R.drawable.write_one_activity_switch_off, icon(set.getWindow().getDecorView(), R.id.set_activity_iv_push));
		// The default of true means this passes only if false was actually stored. The later check
		// uses a default of false for the same reason.
		assertFalse(set.getSharedPreferences("ISPUSH", 0).getBoolean("ispush", true));
		// Turning push off empties the push library's tags, and turning it back on sets the single
		// tag mibenia.
		assertEquals(Collections.emptySet(), JPushInterface.tags);
		set.findViewById(R.id.set_activity_iv_push).performClick();
		assertEquals(R.drawable.write_one_activity_switch_on, icon(set.getWindow().getDecorView(), R.id.set_activity_iv_push));
		assertTrue(set.getSharedPreferences("ISPUSH", 0).getBoolean("ispush", false));
		assertEquals(Collections.singleton("mibenia"), JPushInterface.tags);
	}

	@Test
	public void theCacheIsMeasuredAndCleared() throws Exception {
		FileOutputStream cached = new FileOutputStream(new File(RuntimeEnvironment.getApplication().getCacheDir(), "page.html"));
		// 3072 bytes (3 × 1024) are written into the cache dir before the screen opens, and the
		// size label shows them as 3KB.
		cached.write(new byte[3072]);
		cached.close();
		SetActivity set = settings();
		assertEquals("3KB", text(set, R.id.set_activity_tv_size));
		set.findViewById(R.id.set_activity_relative_clearcache).performClick();
		// After clearing, the label and getTotalCacheSize format zero differently: 0.0MB against
		// 0.0Byte. This test pins both.
		assertEquals("0.0MB", text(set, R.id.set_activity_tv_size));
		assertEquals("缓存已清除", ShadowToast.getTextOfLatestToast());
		assertEquals("0.0Byte", DataCleanManager.getTotalCacheSize(set));
	}

	@Test
	public void aNewerVersionShowsItsDotAndItsDialogDownloadsTheApk() throws Exception {
		SetActivity set = settings();
		// The installed version reads 1.0 and the red dot is visible, so the server's version
		// answer is taken as newer.
		assertEquals("1.0", text(set, R.id.set_activity_tv_version));
		assertEquals(View.VISIBLE, set.findViewById(R.id.set_activity_view_redpoint).getVisibility());
		set.findViewById(R.id.set_activity_relative_update).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.manualupdate_dialog_bt_update).performClick();
		// Confirming the update dialog starts UpdateService with the apk address as its url extra,
		// and then the download dialog shows.
		Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(UpdateService.class.getName(), download.getComponent().getClassName());
		assertEquals(HttpUtil.IMG_URL + "/files/ko.apk", download.getStringExtra("url"));
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.downapk_dialog_bt) != null);
	}

	@Test
	public void whileTheVersionIsUnknownTheUpdateOpensNoDialog() throws Exception {
		// The screen is built and settled inside whileDown, so its version request gets no answer
		// and clicking update opens no dialog at all.
		SetActivity set = TestNet.whileDown(() -> {
			SetActivity opened = Robolectric.buildActivity(SetActivity.class).setup().get();
			TestNet.settle();
			return opened;
		});
		set.findViewById(R.id.set_activity_relative_update).performClick();
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void theGuideAboutUsAndOnlyWhenLoggedInTheAccountOpen() throws Exception {
		SetActivity set = settings();
		// Logged out, both the account entry and the logout row are hidden.
		assertEquals(View.GONE, set.findViewById(R.id.set_activity_relative_accountmng).getVisibility());
		assertEquals(View.GONE, set.findViewById(R.id.set_activity_linear_finish).getVisibility());
		set.findViewById(R.id.set_activity_relative_newguide).performClick();
		Intent guide = shadowOf(set).getNextStartedActivity();
		assertEquals(NewUserGuideActivity.class.getName(), guide.getComponent().getClassName());
		assertEquals("1", guide.getStringExtra("show"));
		set.findViewById(R.id.set_activity_relative_aboutus).performClick();
		TestNet.next(set, AboutOurActivity.class);
		TestNet.logIn("13800000401");
		// The screen is opened again after logging in so that it is built with the new login
		// state.
		set = settings();
		assertEquals(View.VISIBLE, set.findViewById(R.id.set_activity_relative_accountmng).getVisibility());
		set.findViewById(R.id.set_activity_relative_accountmng).performClick();
		TestNet.next(set, AccountManageActivity.class);
	}

	@Test
	public void loggingOutForgetsTheUserAndTheMineTabOffersTheLogin() throws Exception {
		TestNet.logIn("13800000402");
		// The pager extra mine lands MainActivity on the Mine tab, whose set entry is clicked
		// next.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
				new Intent().putExtra("pager", "mine")).setup();
		TestNet.settle();
		main.get().findViewById(R.id.mine_frgment_linear_set).performClick();
		SetActivity set = TestNet.next(main.get(), SetActivity.class);
		set.findViewById(R.id.set_activity_linear_finish).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Logging out waits for the confirm dialog. Confirming clears the login, empties the push
		// alias and finishes the settings screen.
		dialog.findViewById(R.id.bt_sure).performClick();
		assertFalse(IsLoginUtil.IsLogin(set));
		assertEquals("", JPushInterface.alias);
		assertTrue(set.isFinishing());
		// Pausing and resuming MainActivity lets the Mine tab redraw for the logged-out state: the
		// login button shows and the nickname is hidden.
		main.pause().resume();
		assertEquals(View.VISIBLE, main.get().findViewById(R.id.mine_frgment_bt_login).getVisibility());
		assertEquals(View.GONE, main.get().findViewById(R.id.mine_frgment_tv_nickname).getVisibility());
	}
}
