/*
 * Tests the investment log of one platform, chosen by the ptname extra. It checks the earnings and
 * principal totals, the record rows with their states, and opening a record. It also deletes a
 * record through the swipe menu and checks that a failed reload on return leaves the list empty.
 */
package com.mibenia.ko.tally;

import static com.mibenia.ko.TestNet.icon;
import static com.mibenia.ko.TestNet.text;
import static com.mibenia.ko.tally.TallyFragmentTest.record;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.mibenia.ko.R;
import com.mibenia.ko.TestNet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

@RunWith(RobolectricTestRunner.class)
public class InvestLogActivityTest {

	@Before
	public void setUp() throws Exception {
		TestNet.start();
	}

	@Test
	public void aPlatformsLogShowsItsTotalsAndRecordsOpensOneAndDeletesOne() throws Exception {
		TestNet.logIn("13800000321");
		String tel = TallyActivityTest.tel();
		LocalDate today = LocalDate.now();
		record(tel, "聚财网", "聚财定期8号", "6000", "12", 1, today.minusMonths(2), "13");
		record(tel, "聚财网", "聚财活期3号", "10000", "10", 3, today, "13");
		record(tel, "稳盈贷", "稳盈短期1号", "5000", "9", 3, today, "13");
		ActivityController<InvestLogActivity> controller = Robolectric.buildActivity(InvestLogActivity.class, new Intent().putExtra("ptname", "聚财网")).setup();
		InvestLogActivity log = controller.get();
		TestNet.settle();
		assertEquals("聚财网投资记录", text(log, R.id.investlog_activity_title));
		// The totals cover only 聚财网's two records. Earned 60.00 is the finished 6000 at 12% for
		// one month (6000×0.12/12). Principal 1.00万 is the running 10000 alone. Expected 250.00 is
		// 10000 at 10% for three months (10000×0.10×3/12).
		assertEquals("60.00", text(log, R.id.investlog_activity_ljsy_text));
		assertEquals("1.00万", text(log, R.id.investlog_activity_ztbj_text));
		assertEquals("250.00", text(log, R.id.investlog_activity_ztsy_text));
		// 10.75% weights both records by amount: (6000×12 + 10000×10) / 16000.
		assertEquals("10.75%", text(log, R.id.investlog_activity_pjll_text));
		ListView list = (ListView) log.findViewById(R.id.investlog_activity_list);
		assertEquals(2, list.getAdapter().getCount());
		View due = list.getAdapter().getView(0, null, list);
		assertEquals("产品名称：聚财定期8号", text(due, R.id.investlog_list_cpname_text));
		assertEquals("6000.00", text(due, R.id.investlog_list_trje_text));
		assertEquals("12%", text(due, R.id.investlog_list_nhll_text));
		assertEquals("1个月", text(due, R.id.investlog_list_tzqx_text));
		// The ended record shows the finished icon, and the running one shows the repayment icon.
		assertEquals(R.drawable.investlog_activity_list_finished_icon, icon(due, R.id.investlog_list_state_image));
		assertEquals(R.drawable.investlog_activity_list_back_money_icon, icon(list.getAdapter().getView(1, null, list), R.id.investlog_list_state_image));
		// a row opens the record's details
		list.performItemClick(due, 0, 0);
		// The expected accid is the first record the server lists for this phone and platform, and
		// the row click must pass it on.
		String accid = JSON.parseObject(TestNet.get("getSPA", "tel", tel, "p2pname", "聚财网")).getJSONArray("alist").getJSONObject(0).getString("accid");
		assertEquals(accid, shadowOf(log).getNextStartedActivity().getStringExtra("accid"));
		// the swipe menu's 删除
		((ViewGroup) due).getChildAt(1).performClick();
		TestNet.settle();
		assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("产品名称：聚财活期3号", text(list.getAdapter().getView(0, null, list), R.id.investlog_list_cpname_text));
		// With the finished record gone, nothing has been earned yet.
		assertEquals("0.00", text(log, R.id.investlog_activity_ljsy_text));
		// back on the screen, a reload that fails empties the list, which lays out as such
		TestNet.whileDown(() -> {
			controller.pause().resume();
			TestNet.settle();
			return null;
		});
		// Laying out again with a changed height makes the ListView take in its adapter's change
		// before its item count is read.
		list.layout(0, 0, list.getWidth(), list.getHeight() + 1);
		assertEquals(0, list.getCount());
	}
}
