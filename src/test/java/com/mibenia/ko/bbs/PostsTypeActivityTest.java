/*
 * Tests the category screen PostsTypeActivity, which is opened with a "type" extra in the same way
 * the BBS tab's shortcuts start it. Its list has a header at position 0 and five posts per page,
 * loads more through BbsFragmentTest's loadAll, and resets on a downward drag. After a failed
 * pull, both the rows and the page number must stay as they were. The write button needs a login
 * and then passes the category on to PostActivity as its tag.
 */
package com.mibenia.ko.bbs;

import static com.mibenia.ko.bbs.BbsFragmentTest.loadAll;
import static com.mibenia.ko.bbs.BbsFragmentTest.row;
import static com.mibenia.ko.TestNet.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.mibenia.ko.LoginActivity;
import com.mibenia.ko.R;
import com.mibenia.ko.TestNet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PostsTypeActivityTest {

	@Test
	public void 考察团ListsOnlyItsPostsLoadsMoreRefreshesAndOpensAPost() throws Exception {
		TestNet.start();
		// Type 2 is the second shortcut on the BBS tab and opens the 考察团 category.
		PostsTypeActivity type = Robolectric.buildActivity(PostsTypeActivity.class, new Intent().putExtra("type", 2)).setup().get();
		TestNet.settle();
		View screen = type.getWindow().getDecorView();
		assertEquals("考察团", text(screen, R.id.posts_type_activity_tv_title));
		assertEquals("理财投资者们让我们一起考察P2P平台的实际情况吧", text(screen, R.id.posts_type_activity_type_msg_text));
		ListView list = (ListView) type.findViewById(R.id.posts_type_activity_list);
		View refresh = type.findViewById(R.id.posts_type_activity_refresh_view);
		assertEquals(1 + 5, list.getAdapter().getCount());
		View pinned = row(list, 1);
		assertEquals("【置顶】稳盈贷实地考察报告", text(pinned, R.id.truth_list_item_title));
		assertEquals("考察团小王", text(pinned, R.id.truth_list_item_tv_nickname));
		assertEquals("18", text(pinned, R.id.truth_list_item_answernum));
		assertEquals(View.VISIBLE, pinned.findViewById(R.id.truth_list_item_iv_top).getVisibility());
		// the sixth, and then an empty page
		assertEquals(1 + 6, loadAll(list, refresh));
		assertEquals("考察团第一期总结", text(row(list, 6), R.id.truth_list_item_title));
		list.setSelection(0);
		// A refresh returns the list to the header plus the first five posts.
		TestNet.drag(refresh, 600);
		assertEquals(1 + 5, list.getAdapter().getCount());
		list.performItemClick(null, 1, 1);
		// Row 1 is the pinned post, pid 502, the same post that MainNoteActivityTest opens.
		assertEquals("502", shadowOf(type).getNextStartedActivity().getStringExtra("pid"));
	}

	@Test
	public void aFailedRefreshKeepsThePostsAndTheirPageAndAFailedLoadMoreSkipsNoPage() throws Exception {
		TestNet.start();
		PostsTypeActivity type = Robolectric.buildActivity(PostsTypeActivity.class, new Intent().putExtra("type", 2)).setup().get();
		TestNet.settle();
		ListView list = (ListView) type.findViewById(R.id.posts_type_activity_list);
		View refresh = type.findViewById(R.id.posts_type_activity_refresh_view);
		TestNet.dragWhileDown(refresh, 600);
		assertEquals("数据异常,请重试", ShadowToast.getTextOfLatestToast());
		assertEquals(1 + 5, list.getAdapter().getCount());
		// Row 5 is the last of the header plus five, and the failed load more must leave six rows.
		list.setSelection(5);
		TestNet.dragWhileDown(refresh, -600);
		assertEquals(1 + 5, list.getAdapter().getCount());
		// The next pull that succeeds still brings page two's single post, so a failed load does
		// not move the page forward.
		TestNet.drag(refresh, -600);
		assertEquals(1 + 6, list.getAdapter().getCount());
		assertEquals("考察团第一期总结", text(row(list, 6), R.id.truth_list_item_title));
		// a failed refresh keeps the page too: the next load more asks for the third, not the second again
		list.setSelection(0);
		TestNet.dragWhileDown(refresh, 600);
		// Row 6 is now the last row; page three is empty, so the count stays at seven.
		list.setSelection(6);
		TestNet.drag(refresh, -600);
		assertEquals(1 + 6, list.getAdapter().getCount());
	}

	@Test
	public void writingInACategoryNeedsALoginAndThenKeepsItsTag() throws Exception {
		TestNet.start();
		PostsTypeActivity type = Robolectric.buildActivity(PostsTypeActivity.class, new Intent().putExtra("type", 4)).setup().get();
		TestNet.settle();
		type.findViewById(R.id.posts_type_activity_bt_post).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(type).getNextStartedActivity().getComponent().getClassName());
		TestNet.logIn("13800000102");
		type.findViewById(R.id.posts_type_activity_bt_post).performClick();
		Intent post = shadowOf(type).getNextStartedActivity();
		assertEquals(PostActivity.class.getName(), post.getComponent().getClassName());
		// The category's type comes back as the tag, here 4.
		assertEquals(4, post.getIntExtra("tag", -1));
		type.findViewById(R.id.posts_type_activity_iv_back).performClick();
		assertTrue(type.isFinishing());
	}
}
