/*
 * Checks ResearchActivity, reached through the platform page's menu at position 5: for 稳盈贷, which
 * has a research text, two attachments and a third-party report, and for 聚财网, which has none of
 * these.
 */
package com.mibenia.ko.find;

import static com.mibenia.ko.find.RecordDetailsActivityTest.dossier;
import static com.mibenia.ko.TestNet.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.mibenia.ko.R;
import com.mibenia.ko.util.HttpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResearchActivityTest {

	@Test
	public void theResearchItsImagesAndTheThirdPartyReport() throws Exception {
		ResearchActivity research = dossier(ResearchActivity.class, "稳盈贷", 5);
		assertEquals("考察团于2026年11月走访稳盈贷，平台抵押物登记齐全，借款集中于上海本地小微企业，逾期率低于1%。",
				text(research, R.id.research_activity_info_text));
		// With research present, the no-data image is gone and the report block,
		// dcyj_activity_relative, is shown.
		assertEquals(View.GONE, research.findViewById(R.id.research_activity_no_data_image).getVisibility());
		assertEquals(2, ((ListView) research.findViewById(R.id.research_activity_adjunct_list)).getAdapter().getCount());
		assertEquals(View.VISIBLE, research.findViewById(R.id.dcyj_activity_relative).getVisibility());
		// The look button starts WebActivity titled 报告详情 on the platform's report under
		// HttpUtil.IMG_URL.
		research.findViewById(R.id.research_activity_look_bg_button).performClick();
		Intent report = shadowOf(research).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), report.getComponent().getClassName());
		assertEquals("报告详情", report.getStringExtra("title"));
		assertEquals(HttpUtil.IMG_URL + "/site/wyd/report", report.getStringExtra("url"));
	}

	@Test
	public void noResearchAndNoReportShowNeither() throws Exception {
		ResearchActivity research = dossier(ResearchActivity.class, "聚财网", 5);
		// 聚财网 has neither, so the no-data image shows and the report block stays hidden.
		assertEquals(View.VISIBLE, research.findViewById(R.id.research_activity_no_data_image).getVisibility());
		assertEquals(View.GONE, research.findViewById(R.id.dcyj_activity_relative).getVisibility());
	}
}
