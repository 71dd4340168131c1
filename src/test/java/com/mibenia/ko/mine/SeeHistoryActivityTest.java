/*
 * Tests the viewing history in the Mine tab. Platforms whose sites the user opened from product
 * details are listed newest first with the day they were viewed. A row opens the products viewed
 * on that platform, and clearing empties both the list and the local database. A second test fills
 * the database directly to check the order when many visits share a few seconds.
 */
package com.mibenia.ko.mine;

import static com.mibenia.ko.TestNet.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.mibenia.ko.R;
import com.mibenia.ko.TestNet;
import com.mibenia.ko.db.DataBaseUtil;
import com.mibenia.ko.find.MarkDetailsActivity;
import com.mibenia.ko.find.MarkDetailsActivityTest;
import com.mibenia.ko.util.HttpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class SeeHistoryActivityTest {

	/** Goes to the product's site from its details, agreeing to the platform's terms, as its user does */
	private static void visit(String pid) throws Exception {
		MarkDetailsActivity details = MarkDetailsActivityTest.details(pid);
		details.findViewById(R.id.mark_details_activity_look_more_layout).performClick();
		TestNet.settle();
		TestNet.popup().findViewById(R.id.mark_details_activity_sure_button).performClick();
	}

	@Test
	public void theViewedPlatformsShowNewestFirstOneOpensItsProductsAndClearingEmptiesThem() throws Exception {
		TestNet.start();
		TestNet.logIn("13800000561");
		// Product 102 is visited before 101, so 101's platform, 稳盈贷, is the newest and heads the
		// list.
		visit("102");
		visit("101");
		SeeHistoryActivity history = MineFragmentTest.open(R.id.mine_frgment_relative_seehistory, SeeHistoryActivity.class);
		ListView list = (ListView) history.findViewById(R.id.seehistory_activity_list);
		assertEquals(2, list.getAdapter().getCount());
		String[] platforms = { "稳盈贷", "安信宝" };
		for (int i = 0; i < 2; i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(platforms[i], text(row, R.id.look_record_ptlist_name));
			// Both rows carry today's date, formatted as yyyy/MM/dd, because the visits happen
			// during this test.
			assertEquals(new SimpleDateFormat("yyyy/MM/dd").format(new Date()), text(row, R.id.look_record_ptlist_time));
		}
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		HistoryDetailsActivity products = TestNet.next(history, HistoryDetailsActivity.class);
		assertEquals("稳盈贷", text(products, R.id.history_details_activity_title));
		ListView viewed = (ListView) products.findViewById(R.id.history_details_activity_list);
		// There is one product row because product 101 is the only product visited on this
		// platform.
		assertEquals(1, viewed.getAdapter().getCount());
		View product = viewed.getAdapter().getView(0, null, viewed);
		assertEquals("稳盈短期1号", text(product, R.id.history_details_activity_list_name));
		assertEquals(HttpUtil.IMG_URL + "/site/wyd/product/101", text(product, R.id.history_details_activity_list_url));
		history.findViewById(R.id.seehistory_activity_clear_text).performClick();
		// Clearing only happens after the dialog's bt_sure is clicked. Afterwards the list, the
		// empty-state view and the stored records are all checked.
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_sure).performClick();
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, history.findViewById(R.id.seehistory_activity_relative_no).getVisibility());
		assertTrue(new DataBaseUtil(history).findAllPt().isEmpty());
	}

	@Test
	public void manyPlatformsViewedInTheSameSecondsShowNewestFirst() throws Exception {
		DataBaseUtil visits = new DataBaseUtil(RuntimeEnvironment.getApplication());
		for (int i = 0; i < 70; i++) {
			// The multiply and modulo bind before the string concatenation, so the seconds digit
			// is i*7%5. It cycles 0, 2, 4, 1, 3 for i = 0..4, which puts 14 of the 70 visits in
			// each second.
			visits.addPtRecord("平台" + i, "/files/logo1.png", "2026-12-10 10:00:0" + i * 7 % 5);
		}
		SeeHistoryActivity history = MineFragmentTest.open(R.id.mine_frgment_relative_seehistory, SeeHistoryActivity.class);
		ListView list = (ListView) history.findViewById(R.id.seehistory_activity_list);
		assertEquals(70, list.getAdapter().getCount());
		// the first viewed at 10:00:04, the last at 10:00:00
		int first = Integer.parseInt(text(list.getAdapter().getView(0, null, list), R.id.look_record_ptlist_name).substring(2));
		int last = Integer.parseInt(text(list.getAdapter().getView(69, null, list), R.id.look_record_ptlist_name).substring(2));
		assertEquals(4, first * 7 % 5);
		assertEquals(0, last * 7 % 5);
	}
}
