/*
 * Tests that the points shop puts its exchange button, points explanation and exchange log behind
 * login. Logged out, each one starts the login screen. After logging in and resuming, each one
 * shows its own toast instead.
 */
package com.mibenia.ko.mine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.mibenia.ko.LoginActivity;
import com.mibenia.ko.R;
import com.mibenia.ko.TestNet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShopActivityTest {

	@Test
	public void loggedOutEachEntryOpensTheLoginAndLoggedInItsToast() throws Exception {
		TestNet.start();
		ActivityController<ShopActivity> controller = Robolectric.buildActivity(ShopActivity.class).setup();
		ShopActivity shop = controller.get();
		ListView list = (ListView) shop.findViewById(R.id.shop_activity_list);
		// 40 goods arrive from the test server. Only the first row's exchange button is used.
		assertEquals(40, list.getAdapter().getCount());
		View exchange = list.getAdapter().getView(0, null, list).findViewById(R.id.shop_list_item_bt_exchange);
		// The same three views are clicked in both phases, so the toasts array below must keep
		// this order.
		View[] entries = { exchange, shop.findViewById(R.id.shop_activity_linear_integralstate), shop.findViewById(R.id.shop_activity_linear_exchangelog) };
		assertEquals(View.VISIBLE, shop.findViewById(R.id.shop_activity_tv_unlogin).getVisibility());
		for (View entry : entries) {
			entry.performClick();
			assertEquals(LoginActivity.class.getName(), shadowOf(shop).getNextStartedActivity().getComponent().getClassName());
		}
		TestNet.logIn("13800000571");
		// Pause and resume make the screen re-read the login, which hides the logged-out notice
		// and shows the points row.
		controller.pause().resume();
		assertEquals(View.GONE, shop.findViewById(R.id.shop_activity_tv_unlogin).getVisibility());
		assertEquals(View.VISIBLE, shop.findViewById(R.id.shop_activity_linear_integral).getVisibility());
		String[] toasts = { "兑换", "积分说明", "兑换记录" };
		for (int i = 0; i < entries.length; i++) {
			entries[i].performClick();
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
		}
	}
}
