package com.mibenia.ko.mine;

import static com.mibenia.ko.TestNet.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.format.Time;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.mibenia.ko.R;
import com.mibenia.ko.TestNet;
import com.mibenia.ko.bbs.MainNoteActivity;
import com.mibenia.ko.entity.UserEntity;
import com.mibenia.ko.server.Backend;
import com.mibenia.ko.util.FormatDateUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.ref.WeakReference;

@RunWith(RobolectricTestRunner.class)
public class MyMessageActivityTest {

	/** Logs the phone in, subscribes it to 稳盈贷 and writes its post, which the other phone answers; the post's pid */
	private static String answered(String tel, String other) throws Exception {
		TestNet.start();
		TestNet.ask("createUser", "Tel", other, "Pwd", "pw1234");
		TestNet.logIn(tel);
		UserEntity user = TestNet.user();
		TestNet.get("dingyue", "Tel", user.getTel(), "Uid", user.getId(), "p2pname", "稳盈贷");
		TestNet.get("addpost", "Author", user.getTel(), "Area", "1", "Title", "回款问题", "Con", "回款晚了一天");
		String pid = JSON.parseObject(TestNet.get("getMyPost", "Tel", user.getTel(), "Page", "1")).getJSONArray("data")
				.getJSONObject(0).getString("pid");
		Backend.reply(other, pid, "我的也晚了");
		return pid;
	}

	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** The messages of the group that row opens, from the Mine tab */
	private static MyMsgListActivity group(int position) throws Exception {
		MyMessageActivity messages = MineFragmentTest.open(R.id.mine_frgment_relative_msg, MyMessageActivity.class);
		row((ListView) messages.findViewById(R.id.mymessage_activity_list), position).performClick();
		TestNet.settle();
		return TestNet.next(messages, MyMsgListActivity.class);
	}

	@Test
	public void theGroupsShowTheirLatestAndUnreadOnesAndAGroupOpenedPagesItsMessagesAndIsRead() throws Exception {
		answered("13800000501", "13800000502");
		MyMessageActivity messages = MineFragmentTest.open(R.id.mine_frgment_relative_msg, MyMessageActivity.class);
		ListView groups = (ListView) messages.findViewById(R.id.mymessage_activity_list);
		assertEquals(3, groups.getAdapter().getCount());
		String[][] latest = { { "通知消息", "系统维护通知", "2026-12-09T10:00:00" }, { "订阅消息", "稳盈贷：更新成交数据", "2026-12-01T10:00:00" } };
		for (int i = 0; i < 2; i++) {
			assertEquals(latest[i][0], text(row(groups, i), R.id.msglist_item_tv_title));
			assertEquals(latest[i][1], text(row(groups, i), R.id.msglist_item_tv_msg));
			assertEquals(FormatDateUtil.gettime(latest[i][2]), text(row(groups, i), R.id.msglist_item_tv_time));
		}
		assertEquals("回复消息", text(row(groups, 2), R.id.msglist_item_tv_title));
		assertEquals("138****0502回复了你的帖子", text(row(groups, 2), R.id.msglist_item_tv_msg));
		for (int i = 0; i < 3; i++) {
			assertEquals(View.VISIBLE, row(groups, i).findViewById(R.id.msglist_item_msgpoint).getVisibility());
		}
		MyMsgListActivity notices = group(0);
		assertEquals("通知消息", text(notices, R.id.mymsglist_activity_tv_title));
		ListView list = (ListView) notices.findViewById(R.id.mymsglist_activity_list);
		View refresh = notices.findViewById(R.id.mymsglist_activity_refreshview);
		assertEquals(5, list.getAdapter().getCount());
		assertEquals("系统维护通知", text(row(list, 0), R.id.msglist_item1_tv_title));
		// a failed load more adds nothing, and the next one brings the second page
		list.setSelection(4);
		TestNet.dragWhileDown(refresh, -600);
		assertEquals(5, list.getAdapter().getCount());
		list.setSelection(4);
		TestNet.drag(refresh, -600);
		assertEquals(7, list.getAdapter().getCount());
		assertEquals("感谢您使用本应用。", text(row(list, 6), R.id.msglist_item1_tv_msg));
		list.setSelection(0);
		TestNet.drag(refresh, 600);
		assertEquals(5, list.getAdapter().getCount());
		// the notices are read now, the others not
		groups = (ListView) MineFragmentTest.open(R.id.mine_frgment_relative_msg, MyMessageActivity.class).findViewById(R.id.mymessage_activity_list);
		int[] dots = { View.GONE, View.VISIBLE, View.VISIBLE };
		for (int i = 0; i < 3; i++) {
			assertEquals(dots[i], row(groups, i).findViewById(R.id.msglist_item_msgpoint).getVisibility());
		}
	}

