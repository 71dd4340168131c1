/*
 * Tests the daily sign-in reached from the points screen. The first sign-in of a day adds 10
 * points and disables the button, and a second one the same day changes nothing. A newly opened
 * sign-in screen shows the same signed state.
 */
package com.mibenia.ko.mine;

import static com.mibenia.ko.TestNet.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.mibenia.ko.R;
import com.mibenia.ko.TestNet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SigninActivityTest {

	@Test
	public void aSignInTakesTodaysPointsOnceADay() throws Exception {
		MyShopActivity shop = MyShopActivityTest.points("13800000541");
		// The user's id is needed to ask the server for the stored points balance.
		String id = TestNet.user().getId();
		shop.findViewById(R.id.myshop_activity_relative_sign).performClick();
		SigninActivity signin = TestNet.next(shop, SigninActivity.class);
		// no day in a row yet: 10 points today
		assertEquals("10", text(signin, R.id.signin_activity_tv_num));
		signin.findViewById(R.id.signin_activity_bt_signin).performClick();
		TestNet.settle();
		assertEquals("今日已领(分)", text(signin, R.id.signin_activity_tv1));
		assertFalse(signin.findViewById(R.id.signin_activity_bt_signin).isClickable());
		// 110 is the balance of 100 plus today's 10, read straight from the server rather than
		// from the screen.
		assertEquals("{\"data\":\"110\"}", TestNet.get("getscorenum", "Id", id));
		// a second sign-in the same day is refused
		signin.findViewById(R.id.signin_activity_bt_signin).performClick();
		TestNet.settle();
		assertEquals("{\"data\":\"110\"}", TestNet.get("getscorenum", "Id", id));
		SigninActivity again = Robolectric.buildActivity(SigninActivity.class).setup().get();
		TestNet.settle();
		assertEquals("今日已领(分)", text(again, R.id.signin_activity_tv1));
		assertEquals("10", text(again, R.id.signin_activity_tv_num));
		assertFalse(again.findViewById(R.id.signin_activity_bt_signin).isClickable());
		// the progress has moved to its place and nothing more is run
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
	}
}
