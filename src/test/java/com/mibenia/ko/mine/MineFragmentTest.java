/*
 * Supplies open(), the shared way other tests reach a screen from the Mine tab. It also checks
 * that with no user logged in, the login button and the post, subscription and message rows each
 * start LoginActivity.
 */
package com.mibenia.ko.mine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.mibenia.ko.LoginActivity;
import com.mibenia.ko.MainActivity;
import com.mibenia.ko.R;
import com.mibenia.ko.TestNet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {

	/** The screen the Mine tab's entry opens */
	public static <T extends Activity> T open(int entry, Class<T> screen) throws Exception {
		// open() starts TestNet itself; callers that need a user log in before calling it, as the
		// post and subscription tests do.
		TestNet.start();
		MainActivity main = TestNet.main("mine");
		main.findViewById(entry).performClick();
		return TestNet.next(main, screen);
	}

	@Test
	public void loggedOutTheEntriesThatNeedAUserOpenTheLogin() throws Exception {
		TestNet.start();
		MainActivity main = TestNet.main("mine");
		// getNextStartedActivity consumes the intent it returns, so each loop pass sees the one
		// its own click started.
		for (int entry : new int[] { R.id.mine_frgment_bt_login, R.id.mine_frgment_relative_post,
				R.id.mine_frgment_relative_subscription, R.id.mine_frgment_relative_msg }) {
			main.findViewById(entry).performClick();
			assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
