/*
 * Tests BargainDataActivity, a platform's trading-data page, which is opened through
 * RecordDetailsActivityTest.dossier. Totals show two decimals followed by 元, fee and bidding texts
 * appear as plain strings, and a platform without totals shows a dash.
 */
package com.mibenia.ko.find;

import static com.mibenia.ko.find.RecordDetailsActivityTest.dossier;
import static com.mibenia.ko.TestNet.text;
import static org.junit.Assert.assertEquals;

import com.mibenia.ko.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BargainDataActivityTest {

	@Test
	public void theTradingDataAndFees() throws Exception {
		BargainDataActivity data = dossier(BargainDataActivity.class, "稳盈贷", 2);
		assertEquals("1258000000.00元", text(data, R.id.bargain_data_activity_all_bargain_money));
		assertEquals("86500000.00元", text(data, R.id.bargain_data_activity_all_shouyi));
		assertEquals("利息的10%", text(data, R.id.bargain_data_activity_manager_money));
		assertEquals("免费", text(data, R.id.bargain_data_activity_pay_money));
		assertEquals("每笔2元", text(data, R.id.bargain_data_activity_take_money));
		assertEquals("手动投标、自动投标", text(data, R.id.bargain_data_activity_way));
	}

	@Test
	public void noFiguresYetShowADash() throws Exception {
		BargainDataActivity data = dossier(BargainDataActivity.class, "点金在线", 2);
		// Missing totals show a dash rather than 0.00元, so an absent figure is not read as zero.
		assertEquals("—", text(data, R.id.bargain_data_activity_all_bargain_money));
		assertEquals("—", text(data, R.id.bargain_data_activity_all_shouyi));
	}
}
