/*
 * Robolectric tests of the tally tab of MainActivity, run against TestNet, which each test starts
 * again. Logged out, the tab shows its login layout and its button opens LoginActivity. Logged in,
 * the test saves records through record, opens the tab and checks the totals and the platform
 * list. It then saves a third record, pulls to refresh and checks the new counts, and last lets a
 * refresh fail. TzfxActivityTest imports record to build its own records.
 */
package com.mibenia.ko.tally;

import static com.mibenia.ko.TestNet.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.mibenia.ko.LoginActivity;
import com.mibenia.ko.MainActivity;
import com.mibenia.ko.R;
import com.mibenia.ko.TestNet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.stream.Stream;

@RunWith(RobolectricTestRunner.class)
public class TallyFragmentTest {

	@Before
	public void setUp() throws Exception {
		TestNet.start();
	}

	@Test
	public void loggedOutTheTallyTabOffersTheLogin() throws Exception {
		MainActivity main = TestNet.main("jz");
		assertEquals(View.VISIBLE, main.findViewById(R.id.tally_fragment_no_login_layout).getVisibility());
		main.findViewById(R.id.tally_fragment_login_button).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	// a record as TallyActivity saves it: a term of months from the value date, the repayment code, more fields
	static void record(String tel, String platform, String product, String money, String rate, int months, LocalDate from,
			String type, String... more) throws Exception {
		// Keys and values alternate, so more must also come as key, value pairs. The repayment
		// date is the given number of months after the value date.
		String[] fields = { "Tel", tel, "Pingtai", platform, "Chanpin", product, "Money", money, "Lilv", rate,
				"Qixian", String.valueOf(months), "Qixiandanwei", "月", "Qixiriqi", from.toString(), "Alert", "1",
				"huankuanriqi", from.plusMonths(months).toString(), "Huankuanfangshi", type, "schedulesid", "20261210120000" };
		TestNet.get("addAccounts", Stream.concat(Arrays.stream(fields), Arrays.stream(more)).toArray(String[]::new));
	}

	@Test
	public void loggedInTheTallyTabShowsTheTotalsAndThePlatforms() throws Exception {
		TestNet.logIn("13800000041");
		String tel = TallyActivityTest.tel();
		// 10000 at 12% for 3 months, started today, so still running. 10000 + 10000 × 12% × 3/12 =
		// 10300 matches the 1.03万 expected below.
		record(tel, "稳盈贷", "稳盈短期5号", "10000", "12", 3, LocalDate.now(), "13");
		// Started two months ago for one month, so already due. 5000 × 10% / 12 = 41.67 matches
		// the expected earnings, and 10000 + 5000 matches the 1.50万 invested.
		record(tel, "安信宝", "安信新手标10号", "5000", "10", 1, LocalDate.now().minusMonths(2), "13");
		View main = TestNet.main("jz").getWindow().getDecorView();
		assertEquals(View.GONE, main.findViewById(R.id.tally_fragment_no_login_layout).getVisibility());
		assertEquals("1.03万", text(main, R.id.tally_fragment_dsze_text));
		assertEquals("在投1笔", text(main, R.id.tally_fragment_ztnum_text));
		assertEquals("1.50万", text(main, R.id.tally_fragment_ljtz_text));
		assertEquals("41.67", text(main, R.id.tally_fragment_ljsy_text));
		assertEquals("2", text(main, R.id.tally_fragment_ljtb_text));
		ListView list = (ListView) main.findViewById(R.id.tally_fragment_ytpt_list);
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("安信宝", text(row, R.id.tally_list_ptname_text));
		assertEquals("1笔", text(row, R.id.tally_list_ydq_text));
		assertEquals("0笔", text(row, R.id.tally_list_wdq_text));
		assertEquals("1笔", text(row, R.id.tally_list_yt_text));
		// pulled down, the tab asks again
		record(tel, "稳盈贷", "稳盈散标31号", "2000", "12", 6, LocalDate.now(), "14");
		TestNet.drag(main.findViewById(R.id.tally_fragment_refresh_view), 600);
		assertEquals("在投2笔", text(main, R.id.tally_fragment_ztnum_text));
		assertEquals("3", text(main, R.id.tally_fragment_ljtb_text));
		assertEquals("2笔", text(list.getAdapter().getView(0, null, list), R.id.tally_list_wdq_text));
		// a refresh that fails empties the list, which lays out as such
		TestNet.dragWhileDown(main.findViewById(R.id.tally_fragment_refresh_view), 600);
		// Growing the height by one changes the bounds, so layout runs onLayout again rather than
		// leaving an unchanged layout as it is.
		list.layout(0, 0, list.getWidth(), list.getHeight() + 1);
		assertEquals(0, list.getCount());
	}
}
