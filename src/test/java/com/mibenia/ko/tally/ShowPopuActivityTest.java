/*
 * Checks ShowPopuActivity, where the user writes and publishes investment notes, against the
 * user's ledger. Each test saves one record with TallyFragmentTest.record, opens the screen and
 * publishes through the publish helper. A record still running lets the notes reach the ranking; a
 * record that has ended blocks them.
 */
package com.mibenia.ko.tally;

import static com.mibenia.ko.TestNet.text;
import static com.mibenia.ko.tally.TallyFragmentTest.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.mibenia.ko.R;
import com.mibenia.ko.TestNet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

@RunWith(RobolectricTestRunner.class)
public class ShowPopuActivityTest {

	@Before
	public void setUp() throws Exception {
		TestNet.start();
	}

	/**
	 * Clicks the publish text and settles, so the reply's toast and any finishing are in place
	 * before the caller asserts.
	 */
	static void publish(ShowPopuActivity show) throws Exception {
		show.findViewById(R.id.show_popu_activity_fb_text).performClick();
		TestNet.settle();
	}

	@Test
	public void theNotesArePublishedWithTheLedgerAndTheShareHeadsTheRanking() throws Exception {
		TestNet.logIn("13800000361");
		String tel = TallyActivityTest.tel();
		// The single record is 12000 at 9.5% over a term of 6 from today, type "13". The ranking
		// shows it as "9.50%" and "1.20万", that is 12000 / 10000 = 1.20.
		record(tel, "点金在线", "点金散标4号", "12000", "9.5", 6, LocalDate.now(), "13");
		ShowPopuActivity show = Robolectric.buildActivity(ShowPopuActivity.class).setup().get();
		// An empty note is refused with a toast.
		publish(show);
		assertEquals("请输入你的投资心得~", ShadowToast.getTextOfLatestToast());
		TallyActivityTest.type(show, R.id.showpopu_activity_edit_content, "只投一个平台也要记账");
		publish(show);
		assertEquals("发布成功！", ShadowToast.getTextOfLatestToast());
		assertTrue(show.isFinishing());
		View first = PopularityActivityTest.row(PopularityActivityTest.ranking(), 0);
		assertEquals("只投一个平台也要记账", text(first, R.id.popularity_list_item_xd_info));
		assertEquals("9.50%", text(first, R.id.popularity_list_zhll));
		assertEquals("1.20万", text(first, R.id.popularity_list_ztje));
		assertEquals("0", text(first, R.id.popularity_list_item_up));
		JSONArray mine = JSON.parseObject(TestNet.get("shaiList", "tel", tel, "page", "1")).getJSONArray("data");
		assertEquals(1, mine.size());
		assertEquals("只投一个平台也要记账", mine.getJSONObject(0).getString("xinde"));
	}

	@Test
	public void withoutARecordInPlayTheUserMayNotPublish() throws Exception {
		TestNet.logIn("13800000362");
		// This record started three months ago with a term of 1, so nothing is in play and
		// publishing is refused.
		record(TallyActivityTest.tel(), "稳盈贷", "稳盈短期1号", "3000", "8", 1, LocalDate.now().minusMonths(3), "13");
		ShowPopuActivity show = Robolectric.buildActivity(ShowPopuActivity.class).setup().get();
		TallyActivityTest.type(show, R.id.showpopu_activity_edit_content, "想晒一晒");
		publish(show);
		assertEquals("你还没有在投的记账，先记一笔再来晒吧~", ShadowToast.getTextOfLatestToast());
	}
}
