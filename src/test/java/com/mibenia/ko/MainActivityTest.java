package com.mibenia.ko;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.mibenia.ko.bbs.BbsFragment;
import com.mibenia.ko.find.FindFragment;
import com.mibenia.ko.mine.MineFragment;
import com.mibenia.ko.tally.TallyFragment;
import com.mibenia.ko.util.HttpUtil;
import com.mibenia.ko.util.UpdateService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

/**
 * Checks MainActivity as TestNet.main builds it: the tab its "pager" extra picks, tab switching
 * through the menu grid, the double-back exit, the push tag under the ISPUSH setting, and the
 * update dialog, including the download through UpdateService. assertTab links a tab index to its
 * fragment class in TABS and requires that tab's title, and no other, to be red.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * The index order matches the grid cells: 0 find, 1 bbs, 2 tally, 3 mine.
	 */
	private static final Class<?>[] TABS = { FindFragment.class, BbsFragment.class, TallyFragment.class, MineFragment.class };

	@Before
	public void setUp() throws Exception {
		TestNet.start();
	}

	// the tab shown is the one whose title is red, and its fragment fills the screen
	private void assertTab(MainActivity main, int tab) {
		// The fragment in the main layout container must be of the tab's class.
		assertEquals(TABS[tab], main.getFragmentManager().findFragmentById(R.id.main_activity_layout).getClass());
		GridView grid = (GridView) main.findViewById(R.id.main_activity_menu_grid);
		for (int i = 0; i < TABS.length; i++) {
			TextView title = (TextView) grid.getChildAt(i).findViewById(R.id.main_activity_menu_adapter_title);
			// Each title must be red exactly when it is the chosen tab, so precisely one title is
			// red.
			assertEquals(i == tab, title.getCurrentTextColor() == main.getResources().getColor(R.color.app_ui_red_color_fb5959));
		}
	}

	@Test
	public void opensOnTheTabItsPagerNames() throws Exception {
		// "" and "3" both open tab 0, "jz" opens tab 2, "mine" tab 3 and "bbs" tab 1.
		String[] pagers = { "", "3", "jz", "mine", "bbs" };
		int[] tabs = { 0, 0, 2, 3, 1 };
		for (int i = 0; i < pagers.length; i++) {
			assertTab(TestNet.main(pagers[i]), tabs[i]);
		}
	}

	@Test
	public void aTappedTabSwapsInItsFragment() throws Exception {
		MainActivity main = TestNet.main("");
		GridView grid = (GridView) main.findViewById(R.id.main_activity_menu_grid);
		// In the order 2, 1, 3, 0 each tap leaves a different tab, and the last returns to the
		// first.
		for (int tab : new int[] { 2, 1, 3, 0 }) {
			// Position tab and id 0 go to the grid's item listener as a tap on that cell would.
			grid.performItemClick(grid.getChildAt(tab), tab, 0);
			TestNet.settle();
			assertTab(main, tab);
		}
	}

	@Test
	public void backTwiceWithinTwoSecondsEndsTheApp() throws Exception {
		MainActivity main = TestNet.main("");
		// This login screen, built before, must also finish, so the exit closes more than
		// MainActivity.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The first back returns true, shows the press-again-to-exit toast and keeps the screen.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		// The second back comes at once, well inside two seconds.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
		assertTrue(login.isFinishing());
	}

	@Test
	public void withPushOnItSetsThePushTag() throws Exception {
		// The tags are cleared first, so any value seen afterwards comes from this start.
		JPushInterface.tags = null;
		TestNet.main("");
		assertEquals(Collections.singleton("mibenia"), JPushInterface.tags);
	}

	@Test
	public void withPushOffItSetsNoTag() throws Exception {
		// Push is turned off before the start; commit writes synchronously, so MainActivity reads
		// false.
		RuntimeEnvironment.getApplication().getSharedPreferences("ISPUSH", 0).edit().putBoolean("ispush", false).commit();
		JPushInterface.tags = null;
		TestNet.main("");
		assertNull(JPushInterface.tags);
	}

	// the update dialog shown, or null
	private Dialog updateDialog() {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// The update dialog is told apart from other shown dialogs by its message view.
			if (dialog.isShowing() && dialog.findViewById(R.id.selfupdate_dialog_tv_msg) != null) {
				return dialog;
			}
		}
		return null;
	}

	@Test
	public void aNewVersionIsOfferedAndDownloaded() throws Exception {
		MainActivity main = TestNet.main("");
		Dialog dialog = updateDialog();
		// The message is the text the backend sent, newline kept.
		assertEquals("1.修复已知问题\n2.记账支持加息券",
				((TextView) dialog.findViewById(R.id.selfupdate_dialog_tv_msg)).getText().toString());
		dialog.findViewById(R.id.selfupdate_dialog_bt_update).performClick();
		assertFalse(dialog.isShowing());
		// The update button closes the dialog and starts UpdateService with the apk url under
		// IMG_URL.
		Intent update = shadowOf(main).getNextStartedService();
		assertEquals(UpdateService.class.getName(), update.getComponent().getClassName());
		assertEquals(HttpUtil.IMG_URL + "/files/ko.apk", update.getStringExtra("url"));

		// the service downloads the apk and asks Android to install it
		Robolectric.buildService(UpdateService.class, update).create().startCommand(0, 1);
		Intent install = null;
		// The download runs on a real background thread; the main looper is idled every 20 ms
		// until the install intent appears, for at most 10 s.
		for (long end = System.currentTimeMillis() + 10000; install == null && System.currentTimeMillis() < end;) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		// The downloaded file must hold the same bytes as the apk the backend serves.
		assertArrayEquals(Files.readAllBytes(new File("stubs/server/com/mibenia/ko/server/files/ko.apk").toPath()),
				Files.readAllBytes(new File(Uri.parse(install.getDataString()).getPath()).toPath()));
	}

	@Test
	public void cancelClosesTheDialogAndTheSameDayBringsNoOther() throws Exception {
		TestNet.main("");
		Dialog dialog = updateDialog();
		dialog.findViewById(R.id.selfupdate_dialog_bt_no).performClick();
		assertFalse(dialog.isShowing());
		// A second start on the same day, after cancel, shows no update dialog.
		TestNet.main("");
		assertNull(updateDialog());
	}

	@Test
	public void theSameVersionGetsNoDialog() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "1.1";
		TestNet.main("");
		assertNull(updateDialog());
	}
}
