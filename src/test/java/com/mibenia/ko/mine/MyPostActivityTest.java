/*
 * Checks the user's post list reached from the Mine tab. Six posts with four images each come back
 * newest first, five to a page, with the phone masked and at most three images per row. A
 * load-more that fails or runs offline adds nothing, and the next one brings the sixth post. A row
 * opens its note by pid. A user without posts sees the empty view, with the refresh view gone.
 */
package com.mibenia.ko.mine;

import static com.mibenia.ko.TestNet.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.mibenia.ko.R;
import com.mibenia.ko.TestNet;
import com.mibenia.ko.bbs.MainNoteActivity;
import com.mibenia.ko.entity.UserEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyPostActivityTest {

	@Test
	public void myPostsShowNewestFirstMaskedWithThreeImagesAtMostPagedAndOneOpens() throws Exception {
		TestNet.start();
		TestNet.logIn("13800000511");
		UserEntity user = TestNet.user();
		// Each post is added straight on the backend with four image paths keyed 1 to 4, one more
		// than a row shows.
		for (int i = 1; i <= 6; i++) {
			TestNet.get("addpost", "Author", user.getTel(), "Area", "2", "Title", "第" + i + "帖", "Con", "内容" + i,
					"1", "/files/banner1.png", "2", "/files/banner2.png", "3", "/files/logo1.png", "4", "/files/logo2.png");
		}
		MyPostActivity mine = MineFragmentTest.open(R.id.mine_frgment_relative_post, MyPostActivity.class);
		ListView list = (ListView) mine.findViewById(R.id.mypost_activity_list);
		// The first page holds five of the six posts.
		assertEquals(5, list.getAdapter().getCount());
		View newest = list.getAdapter().getView(0, null, list);
		assertEquals("第6帖", text(newest, R.id.mypost_item_title));
		assertEquals("内容6", text(newest, R.id.mypost_item_con));
		// The middle four digits are masked: 13800000511 shows as 138****0511.
		assertEquals("138****0511", text(newest, R.id.mypost_item_tv_tel));
		assertEquals("0", text(newest, R.id.mypost_item_answernum));
		// Four images were given but the row's grid holds three.
		assertEquals(3, ((GridView) newest.findViewById(R.id.mypost_item_grid)).getAdapter().getCount());
		View refresh = mine.findViewById(R.id.mypost_activity_refresh_view);
		// a failed load more adds nothing, nor one offline, and the next one brings the second page
		list.setSelection(4);
		TestNet.dragWhileDown(refresh, -600);
		assertEquals(5, list.getAdapter().getCount());
		// Offline, the load more only toasts the network error.
		TestNet.dragOffline(refresh, -600);
		assertEquals("网络连接异常", ShadowToast.getTextOfLatestToast());
		TestNet.drag(refresh, -600);
		assertEquals(6, list.getAdapter().getCount());
		// The sixth row, from the second page, is the oldest post.
		assertEquals("第1帖", text(list.getAdapter().getView(5, null, list), R.id.mypost_item_title));
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
		Intent note = shadowOf(mine).getNextStartedActivity();
		assertEquals(MainNoteActivity.class.getName(), note.getComponent().getClassName());
		// The pid extra must match the second post of page 1 from getMyPost, the row that was
		// clicked.
		assertEquals(JSON.parseObject(TestNet.get("getMyPost", "Tel", user.getTel(), "Page", "1")).getJSONArray("data")
				.getJSONObject(1).getString("pid"), note.getStringExtra("pid"));
	}

	@Test
	public void withoutPostsTheEmptyViewShows() throws Exception {
		TestNet.start();
		TestNet.logIn("13800000512");
		MyPostActivity mine = MineFragmentTest.open(R.id.mine_frgment_relative_post, MyPostActivity.class);
		assertEquals(View.VISIBLE, mine.findViewById(R.id.mypost_activity_relative_no).getVisibility());
		// With no posts the refresh view is GONE, not just empty.
		assertEquals(View.GONE, mine.findViewById(R.id.mypost_activity_refresh_view).getVisibility());
	}
}
