/*
 * Tests the tally overview screen: the average rate of the investments still running, a total
 * amount hidden until toggled, and a pie of each platform's share. It also checks the buttons and
 * more menu that lead to the sharing screens and the manual record. The static helpers read the
 * chart's data by reflection, and the other tally tests reuse them.
 */
package com.mibenia.ko.tally;

import static com.mibenia.ko.TestNet.text;
import static com.mibenia.ko.tally.TallyFragmentTest.record;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.PieData;
import com.mibenia.ko.R;
import com.mibenia.ko.TestNet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AllBookActivityTest {

	@Before
	public void setUp() throws Exception {
		TestNet.start();
	}

	/** The data the screen gave the pie */
	static PieData data(View pie) throws Exception {
		Field data = Chart.class.getDeclaredField("mData");
		data.setAccessible(true);
		return (PieData) data.get(pie);
	}

	/** The labels of the slices the screen gave the pie */
	static List<String> slices(View pie) throws Exception {
		// The slice labels are the pie's x values, each a percentage followed by a platform name.
		return data(pie).getXVals();
	}

	/** AllBookActivity with its answer, the Tally tab opened first as that version's user did */
	static AllBookActivity allBook() throws Exception {
		// The Tally tab opens first. Then the screen is built and settled, so its request has
		// answered before any check.
		TestNet.main("jz");
		AllBookActivity book = Robolectric.buildActivity(AllBookActivity.class).setup().get();
		TestNet.settle();
		return book;
	}

	@Test
	public void theOverviewShowsTheRateInPlayTheHiddenTotalAndEachPlatformsShare() throws Exception {
		TestNet.logIn("13800000301");
		String tel = TallyActivityTest.tel();
		LocalDate today = LocalDate.now();
		record(tel, "稳盈贷", "稳盈短期1号", "30000", "12", 3, today, "13");
		record(tel, "安信宝", "安信新手标2号", "10000", "8", 6, today, "14");
		// due: no longer in play
		record(tel, "聚财网", "聚财活期3号", "5000", "10", 1, today.minusMonths(2), "13");
		AllBookActivity book = allBook();
		// 11.00% is the amount-weighted rate of the two running records: (30000×12 + 10000×8) /
		// 40000 = 11. The ended 5000 is left out.
		assertEquals("11.00%", text(book, R.id.allbook_activity_lilv_text));
		assertEquals(View.GONE, book.findViewById(R.id.allbook_activity_ztje_text).getVisibility());
		book.findViewById(R.id.all_bock_activity_isgone_text).performClick();
		assertEquals(View.VISIBLE, book.findViewById(R.id.allbook_activity_ztje_text).getVisibility());
		assertEquals(View.GONE, book.findViewById(R.id.allbook_activity_ztje_text_gone).getVisibility());
		// 4.00万 is 40000 in units of ten thousand. The label 隐藏投资金额 now offers to hide it again.
		assertEquals("4.00万", text(book, R.id.allbook_activity_ztje_text));
		assertEquals("隐藏投资金额", text(book, R.id.all_bock_activity_isgone_text));
		book.findViewById(R.id.all_bock_activity_isgone_text).performClick();
		assertEquals(View.GONE, book.findViewById(R.id.allbook_activity_ztje_text).getVisibility());
		assertEquals("显示投资金额", text(book, R.id.all_bock_activity_isgone_text));
		// 30000 and 10000 out of 40000 give 75% and 25%.
		assertEquals(Arrays.asList("75.0%稳盈贷", "25.0%安信宝"), slices(book.findViewById(R.id.all_bock_activity_stat_view)));
	}

	@Test
	public void theMoreMenuAndTheButtonsOpenThePopularityScreensAndTheManualRecord() throws Exception {
		TestNet.logIn("13800000302");
		AllBookActivity book = allBook();
		View more = book.findViewById(R.id.allbook_activity_linear_more);
		book.findViewById(R.id.allbock_activity_iv_more).performClick();
		// The more button toggles the menu: this click shows it, and the next one hides it.
		assertEquals(View.VISIBLE, more.getVisibility());
		book.findViewById(R.id.allbook_activity_linear_mypopu).performClick();
		assertEquals(MyPopuActivity.class.getName(), shadowOf(book).getNextStartedActivity().getComponent().getClassName());
		book.findViewById(R.id.allbock_activity_iv_more).performClick();
		assertEquals(View.GONE, more.getVisibility());
		book.findViewById(R.id.allbook_activity_bt_popu).performClick();
		assertEquals(PopularityActivity.class.getName(), shadowOf(book).getNextStartedActivity().getComponent().getClassName());
		book.findViewById(R.id.allbook_activity_bt_mypopu).performClick();
		assertEquals(ShowPopuActivity.class.getName(), shadowOf(book).getNextStartedActivity().getComponent().getClassName());
		book.findViewById(R.id.allbook_activity_linear_jyb).performClick();
		Intent write = shadowOf(book).getNextStartedActivity();
		assertEquals(WriteOneActivity.class.getName(), write.getComponent().getClassName());
		assertEquals("", write.getStringExtra("msg"));
	}
}
