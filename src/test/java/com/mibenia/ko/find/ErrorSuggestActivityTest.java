/*
 * Drives the error report that starts from a platform page, opened through the page's more panel.
 * Submitting with no section ticked only toasts a prompt. The test then ticks three sections,
 * types extra text and submits. Finally it reads the last report Backend holds for the platform
 * and checks both its fields.
 */
package com.mibenia.ko.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.mibenia.ko.R;
import com.mibenia.ko.TestNet;
import com.mibenia.ko.server.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ErrorSuggestActivityTest {

	@Test
	public void theCheckedSectionsAndTheTextAreReported() throws Exception {
		// 纠错 in the more panel of 聚财网's page
		RecordDetailsActivity page = RecordDetailsActivityTest.page("聚财网");
		page.findViewById(R.id.record_details_activity_more_image).performClick();
		page.findViewById(R.id.record_details_more_jc_layout).performClick();
		// The report screen is built from the intent the page started, so it receives the same
		// extras the page sent.
		ErrorSuggestActivity report = Robolectric.buildActivity(ErrorSuggestActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
		report.findViewById(R.id.erro_suggest_activity_offer_button).performClick();
		assertEquals("请选择有错的位置~", ShadowToast.getTextOfLatestToast());
		CheckBox basic = (CheckBox) report.findViewById(R.id.erro_suggest_activity_check_one);
		basic.setChecked(true);
		((CheckBox) report.findViewById(R.id.erro_suggest_activity_check_three)).setChecked(true);
		((CheckBox) report.findViewById(R.id.erro_suggest_activity_check_sereven)).setChecked(true);
		((EditText) report.findViewById(R.id.erro_suggest_activity_more_edit)).setText(" 成交额已过亿 ");
		report.findViewById(R.id.erro_suggest_activity_offer_button).performClick();
		// The test waits on TestNet so the submission's reply has arrived before the toast and the
		// ticks are checked.
		TestNet.settle();
		assertEquals("提交成功~", ShadowToast.getTextOfLatestToast());
		// A successful submit clears the ticks; one box is enough to show it.
		assertFalse(basic.isChecked());
		List<JSONObject> reports = Backend.mistakesOf("聚财网");
		// con joins the labels of the three ticked sections with no separator. excon carries the
		// typed text with its leading and trailing spaces trimmed.
		assertEquals("基本信息成交数据相关新闻", reports.get(reports.size() - 1).getString("con"));
		assertEquals("成交额已过亿", reports.get(reports.size() - 1).getString("excon"));
	}
}
