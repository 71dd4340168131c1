/*
 * Tests the BBS tab of MainActivity under Robolectric: a post list with a header at position 0,
 * loading more when pulled up and resetting when pulled down; the banner pager and the web page it
 * opens; the four category shortcuts; a post's detail; and a write button that needs a login.
 * Every test calls TestNet.start() before opening the tab with TestNet.main("bbs").
 * PostsTypeActivityTest also uses row and loadAll, and PostActivityTest uses row.
 */
package com.mibenia.ko.bbs;

import static com.mibenia.ko.TestNet.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.mibenia.ko.LoginActivity;
import com.mibenia.ko.MainActivity;
import com.mibenia.ko.R;
import com.mibenia.ko.TestNet;
import com.mibenia.ko.entity.PostsEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BbsFragmentTest {

	/** The list's row (the header is 0) */
	static View row(ListView list, int position) {
		// A null convertView makes the adapter build a fresh row view, so any position can be read
		// whether or not it is on screen.
		return list.getAdapter().getView(position, null, list);
	}

	/** Pulls the list up, from its last row, until a load brings no more rows; returns the rows then */
	public static int loadAll(ListView list, View refresh) throws Exception {
		// The count is read before each drag, so the loop stops on the first pull that adds
		// nothing and returns that total: 6 rows, a pull to 11, then a pull that stays at 11,
		// returns 11.
		int count;
		do {
			count = list.getAdapter().getCount();
			list.setSelection(count - 1);
			TestNet.drag(refresh, -600);
		} while (list.getAdapter().getCount() > count);
		return count;
	}

	@Test
	public void theBbsTabShowsTheNewestPostsLoadsMoreUntilAnEmptyPageAndRefreshes() throws Exception {
		TestNet.start();
		MainActivity main = TestNet.main("bbs");
		ListView list = (ListView) main.findViewById(R.id.bbs_fragment_list);
		View refresh = main.findViewById(R.id.bbs_fragment_refresh_view);
		// One header row plus a first page of five posts.
		assertEquals(1 + 5, list.getAdapter().getCount());
		int count = loadAll(list, refresh);
		// the seed's nine and any post written before
		assertTrue(count >= 1 + 9);
		// the oldest post last; the pinned one with its tag and top icon
		assertEquals("某平台逾期真相", text(row(list, count - 1), R.id.bbs_list_item_title));
		// Counting from the end keeps these checks right however many newer posts come first: the
		// pinned post is seventh from last and the rich post eighth.
		View pinned = row(list, count - 7);
		assertEquals("【置顶】稳盈贷实地考察报告", text(pinned, R.id.bbs_list_item_title));
		assertEquals("考察团小王", text(pinned, R.id.bbs_list_item_author));
		assertEquals("考察团", text(pinned, R.id.bbs_list_item_tv_tag));
		assertEquals(View.VISIBLE, pinned.findViewById(R.id.bbs_list_item_iv_top).getVisibility());
		assertEquals(2, ((android.widget.GridView) pinned.findViewById(R.id.bbs_list_item_grid)).getAdapter().getCount());
		// a rich post shows its text without the markup
		assertEquals("本月回款全部准时，分享一下分散投资的做法。", text(row(list, count - 8), R.id.bbs_list_item_content));
		// A downward drag from the top refreshes, and the count falls back to header plus five, so
		// a refresh replaces the loaded pages rather than adding to them.
		list.setSelection(0);
		TestNet.drag(refresh, 600);
		assertEquals(1 + 5, list.getAdapter().getCount());
	}

	@Test
	public void aFailedRefreshKeepsThePostsAndTheirPagesAndSaysSo() throws Exception {
		TestNet.start();
		MainActivity main = TestNet.main("bbs");
		ListView list = (ListView) main.findViewById(R.id.bbs_fragment_list);
		View refresh = main.findViewById(R.id.bbs_fragment_refresh_view);
		int count = loadAll(list, refresh);
		// Row 1 holds the newest post; it is kept so the test can show that the failed refresh
		// leaves the list as it was.
		String newest = text(row(list, 1), R.id.bbs_list_item_title);
		list.setSelection(0);
		TestNet.dragWhileDown(refresh, 600);
		assertEquals("数据异常,请重试", ShadowToast.getTextOfLatestToast());
		assertEquals(count, list.getAdapter().getCount());
		assertEquals(newest, text(row(list, 1), R.id.bbs_list_item_title));
		// the next load more asks for the page after the last one shown, which brings nothing again
		assertEquals(count, loadAll(list, refresh));
	}

	@Test
	public void theBannerTurnsAndATapOpensItsPageWhichBackCloses() throws Exception {
		TestNet.start();
		MainActivity main = TestNet.main("bbs");
		// the banner gets its pages 120 ms after the answer: the two banners and one on each side for the cycle
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
		assertEquals(4, pager.getAdapter().getCount());
		// Item 1 is the first real banner, because item 0 is the copy placed before it.
		assertEquals(1, pager.getCurrentItem());
		// After another 3.3 s of idle time the pager has turned one page forward by itself.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3300));
		assertEquals(2, pager.getCurrentItem());
		// the turn's scroll, as drawing the pager runs it
		pager.computeScroll();
		// The child whose left edge equals the pager's scroll offset is the page on screen, so the
		// click lands on the banner just turned to.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) pager.getChildAt(i).performClick();
		}
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(BbsWebViewActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("http://www.app-site.example/Home/activity2", intent.getStringExtra("uri"));
		BbsWebViewActivity web = Robolectric.buildActivity(BbsWebViewActivity.class, intent).setup().get();
		assertEquals("考察团招募", text(web.getWindow().getDecorView(), R.id.bbswebview_activity_tv_title));
		assertEquals("http://www.app-site.example/Home/activity2",
				shadowOf((WebView) web.findViewById(R.id.bbswebview_activity_webview)).getLastLoadedUrl());
		web.findViewById(R.id.bbswebview_activity_iv_back).performClick();
		assertTrue(web.isFinishing());
	}

	@Test
	public void theCategoriesOpenTheirListsAPostItsDetailAndWritingNeedsALogin() throws Exception {
		TestNet.start();
		MainActivity main = TestNet.main("bbs");
		// The shortcuts, in this order, must start PostsTypeActivity with type 1 to 4.
		int[] categories = { R.id.bbs_fragment_linear_truth, R.id.bbs_fragment_linear_inspect,
				R.id.bbs_fragment_linear_exchange, R.id.bbs_fragment_linear_help };
		for (int i = 0; i < categories.length; i++) {
			main.findViewById(categories[i]).performClick();
			Intent intent = shadowOf(main).getNextStartedActivity();
			assertEquals(PostsTypeActivity.class.getName(), intent.getComponent().getClassName());
			assertEquals(i + 1, intent.getIntExtra("type", -1));
		}
		ListView list = (ListView) main.findViewById(R.id.bbs_fragment_list);
		// Position 1 is the first post, just after the header, and the detail screen receives that
		// post's pid.
		list.performItemClick(null, 1, 1);
		Intent note = shadowOf(main).getNextStartedActivity();
		assertEquals(MainNoteActivity.class.getName(), note.getComponent().getClassName());
		assertEquals(((PostsEntity) list.getAdapter().getItem(1)).getPid(), note.getStringExtra("pid"));
		// Before TestNet.logIn the write button leads to LoginActivity; after it, the button leads
		// to PostActivity with tag 0, which means no category.
		main.findViewById(R.id.bbs_fragment_tv_post).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		TestNet.logIn("13800000101");
		main.findViewById(R.id.bbs_fragment_tv_post).performClick();
		Intent post = shadowOf(main).getNextStartedActivity();
		assertEquals(PostActivity.class.getName(), post.getComponent().getClassName());
		assertEquals(0, post.getIntExtra("tag", -1));
	}
}
