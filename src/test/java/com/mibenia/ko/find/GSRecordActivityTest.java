/*
 * Checks the business-registration screen of a dossier. Each registration field lands in its own
 * text view. The investors are rendered as one TextView per investor inside a container, each
 * prefixed 投资人：, so the test counts three children and reads the first and the last.
 */
package com.mibenia.ko.find;

import static com.mibenia.ko.find.RecordDetailsActivityTest.dossier;
import static com.mibenia.ko.TestNet.text;
import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.TextView;

import com.mibenia.ko.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GSRecordActivityTest {

	@Test
	public void theBusinessRegistrationWithEachInvestor() throws Exception {
		GSRecordActivity record = dossier(GSRecordActivity.class, "安信宝", 1);
		assertEquals("杭州安信网络科技有限公司", text(record, R.id.gs_record_activity_qymc_text));
		assertEquals("陈安", text(record, R.id.gs_record_activity_boss_name));
		assertEquals("1亿元", text(record, R.id.gs_record_activity_register_money));
		assertEquals("股份有限公司", text(record, R.id.gs_record_activity_type));
		assertEquals("2014-08-08", text(record, R.id.gs_record_activity_create_date));
		assertEquals("存续", text(record, R.id.gs_record_activity_state));
		assertEquals("kefu@axb.example", text(record, R.id.gs_record_activity_email));
		assertEquals("浙ICP备14000002号", text(record, R.id.gs_record_activity_beian));
		assertEquals("4000-202-202", text(record, R.id.gs_record_activity_tel));
		assertEquals("杭州市西湖区文三路200号", text(record, R.id.gs_record_activity_address));
		ViewGroup investors = (ViewGroup) record.findViewById(R.id.gs_record_activity_tzr_views);
		assertEquals(3, investors.getChildCount());
		assertEquals("投资人：杭州城投资本", ((TextView) investors.getChildAt(0)).getText().toString());
		assertEquals("投资人：安信控股", ((TextView) investors.getChildAt(2)).getText().toString());
	}
}
