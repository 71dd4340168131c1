/*
 * Robolectric tests of TzfxActivity, the analysis opened from the tally tab's tzfx button. With no
 * records, the button only shows a toast. With three records over two platforms, the test starts
 * the activity from the intent the button sent and checks the platform tab and its pie. It then
 * switches to the term-bucket tab and the third tab. Last, it builds and destroys a second screen
 * while holding the Backend class lock.
 */
package com.mibenia.ko.tally;

import static com.mibenia.ko.TestNet.text;
import static com.mibenia.ko.tally.TallyFragmentTest.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.mibenia.ko.MainActivity;
import com.mibenia.ko.R;
import com.mibenia.ko.TestNet;
import com.mibenia.ko.server.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

@RunWith(RobolectricTestRunner.class)
public class TzfxActivityTest {

	@Before
	public void setUp() throws Exception {
		TestNet.start();
	}

	@Test
	public void withoutRecordsThereIsNoAnalysis() throws Exception {
		TestNet.logIn("13800000231");
		MainActivity main = TestNet.main("jz");
		main.findViewById(R.id.tally_fragment_tzfx_button).performClick();
		assertEquals("您还未添加投资记录！", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Builds a new collapsed group view with no view to reuse, so it shows what the adapter holds
	 * whether or not that row is on screen.
	 */
	static View group(ExpandableListView list, int position) {
		return list.getExpandableListAdapter().getGroupView(position, false, null, list);
	}

	@Test
	public void theAnalysisShowsThePlatformsAndTheTermBuckets() throws Exception {
		TestNet.logIn("13800000232");
		String tel = TallyActivityTest.tel();
		LocalDate today = LocalDate.now();
		// The terms of 1, 6 and 4 months fall one in each term bucket checked below. The platforms
		// hold 16000 and 4000 of the 20000 in all.
		record(tel, "稳盈贷", "稳盈短期1号", "10000", "12", 1, today, "13");
		record(tel, "稳盈贷", "稳盈散标34号", "6000", "14.1", 6, today, "12");
		record(tel, "安信宝", "安信新手标6号", "4000", "10", 4, today, "14");
		MainActivity main = TestNet.main("jz");
		main.findViewById(R.id.tally_fragment_tzfx_button).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		// setup takes the activity through create, start and resume with the intent the tally tab
		// sent.
		TzfxActivity tzfx = Robolectric.buildActivity(TzfxActivity.class, intent).setup().get();
		TestNet.settle();
		// 平台分析: the most money first, the first platform picked
		assertEquals("20000.00元", text(tzfx, R.id.ptfx_fragment_ljtb_text));
		assertEquals("2家", text(tzfx, R.id.ptfx_fragment_ytpt_text));
		assertEquals("稳盈贷", text(tzfx, R.id.ptfx_fragment_ptname_text));
		assertEquals("2笔", text(tzfx, R.id.ptfx_fragment_num_text));
		// 16000 of the 20000 is 80%.
		assertEquals("80.00%", text(tzfx, R.id.ptfx_fragment_lilv_text));
		ExpandableListView platforms = (ExpandableListView) tzfx.findViewById(R.id.ptfx_fragment_listview);
		ExpandableListAdapter adapter = platforms.getExpandableListAdapter();
		assertEquals(2, adapter.getGroupCount());
		View first = group(platforms, 0);
		assertEquals("安信宝", text(group(platforms, 1), R.id.ptfx_list_name_text));
		// each platform's number on a circle of its own colour
		assertEquals(TzzbFragment.colors[0], ((GradientDrawable) first.findViewById(R.id.ptfx_list_circle_view).getBackground()).getColor().getDefaultColor());
		assertEquals(2, adapter.getChildrenCount(0));
		assertEquals("稳盈散标34号", text(adapter.getChildView(0, 1, false, null, platforms), R.id.tzzb_list_child_name));
		// a tap on the second slice (from 270° clockwise, 20% of the pie) picks 安信宝
		View pie = tzfx.findViewById(R.id.ptfx_fragment_stat_view);
		// The radius the pie is taken to have: half the shorter side less 8 dp. The tap lands at
		// 0.8 of it, so it stays inside the slice.
		float r = Math.min(pie.getWidth(), pie.getHeight()) / 2f - 8 * pie.getResources().getDisplayMetrics().density;
		// 稳盈贷's 80% covers 270° to 270° + 288°. The middle of 安信宝's 72° slice is therefore 270 +
		// 288 + 36 = 594°. With the screen's y axis pointing down, a growing angle turns
		// clockwise.
		double angle = Math.toRadians(270 + 0.8 * 360 + 0.1 * 360);
		pie.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, pie.getWidth() / 2f + 0.8f * r * (float) Math.cos(angle),
				pie.getHeight() / 2f + 0.8f * r * (float) Math.sin(angle), 0));
		assertEquals("安信宝", text(tzfx, R.id.ptfx_fragment_ptname_text));
		assertEquals("1笔", text(tzfx, R.id.ptfx_fragment_num_text));
		assertEquals("20.00%", text(tzfx, R.id.ptfx_fragment_lilv_text));
		// 投标分析: three term buckets, each with its platforms
		tzfx.findViewById(R.id.tzfx_activity_tbfx_text).performClick();
		// Runs the work the tab click posted to the main looper before the new page is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("3笔", text(tzfx, R.id.tbfx_fragment_ljtb_text));
		assertEquals("20000.00", text(tzfx, R.id.tbfx_fragment_ztz_text));
		ExpandableListView buckets = (ExpandableListView) tzfx.findViewById(R.id.tbfx_fragment_listview);
		assertEquals(3, buckets.getExpandableListAdapter().getGroupCount());
		View shortest = group(buckets, 0);
		String[] names = { "0-3个月", "3-6个月", "≥6个月" };
		for (int i = 0; i < 3; i++) {
			assertEquals(names[i], text(group(buckets, i), R.id.tbfx_group_list_qx_text));
			assertEquals("1笔", text(group(buckets, i), R.id.tbfx_group_list_count_text));
		}
		assertEquals(Color.parseColor("#6199e4"), ((GradientDrawable) shortest.findViewById(R.id.tbfx_group_list_circle_icon).getBackground()).getColor().getDefaultColor());
		// Child 0 of bucket 1 (3-6个月) is the 4-month 安信宝 record.
		assertEquals("安信宝", text(buckets.getExpandableListAdapter().getChildView(1, 0, false, null, buckets),
				R.id.tbfx_child_list_ptname_text));
		// the third tab
		tzfx.findViewById(R.id.tzfx_activity_tzcj_text).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, ((ViewPager) tzfx.findViewById(R.id.tzfx_activity_pager)).getCurrentItem());
		assertNotNull(tzfx.findViewById(R.id.tzcj_fragment_refresh_view));
		// closed before the stand-in answers, the analysis takes the answers without its screen
		synchronized (Backend.class) {
			Robolectric.buildActivity(TzfxActivity.class, intent).setup().destroy();
		}
		TestNet.settle();
	}
}
