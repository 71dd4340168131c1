/*
 * Tests the list of the user's own shares: an empty-state view when there are none, rows dated by
 * day once shares are posted, and a share's detail screen with its rate, total, note and pie.
 */
package com.mibenia.ko.tally;

import static com.mibenia.ko.TestNet.text;
import static com.mibenia.ko.tally.TallyFragmentTest.record;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.mibenia.ko.R;
import com.mibenia.ko.TestNet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MyPopuActivityTest {

	@Before
	public void setUp() throws Exception {
		TestNet.start();
	}

	/**
	 * Built and settled so the list request has answered before the caller reads the screen.
	 */
	static MyPopuActivity myShares() throws Exception {
		MyPopuActivity mine = Robolectric.buildActivity(MyPopuActivity.class).setup().get();
		TestNet.settle();
		return mine;
	}

	@Test
	public void theUsersSharesAreListedByDateAndOneOpensWithItsRateAmountNotesAndPie() throws Exception {
		TestNet.logIn("13800000351");
		String tel = TallyActivityTest.tel();
		TestNet.main("jz");
		// This first opening comes before any record or share exists, so the empty-state view
		// shows.
		assertEquals(View.VISIBLE, myShares().findViewById(R.id.mypopu_activity_relative).getVisibility());
		LocalDate today = LocalDate.now();
		record(tel, "稳盈贷", "稳盈短期1号", "20000", "12", 3, today, "13");
		record(tel, "安信宝", "安信新手标2号", "5000", "10", 6, today, "13");
		// Two shares are posted straight to the server, each with its own note, after both records
		// exist.
		TestNet.get("shaiyishai", "Tel", tel, "Xinde", "第一次晒");
		TestNet.get("shaiyishai", "Tel", tel, "Xinde", "两个平台一起投");
		MyPopuActivity mine = myShares();
		assertEquals(View.GONE, mine.findViewById(R.id.mypopu_activity_relative).getVisibility());
		ListView list = (ListView) mine.findViewById(R.id.mypopu_activity_list);
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(today.toString(), text(row, R.id.my_popu_list_time_text));
		row.performClick();
		Intent intent = shadowOf(mine).getNextStartedActivity();
		// The intent the row click started is used to build the detail screen, as the click itself
		// would have.
		MyPopuXQActivity share = Robolectric.buildActivity(MyPopuXQActivity.class, intent).setup().get();
		TestNet.settle();
		// The first row holds the later note. Its rate is (20000×12 + 5000×10) / 25000 = 11.60%,
		// its total is 25000, and its split is 80% and 20%.
		assertEquals("11.60%", text(share, R.id.my_popu_details_activity_lilv_text));
		assertEquals("25000.00元", text(share, R.id.my_popu_details_activity_ztje_text));
		assertEquals("两个平台一起投", text(share, R.id.my_popu_details_activity_xinde_text));
		assertEquals(Arrays.asList("80.0%稳盈贷", "20.0%安信宝"), AllBookActivityTest.slices(share.findViewById(R.id.my_popu_details_activity_stat_view)));
	}
}
