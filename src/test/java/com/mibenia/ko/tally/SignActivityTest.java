/*
 * Checks SignActivity, one platform's records split into a not-due tab and a due tab, opened from
 * the tally tab's platform list. Three records are saved: two start today, and one started three
 * months ago with a term of 1. The first tab therefore shows two rows and the 已到期 tab one.
 * Clicking that one row opens SignDetailsActivity with its accid.
 */
package com.mibenia.ko.tally;

import static com.mibenia.ko.TestNet.text;
import static com.mibenia.ko.tally.TallyFragmentTest.record;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.mibenia.ko.MainActivity;
import com.mibenia.ko.R;
import com.mibenia.ko.TestNet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.time.LocalDate;

@RunWith(RobolectricTestRunner.class)
public class SignActivityTest {

	@Before
	public void setUp() throws Exception {
		TestNet.start();
	}

	@Test
	public void aPlatformsRecordsAreSplitIntoNotDueAndDue() throws Exception {
		TestNet.logIn("13800000211");
		String tel = TallyActivityTest.tel();
		LocalDate today = LocalDate.now();
		record(tel, "点金在线", "点金散标4号", "10000", "12", 3, today, "14");
		record(tel, "点金在线", "点金散标12号", "5000", "13.58", 1, today, "11");
		record(tel, "点金在线", "点金散标16号", "8000", "11.39", 1, today.minusMonths(3), "13");
		// All three records are on 点金在线, so row 0 of the tab's platform list is that platform, and
		// clicking it must pass its name as "ptname".
		MainActivity main = TestNet.main("jz");
		((ListView) main.findViewById(R.id.tally_fragment_ytpt_list)).performItemClick(null, 0, 0);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals("点金在线", intent.getStringExtra("ptname"));
		// The started intent is built into the activity and settled so its list has loaded before
		// the rows are counted.
		SignActivity sign = Robolectric.buildActivity(SignActivity.class, intent).setup().get();
		TestNet.settle();
		assertEquals("点金在线", text(sign, R.id.sign_activity_title));
		ListView list = (ListView) sign.findViewById(R.id.sign_activity_list);
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("点金散标4号", text(row, R.id.sign_activity_list_cpname_text));
		assertEquals("按月付息,到期还本", text(row, R.id.sign_activity_list_hkfs_text));
		assertEquals("期限(0/3)", text(row, R.id.sign_activity_list_qx_text));
		assertEquals(today.toString(), text(row, R.id.sign_activity_list_qxrq_text));
		assertEquals("1.00万", text(row, R.id.sign_activity_list_tzbj_text));
		// 10000 at 12% for 3 months gives 10000 × 0.12 × 3 / 12 = 300.00 of expected gain, and the
		// principal shows in units of 10000 as "1.00万".
		assertEquals("300.00", text(row, R.id.sign_activity_list_yqsy_text));
		// Type "11" shows as "等额本息 " with its trailing space, the same label the repayment-type
		// wheel uses.
		assertEquals("等额本息 ", text(list.getAdapter().getView(1, null, list), R.id.sign_activity_list_hkfs_text));
		// 已到期, once the underline has moved
		sign.findViewById(R.id.sign_activity_ydq_text).performClick();
		// Idling 500 ms of main-looper time runs the switch's delayed work, and settle then lets
		// the due list load into the same ListView.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		TestNet.settle();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("点金散标16号", text(list.getAdapter().getView(0, null, list), R.id.sign_activity_list_cpname_text));
		list.performItemClick(null, 0, 0);
		Intent details = shadowOf(sign).getNextStartedActivity();
		assertEquals(SignDetailsActivity.class.getName(), details.getComponent().getClassName());
		// The accid passed on must equal that of the first due record as getp2pacc reports it.
		assertEquals(JSON.parseObject(TestNet.get("getp2pacc", "tel", tel, "p2pname", "点金在线")).getJSONObject("data")
				.getJSONArray("yidaoqi").getJSONObject(0).getString("accid"), details.getStringExtra("accid"));
	}
}