	@Test
	public void aSubscriptionMessageOpensWithItsTitleTimeAndText() throws Exception {
		answered("13800000503", "13800000504");
		MyMsgListActivity updates = group(1);
		ListView list = (ListView) updates.findViewById(R.id.mymsglist_activity_list);
		// 稳盈贷's two dossier updates
		assertEquals(2, list.getAdapter().getCount());
		row(list, 0).performClick();
		MsgDetailsActivity details = TestNet.next(updates, MsgDetailsActivity.class);
		assertEquals("稳盈贷：更新成交数据", text(details, R.id.msgdetails_activity_tv_title));
		assertEquals(FormatDateUtil.gettime("2026-12-01T10:00:00"), text(details, R.id.msgdetails_activity_tv_time));
		assertEquals("累计成交额更新至12.58亿元。", text(details, R.id.msgdetails_activity_tv_con));
	}

	@Test
	public void aMessageOfTodaysDayInAnotherMonthShowsItsDateAndOnceClosedIsLetGo() throws Exception {
		Time now = new Time();
		now.setToNow();
		// today's day in January, or in March in January: both have each day of a month
		String time = String.format("%d-%s-%02dT10:00:00", now.year, now.month == 0 ? "03" : "01", now.monthDay);
		ActivityController<MsgDetailsActivity> details = Robolectric.buildActivity(MsgDetailsActivity.class,
				new Intent().putExtra("title", "系统维护通知").putExtra("time", time).putExtra("con", "今晚维护")).setup();
		assertEquals(time.substring(5, 10), text(details.get(), R.id.msgdetails_activity_tv_time));
		details.get().findViewById(R.id.msgdetails_activity_iv_back).performClick();
		WeakReference<MsgDetailsActivity> closed = new WeakReference<MsgDetailsActivity>(details.pause().stop().destroy().get());
		details = null;
		for (int i = 0; i < 20 && closed.get() != null; i++) {
			System.gc();
			Thread.sleep(50);
		}
		assertNull(closed.get());
	}

	@Test
	public void aReplyOpensItsPostAndOnceThePostIsHiddenSaysSo() throws Exception {
		String pid = answered("13800000505", "13800000506");
		MyMsgListActivity replies = group(2);
		ListView list = (ListView) replies.findViewById(R.id.mymsglist_activity_list);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("我的也晚了", text(row(list, 0), R.id.msglist_item1_tv_msg));
		row(list, 0).performClick();
		Intent note = shadowOf(replies).getNextStartedActivity();
		assertEquals(MainNoteActivity.class.getName(), note.getComponent().getClassName());
		assertEquals(pid, note.getStringExtra("pid"));
		Backend.hide(pid);
		// a post written after the hide has a pid of its own: the reply still finds its post hidden
		TestNet.get("addpost", "Author", TestNet.user().getTel(), "Area", "1", "Title", "回款到了", "Con", "今天到账");
		TestNet.drag(replies.findViewById(R.id.mymsglist_activity_refreshview), 600);
		row(list, 0).performClick();
		assertEquals("该帖已被屏蔽", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(replies).getNextStartedActivity());
		MyPostActivity mine = MineFragmentTest.open(R.id.mine_frgment_relative_post, MyPostActivity.class);
		ListView posts = (ListView) mine.findViewById(R.id.mypost_activity_list);
		posts.performItemClick(row(posts, 0), 0, 0);
		assertEquals("回款到了", text(TestNet.next(mine, MainNoteActivity.class), R.id.main_note_activity_title));
	}
}
