/*
 * Drives the lottery from the shop with a new user's 100 points. Each draw shows a dialog naming
 * the prize, takes 20 points and adds any points won, until fewer than 20 remain and a draw only
 * toasts. The prize list must then show every prize newest first, with an icon chosen by the
 * prize's kind. The second test opens the prize list while the backend is down. It checks that
 * failed refreshes and load-mores leave the list whole once loads succeed.
 */
package com.mibenia.ko.mine;

import static com.mibenia.ko.TestNet.icon;
import static com.mibenia.ko.TestNet.text;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import com.mibenia.ko.R;
import com.mibenia.ko.TestNet;
import com.mibenia.ko.bbs.BbsFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LotteryActivityTest {

	@Test
	public void eachDrawShowsThePrizeAndCostsTwentyUntilThePointsRunOutAndThePrizesList() throws Exception {
		MyShopActivity shop = MyShopActivityTest.points("13800000551");
		shop.findViewById(R.id.myshop_activity_tv_cj).performClick();
		LotteryActivity lottery = TestNet.next(shop, LotteryActivity.class);
		assertEquals("100", text(lottery, R.id.lottery_activity_tv_jf));
		List<String> prizes = new ArrayList<String>();
		// points tracks the expected balance and the loop draws while 20 remain, e.g. 100 then a
		// 5积分 prize gives 100 - 20 + 5 = 85.
		for (int points = 100; points >= 20;) {
			lottery.findViewById(R.id.lottery_activity_iv_start).performClick();
			TestNet.settle();
			View won = ShadowDialog.getLatestDialog().getWindow().getDecorView();
			String prize = text(won, R.id.zj_dialog_tv2);
			// The no-prize text gets one heading, any other prize the congratulation.
			assertEquals(prize.equals("谢谢参与") ? "很遗憾,没有中奖" : "恭喜您获得", text(won, R.id.zj_dialog_tv1));
			// A points prize is read from its text with the 积分 suffix removed.
			points += -20 + (prize.endsWith("积分") ? Integer.parseInt(prize.replace("积分", "")) : 0);
			assertEquals(String.valueOf(points), text(lottery, R.id.lottery_activity_tv_jf));
			// The dialog's button is clicked to close it before the next draw.
			won.findViewById(R.id.zj_dialog_bt).performClick();
			// Each prize goes to the front, so the list ends up newest first, the order the prize
			// screen uses.
			prizes.add(0, prize);
		}
		lottery.findViewById(R.id.lottery_activity_iv_start).performClick();
		TestNet.settle();
		// Below 20 points the draw only toasts, with no dialog.
		assertEquals("积分不足", ShadowToast.getTextOfLatestToast());
		lottery.findViewById(R.id.lottery_activity_bt_seegift).performClick();
		SeePrizeActivity mine = TestNet.next(lottery, SeePrizeActivity.class);
		ListView list = (ListView) mine.findViewById(R.id.seeprize_activity_list);
		// The first page holds four rows; loadAll pages on and returns the final count.
		assertEquals(4, list.getAdapter().getCount());
		assertEquals(prizes.size(), BbsFragmentTest.loadAll(list, mine.findViewById(R.id.seeprize_activity_refresh_view)));
		for (int i = 0; i < prizes.size(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			String prize = prizes.get(i);
			assertEquals(prize, text(row, R.id.seeprize_item_tv_con));
			// The icon follows the prize text: 积分 gives jf_img, 话费 hf_img, anything else no_img.
			assertEquals(prize.contains("积分") ? R.drawable.jf_img : prize.contains("话费") ? R.drawable.hf_img : R.drawable.no_img,
					icon(row, R.id.seeprize_item_iv_icon));
		}
	}

	@Test
	public void thePrizesComeOnceAfterFailedLoads() throws Exception {
		MyShopActivity shop = MyShopActivityTest.points("13800000552");
		String id = TestNet.user().getId();
		// Five draws made straight on the backend leave five prizes, one more than a page of four.
		for (int i = 0; i < 5; i++) {
			TestNet.get("choujiang", "Id", id);
		}
		shop.findViewById(R.id.myshop_activity_tv_cj).performClick();
		LotteryActivity lottery = TestNet.next(shop, LotteryActivity.class);
		lottery.findViewById(R.id.lottery_activity_bt_seegift).performClick();
		// The prize screen opens while the backend is down, so its first load fails and
		// seeprize_activity_relative is shown.
		SeePrizeActivity mine = TestNet.whileDown(() -> TestNet.next(lottery, SeePrizeActivity.class));
		ListView list = (ListView) mine.findViewById(R.id.seeprize_activity_list);
		View refresh = mine.findViewById(R.id.seeprize_activity_refresh_view);
		assertEquals(View.VISIBLE, mine.findViewById(R.id.seeprize_activity_relative).getVisibility());
		// a failed refresh before any page lets the next one through
		TestNet.dragWhileDown(refresh, 600);
		// The refresh that gets through fills the first page of four.
		TestNet.drag(refresh, 600);
		assertEquals(4, list.getAdapter().getCount());
		// Row 3 is the last of four, so the upward drag loads more; while the backend is down it
		// adds nothing.
		list.setSelection(3);
		TestNet.dragWhileDown(refresh, -600);
		assertEquals(4, list.getAdapter().getCount());
		// Paging then reaches exactly five, so no prize appears twice.
		assertEquals(5, BbsFragmentTest.loadAll(list, refresh));
	}
}
