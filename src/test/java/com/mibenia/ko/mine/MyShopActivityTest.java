/*
 * Checks the points screen reached from the Mine tab: a logged-in user's balance, and which screen
 * each of its five entries starts. Each click is checked against Robolectric's queue of started
 * intents, and getNextStartedActivity takes one intent off that queue per call.
 */
package com.mibenia.ko.mine;

import static com.mibenia.ko.TestNet.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.mibenia.ko.MainActivity;
import com.mibenia.ko.R;
import com.mibenia.ko.TestNet;
import com.mibenia.ko.find.SearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyShopActivityTest {

	/** The points, as the Mine tab opens them, for the phone logged in */
	static MyShopActivity points(String tel) throws Exception {
		TestNet.start();
		TestNet.logIn(tel);
		return MineFragmentTest.open(R.id.mine_frgment_relative_shop, MyShopActivity.class);
	}

	@Test
	public void theBalanceShowsAndTheFiveEntriesOpenTheirScreens() throws Exception {
		MyShopActivity shop = points("13800000521");
		assertEquals("100", text(shop, R.id.myshop_activity_tv_num));
		int[] entries = { R.id.myshop_activity_tv_cj, R.id.myshop_activity_iv_log, R.id.myshop_activity_relative_sign };
		Class<?>[] screens = { LotteryActivity.class, CreditsLogActivity.class, SigninActivity.class };
		// Entries and screens pair up by index. The three entries that start their screen without
		// extras are checked in this loop, and the two that carry an extra are checked after it.
		for (int i = 0; i < entries.length; i++) {
			shop.findViewById(entries[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(shop).getNextStartedActivity().getComponent().getClassName());
		}
		shop.findViewById(R.id.myshop_activity_relative_reviews).performClick();
		Intent reviews = shadowOf(shop).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), reviews.getComponent().getClassName());
		assertEquals("signin", reviews.getStringExtra("msg"));
		shop.findViewById(R.id.myshop_activity_relative_bbs).performClick();
		Intent bbs = shadowOf(shop).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), bbs.getComponent().getClassName());
		assertEquals("bbs", bbs.getStringExtra("pager"));
	}
}
