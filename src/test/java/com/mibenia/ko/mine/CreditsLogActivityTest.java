/*
 * Checks the points log reached from the shop. After a sign-in and four draws, the list shows five
 * rows first and pages through the rest. Entries run newest first, with gains in one color and a
 * draw's spend in another. The second test makes a load-more fail while the backend is down and
 * shows the next one adds exactly the rest of the backend's two pages.
 */
package com.mibenia.ko.mine;

import static com.mibenia.ko.TestNet.text;
import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.mibenia.ko.R;
import com.mibenia.ko.TestNet;
import com.mibenia.ko.bbs.BbsFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class CreditsLogActivityTest {

	@Test
	public void theLogShowsEveryChangeNewestFirstTheSpentOnesMarkedAndPages() throws Exception {
		// MyShopActivityTest.points opens the shop for a new user, whose log begins with the
		// registration's 100.
		MyShopActivity shop = MyShopActivityTest.points("13800000531");
		String id = TestNet.user().getId();
		TestNet.get("meiriqiandao", "Id", id, "Day", "0");
		int prizes = 0;
		for (int i = 0; i < 4; i++) {
			// Counts draws whose prize ends in 积分; each adds its own log row on top of the draw's
			// -20 row.
			prizes += JSON.parseObject(TestNet.get("choujiang", "Id", id)).getString("data").endsWith("积分") ? 1 : 0;
		}
		shop.findViewById(R.id.myshop_activity_iv_log).performClick();
		CreditsLogActivity log = TestNet.next(shop, CreditsLogActivity.class);
		ListView list = (ListView) log.findViewById(R.id.creditslog_activity_listview);
		// The first page holds five rows.
		assertEquals(5, list.getAdapter().getCount());
		// the new user's 100, the sign-in's 10, four draws and the points they won
		int count = BbsFragmentTest.loadAll(list, log.findViewById(R.id.creditslog_activity_refresh_view));
		// E.g. one points prize among the four draws gives 6 + 1 = 7 rows.
		assertEquals(6 + prizes, count);
		// Newest first, so the sign-in sits at count - 2 and the registration at count - 1, the
		// oldest.
		String[][] oldest = { { "每日签到", "+10" }, { "新用户注册", "+100" } };
		for (int i = 0; i < 2; i++) {
			View row = list.getAdapter().getView(count - 2 + i, null, list);
			assertEquals(oldest[i][0], text(row, R.id.creditslog_item_tv_con));
			assertEquals(oldest[i][1], text(row, R.id.creditslog_item_tv_num));
			// Both gains show in #fb5959.
			assertEquals(Color.parseColor("#fb5959"), ((TextView) row.findViewById(R.id.creditslog_item_tv_num)).getCurrentTextColor());
			// Every entry was made during this test, so each date is today's in yyyy-MM-dd.
			assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(row, R.id.creditslog_item_tv_time));
		}
		// count - 3 is the oldest row after the sign-in, the first draw's -20, shown in #faa628.
		View draw = list.getAdapter().getView(count - 3, null, list);
		assertEquals("幸运抽奖", text(draw, R.id.creditslog_item_tv_con));
		assertEquals("-20", text(draw, R.id.creditslog_item_tv_num));
		assertEquals(Color.parseColor("#faa628"), ((TextView) draw.findViewById(R.id.creditslog_item_tv_num)).getCurrentTextColor());
	}

	@Test
	public void aFailedLoadMoreAddsNothingAndTheNextOneBringsTheSecondPage() throws Exception {
		MyShopActivity shop = MyShopActivityTest.points("13800000532");
		String id = TestNet.user().getId();
		TestNet.get("meiriqiandao", "Id", id, "Day", "0");
		for (int i = 0; i < 4; i++) {
			TestNet.get("choujiang", "Id", id);
		}
		// all is the size of pages 1 and 2 from getscorelist, the count the list must reach after
		// one successful load more.
		int all = JSON.parseObject(TestNet.get("getscorelist", "Id", id, "Page", "1")).getJSONArray("data").size()
				+ JSON.parseObject(TestNet.get("getscorelist", "Id", id, "Page", "2")).getJSONArray("data").size();
		shop.findViewById(R.id.myshop_activity_iv_log).performClick();
		CreditsLogActivity log = TestNet.next(shop, CreditsLogActivity.class);
		ListView list = (ListView) log.findViewById(R.id.creditslog_activity_listview);
		View refresh = log.findViewById(R.id.creditslog_activity_refresh_view);
		// Selecting the fifth of five rows puts the list at its end, so an upward drag of -600
		// counts as a pull to load more.
		list.setSelection(4);
		TestNet.dragWhileDown(refresh, -600);
		assertEquals(5, list.getAdapter().getCount());
		list.setSelection(4);
		TestNet.drag(refresh, -600);
		assertEquals(all, list.getAdapter().getCount());
	}
}
