/*
 * Tests the find tab's ranking list inside MainActivity. It covers the first page and paging by
 * dragging the refresh view up and down. It also covers the yield and type filters, a load that
 * fails offline, and subscribing to a row's platform logged in and logged out. Last come the
 * screens that a row, the search icon and the collect icon start. The helpers read rows straight
 * from the list adapter, and tap clicks a tab then waits on TestNet and the main looper so results
 * are in before asserting. Each test begins with TestNet.start.
 */
package com.mibenia.ko.find;

import static com.mibenia.ko.TestNet.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.mibenia.ko.LoginActivity;
import com.mibenia.ko.MainActivity;
import com.mibenia.ko.R;
import com.mibenia.ko.TestNet;
import com.mibenia.ko.mine.MyAttentionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FindFragmentTest {

	/**
	 * Builds a row's view from the adapter with no convertView, so any position can be read even
	 * if the list has not laid it out.
	 */
	private static View row(MainActivity main, int position) {
		ListView list = (ListView) main.findViewById(R.id.find_fragment_kotop_list);
		return list.getAdapter().getView(position, null, list);
	}

	private static int count(MainActivity main) {
		return ((ListView) main.findViewById(R.id.find_fragment_kotop_list)).getAdapter().getCount();
	}

	/**
	 * Returns the drawable resource TestNet.icon reports for the row's subscribe icon; tests
	 * compare it with the subscribed and unsubscribed drawables.
	 */
	private static int dyIcon(MainActivity main, int position) {
		return TestNet.icon(row(main, position), R.id.find_fragment_rank_list_dy_icon);
	}

	// a tab or filter, and the request its line's move sends when it ends
	private static void tap(MainActivity main, int id) throws Exception {
		main.findViewById(id).performClick();
		// Settling, then idling the main looper one second, then settling again covers both the
		// click's own request and the one sent when the tab line's move ends later.
		TestNet.settle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		TestNet.settle();
	}

	@Test
	public void theFindTabOpensOnTheFirstPageOfTheRanking() throws Exception {
		TestNet.start();
		MainActivity main = TestNet.main("");
		// A full first page holds 20 rows.
		assertEquals(20, count(main));
		View row = row(main, 1);
		// The number text is the 1-based rank, so position 1 shows "2".
		assertEquals("2", text(row, R.id.find_fragment_rank_list_num_text));
		assertEquals("安信宝", text(row, R.id.find_fragment_rank_list_ptname_text));
		assertEquals("安信新手标2号", text(row, R.id.find_fragment_rank_list_biao_text));
		assertEquals("30天  期限", text(row, R.id.find_fragment_rank_list_qx_text));
		assertEquals("7%", text(row, R.id.find_fragment_rank_list_jindu_text));
		// a full page: there is more to load
		assertEquals(View.VISIBLE, main.findViewById(R.id.find_fragment_load_more_view).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.find_fragment_no_data_icon).getVisibility());
	}

	@Test
	public void theRankingPagesRefreshesRanksByYieldAndFiltersByType() throws Exception {
		TestNet.start();
		MainActivity main = TestNet.main("");
		ListView list = (ListView) main.findViewById(R.id.find_fragment_kotop_list);
		View refresh = main.findViewById(R.id.find_fragment_refresh_view);
		// Selecting the last row of the first page puts the list at its end, so the upward drag
		// loads more instead of refreshing.
		list.setSelection(19);
		TestNet.drag(refresh, -600);
		// 20 + 18 = 38: the second page appends 18 rows and the numbering continues, so the row at
		// position 37 is ranked 38.
		assertEquals(38, count(main));
		assertEquals("38", text(row(main, 37), R.id.find_fragment_rank_list_num_text));
		list.setSelection(0);
		// Dragging down from the top reloads and drops back to the first page's 20 rows.
		TestNet.drag(refresh, 600);
		assertEquals(20, count(main));
		// 利率: the short-term products (短期, the first filter), highest yield first
		tap(main, R.id.find_fragment_lilv_tab);
		// The short-term filter yields 10 rows, fewer than a 20-row page.
		assertEquals(10, count(main));
		assertEquals("稳盈短期25号", text(row(main, 0), R.id.find_fragment_rank_list_biao_text));
		assertEquals("稳盈短期9号", text(row(main, 1), R.id.find_fragment_rank_list_biao_text));
		tap(main, R.id.find_fragment_hq_mark_layout);
		assertEquals(8, count(main));
		assertEquals("聚财活期11号", text(row(main, 0), R.id.find_fragment_rank_list_biao_text));
		// 综合 again: every type, in the ranking's order
		tap(main, R.id.find_fragment_hot_tab);
		assertEquals(20, count(main));
		assertEquals("稳盈短期1号", text(row(main, 0), R.id.find_fragment_rank_list_biao_text));
	}

	@Test
	public void aLoadMoreOfflineStopsAndTheNextOneBringsTheSecondPage() throws Exception {
		TestNet.start();
		MainActivity main = TestNet.main("");
		ListView list = (ListView) main.findViewById(R.id.find_fragment_kotop_list);
		View refresh = main.findViewById(R.id.find_fragment_refresh_view);
		list.setSelection(19);
		// The offline load only toasts and adds nothing, so the next online drag still brings the
		// second page and 38 rows, not a third page.
		TestNet.dragOffline(refresh, -600);
		assertEquals("网络连接异常~", ShadowToast.getTextOfLatestToast());
		TestNet.drag(refresh, -600);
		assertEquals(38, count(main));
	}

	@Test
	public void aLoggedInUserSubscribesToARowsPlatformAndSeesItInTheRanking() throws Exception {
		TestNet.start();
		// Logging in before MainActivity is built means the first ranking already knows the user.
		TestNet.logIn("13800000051");
		MainActivity main = TestNet.main("");
		// An unsubscribed row shows the plain icon; a click followed by a settle swaps it for the
		// subscribed one without a reload.
		assertEquals(R.drawable.find_fragment_list_dy_icon, dyIcon(main, 0));
		row(main, 0).findViewById(R.id.find_fragment_rank_list_dy_icon).performClick();
		TestNet.settle();
		assertEquals(R.drawable.find_fragment_list_had_dy_icon, dyIcon(main, 0));
		// asked again, the ranking marks every product of 稳盈贷 (the first and fifth rows) and no other
		TestNet.drag(main.findViewById(R.id.find_fragment_refresh_view), 600);
		assertEquals(R.drawable.find_fragment_list_had_dy_icon, dyIcon(main, 4));
		assertEquals(R.drawable.find_fragment_list_dy_icon, dyIcon(main, 1));
		main.findViewById(R.id.find_fragment_collect_iamge).performClick();
		assertEquals(MyAttentionActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backFromTheLoginARowsPlatformIsSubscribed() throws Exception {
		TestNet.start();
		// Built with a controller rather than TestNet.main so the test can pause and resume the
		// activity after the login.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("pager", "")).setup();
		TestNet.settle();
		MainActivity main = controller.get();
		row(main, 1).findViewById(R.id.find_fragment_rank_list_dy_icon).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		TestNet.logIn("13800000603");
		// The pause and resume play the return from LoginActivity; only after them does the same
		// click subscribe instead of opening the login again.
		controller.pause().resume();
		row(main, 1).findViewById(R.id.find_fragment_rank_list_dy_icon).performClick();
		TestNet.settle();
		assertEquals(R.drawable.find_fragment_list_had_dy_icon, dyIcon(main, 1));
	}

	@Test
	public void aRowOpensItsPlatformAndLoggedOutTheSubscribeButtonsOpenTheLogin() throws Exception {
		TestNet.start();
		MainActivity main = TestNet.main("");
		row(main, 1).performClick();
		Intent platform = shadowOf(main).getNextStartedActivity();
		assertEquals(RecordDetailsActivity.class.getName(), platform.getComponent().getClassName());
		assertEquals("安信宝", platform.getStringExtra("ptname"));
		// A row opened from the ranking carries an empty type extra.
		assertEquals("", platform.getStringExtra("type"));
		main.findViewById(R.id.find_fragment_search_iamge).performClick();
		Intent search = shadowOf(main).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
		// The search icon starts SearchActivity with an empty msg.
		assertEquals("", search.getStringExtra("msg"));
		// Logged out, both the row's subscribe icon and the collect icon start LoginActivity
		// instead of acting.
		row(main, 0).findViewById(R.id.find_fragment_rank_list_dy_icon).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.find_fragment_collect_iamge).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
