package com.mibenia.ko.find;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mibenia.ko.MainActivity;
import com.mibenia.ko.R;
import com.mibenia.ko.TestNet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FindFragmentTest {

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void theFindTabOpensOnTheFirstPageOfTheRanking() throws Exception {
		TestNet.start();
		MainActivity main = TestNet.main("");
		ListView list = (ListView) main.findViewById(R.id.find_fragment_kotop_list);
		assertEquals(20, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("2", text(row, R.id.find_fragment_rank_list_num_text));
		assertEquals("安信宝", text(row, R.id.find_fragment_rank_list_ptname_text));
		assertEquals("安信新手标2号", text(row, R.id.find_fragment_rank_list_biao_text));
		assertEquals("30天  期限", text(row, R.id.find_fragment_rank_list_qx_text));
		assertEquals("7%", text(row, R.id.find_fragment_rank_list_jindu_text));
		// a full page: there is more to load
		assertEquals(View.VISIBLE, main.findViewById(R.id.find_fragment_load_more_view).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.find_fragment_no_data_icon).getVisibility());
	}
}
