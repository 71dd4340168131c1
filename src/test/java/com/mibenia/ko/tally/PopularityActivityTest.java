/*
 * Tests the public ranking of shares: ten per page with medals for the top three, and notes that
 * open and close. It loads the next page by pulling up and the first page again by pulling down.
 * It also checks how a small platform's pie slice is drawn and that a user can vote on a share
 * only once.
 */
package com.mibenia.ko.tally;

import static com.mibenia.ko.TestNet.icon;
import static com.mibenia.ko.TestNet.text;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.mibenia.ko.R;
import com.mibenia.ko.TestNet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PopularityActivityTest {

	@Before
	public void setUp() throws Exception {
		TestNet.start();
	}

	/** The ranking's list once its first page came, the Tally tab opened first as that version's user did */
	static ListView ranking() throws Exception {
		TestNet.main("jz");
		PopularityActivity popularity = Robolectric.buildActivity(PopularityActivity.class).setup().get();
		TestNet.settle();
		return (ListView) popularity.findViewById(R.id.popularity_activity_list);
	}

	/**
	 * Each call inflates a fresh row with no view to reuse. So any state seen through a later call
	 * was kept by the adapter, not by a view.
	 */
	static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void everybodysSharesAreRankedTenAPageWithTheirNotesOpeningAndClosing() throws Exception {
		TestNet.logIn("13800000341");
		ListView list = ranking();
		assertEquals(10, list.getAdapter().getCount());
		assertEquals(R.drawable.no_1, icon(row(list, 0), R.id.popularity_activity_iv_phb));
		assertEquals(R.drawable.no_3, icon(row(list, 2), R.id.popularity_activity_iv_phb));
		// Only the top three rows carry a medal. The fourth has no image, which reads as 0.
		assertEquals(0, icon(row(list, 3), R.id.popularity_activity_iv_phb));
		row(list, 0).findViewById(R.id.popularity_list_item_xd_layout).performClick();
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.popularity_list_item_xd_details_layout).getVisibility());
		assertEquals(R.drawable.arrows_top, icon(row(list, 0), R.id.popularity_list_item_xd_icon));
		// load more: the rest, the oldest share last, the note opened staying open
		View refresh = ((View) list.getParent());
		list.setSelection(9);
		TestNet.drag(refresh, -600);
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.popularity_list_item_xd_details_layout).getVisibility());
		row(list, 0).findViewById(R.id.popularity_list_item_xd_layout).performClick();
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.popularity_list_item_xd_details_layout).getVisibility());
		// The second page's size comes from the server, so the oldest share is the last row, at
		// index 10 + rest - 1.
		int rest = JSON.parseObject(TestNet.get("shaiList", "Page", "2")).getJSONArray("data").size();
		assertEquals(10 + rest, list.getAdapter().getCount());
		View oldest = row(list, 9 + rest);
		assertEquals("8.35%", text(oldest, R.id.popularity_list_zhll));
		assertEquals("2.45万", text(oldest, R.id.popularity_list_ztje));
		assertEquals("分散投资，短期为主，回款后再复投。", text(oldest, R.id.popularity_list_item_xd_info));
		assertEquals(Arrays.asList("97.0%聚财网", "3.0%点金在线"), AllBookActivityTest.slices(oldest.findViewById(R.id.popularity_list_stat_view)));
		// the share under 4% is drawn as the big shares' sum over 25 slots less the small ones
		assertEquals(97f / 24, AllBookActivityTest.data(oldest.findViewById(R.id.popularity_list_stat_view)).getDataSet().getYVals().get(1).getVal(), 0.001);
		// a pull down: the first page again
		list.setSelection(0);
		// From the top, a downward drag reloads and leaves only the first page.
		TestNet.drag(refresh, 600);
		assertEquals(10, list.getAdapter().getCount());
	}

	@Test
	public void aUserVotesOnAShareOnce() throws Exception {
		TestNet.logIn("13800000342");
		ListView list = ranking();
		int position = 0;
		// The share is located by its note rather than by a fixed position.
		while (!text(row(list, position), R.id.popularity_list_item_xd_info).equals("今年收益跑赢了余额宝。")) {
			position++;
		}
		int up = Integer.parseInt(text(row(list, position), R.id.popularity_list_item_up));
		String down = text(row(list, position), R.id.popularity_list_item_down);
		row(list, position).findViewById(R.id.popularity_list_item_up_icon).performClick();
		TestNet.settle();
		assertEquals(String.valueOf(up + 1), text(row(list, position), R.id.popularity_list_item_up));
		row(list, position).findViewById(R.id.popularity_list_item_down_icon).performClick();
		TestNet.settle();
		// A second vote, even in the other direction, is refused with a toast and leaves the down
		// count as it was.
		assertEquals("你已经参与过了~", ShadowToast.getTextOfLatestToast());
		assertEquals(down, text(row(list, position), R.id.popularity_list_item_down));
	}
}
