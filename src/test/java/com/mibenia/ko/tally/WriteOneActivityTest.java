/*
 * Robolectric test of WriteOneActivity, where a record is written by hand. It picks the platform
 * through the search screen's result and types the fields. It turns the date and repayment-type
 * wheels with helpers from TallyActivityTest and checks two refusals. It then saves and reads the
 * stored record back with TallyActivityTest.saved. valueDate and unpadded are the file's own
 * helpers for the date wheels.
 */
package com.mibenia.ko.tally;

import static com.mibenia.ko.TestNet.text;
import static com.mibenia.ko.tally.TallyActivityTest.popup;
import static com.mibenia.ko.tally.TallyActivityTest.repaymentDate;
import static com.mibenia.ko.tally.TallyActivityTest.turn;
import static com.mibenia.ko.tally.TallyActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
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
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WriteOneActivityTest {

	@Before
	public void setUp() throws Exception {
		TestNet.start();
	}

	/** The value date turned on the date wheels, as y-M-d the wheels' labels give */
	static String valueDate(Activity screen, int layout, LocalDate from) {
		screen.findViewById(layout).performClick();
		View date = popup();
		// The year wheel is turned to index year − 1000, and the month and day wheels to
		// zero-based indexes, so month 1 is index 0.
		turn(date, R.id.write_one_activity_date_window_year, from.getYear() - 1000);
		turn(date, R.id.write_one_activity_date_window_month, from.getMonthValue() - 1);
		turn(date, R.id.write_one_activity_date_window_day, from.getDayOfMonth() - 1);
		date.findViewById(R.id.write_one_activity_date_sure_text).performClick();
		// The label has no leading zeros: month 3 and day 5 read "3" and "5" rather than "03" and
		// "05".
		return unpadded(from);
	}

	/** The date as y-M-d, unpadded as the date wheels' labels give it */
	static String unpadded(LocalDate date) {
		return date.getYear() + "-" + date.getMonthValue() + "-" + date.getDayOfMonth();
	}

	@Test
	public void aRecordWrittenByHandWithTheOlderRepaymentTypesIsSaved() throws Exception {
		TestNet.logIn("13800000311");
		// as AllBookActivity starts it
		ActivityController<WriteOneActivity> controller = Robolectric.buildActivity(WriteOneActivity.class,
				new Intent().putExtra("msg", "")).setup();
		WriteOneActivity write = controller.get();
		write.findViewById(R.id.write_one_activity_name_relative).performClick();
		// Clicking the platform row starts the search screen for a result with msg "select".
		// receiveResult then hands back a name, with request code 100.
		Intent search = shadowOf(write).getNextStartedActivityForResult().intent;
		assertEquals("select", search.getStringExtra("msg"));
		shadowOf(write).receiveResult(search, 100, new Intent().putExtra("name", "点金在线"));
		assertEquals("点金在线", text(write, R.id.write_one_activity_pt_name));
		type(write, R.id.write_one_activity_cp_name_edit, "点金散标7号");
		type(write, R.id.write_one_activity_money_edit, "8000");
		type(write, R.id.write_one_activity_lilv_edit, "12.5");
		type(write, R.id.write_one_activity_qx_edit, "45");
		// The day radio makes 45 a term in days, as the saved touziqixian of 45日 shows.
		write.findViewById(R.id.write_one_activity_radio_day).performClick();
		LocalDate from = LocalDate.now().minusDays(3);
		assertEquals(valueDate(write, R.id.write_one_acticvity_select_date_layout, from), text(write, R.id.write_one_acticvity_date_text));
		repaymentDate(write, R.id.write_one_activity_back_money_edit, from.plusDays(45).toString());
		// a rate of a point alone is out of range
		type(write, R.id.write_one_activity_lilv_edit, ".");
		write.findViewById(R.id.write_one_activity_save_button).performClick();
		assertEquals("利率非法，正确范围0~50", ShadowToast.getTextOfLatestToast());
		type(write, R.id.write_one_activity_lilv_edit, "12.5");
		// no repayment type chosen yet: the code's own refusal
		write.findViewById(R.id.write_one_activity_save_button).performClick();
		assertEquals("请选择还款方式", ShadowToast.getTextOfLatestToast());
		write.findViewById(R.id.write_one_acticvity_select_type_layout).performClick();
		View types = popup();
		assertEquals(Arrays.asList("到期还本付息", "按日付款，到期还本", "按月付款，到期还本", "按季付款，到期还本", "等额本息/日", "等额本息/月",
				"等额本息/季", "按日还本，到期付息", "按月还本，到期付息", "按季还本，到期付息"), TallyActivityTest.labels(types));
		// Index 1 of the wheel is the second label, 按日付款，到期还本.
		turn(types, R.id.write_one_activity_type_window_type, 1);
		types.findViewById(R.id.write_one_activity_type_sure_text).performClick();
		assertEquals("按日付款，到期还本", text(write, R.id.write_one_acticvity_type_text));
		write.findViewById(R.id.write_one_activity_remind_image).performClick();
		assertEquals(R.drawable.write_one_activity_switch_on, TestNet.icon(write.getWindow().getDecorView(), R.id.write_one_activity_remind_image));
		write.findViewById(R.id.write_one_activity_save_button).performClick();
		// settle lets the save finish before the success toast is read.
		TestNet.settle();
		assertEquals("添加成功~", ShadowToast.getTextOfLatestToast());
		assertTrue(write.isFinishing());
		controller.destroy();
		// kept with its code 2 and unpadded date, shown as the Tally screens show any older code
		JSONObject record = TallyActivityTest.saved("点金在线");
		assertEquals("点金散标7号", record.getString("mingcheng"));
		assertEquals("2", record.getString("huankuanfangshi"));
		assertEquals("45日", record.getString("touziqixian"));
		// qixiriqi is saved as from.toString(), the ISO form with leading zeros, unlike the
		// unpadded text on screen.
		assertEquals(from.toString(), record.getString("qixiriqi"));
		assertEquals(from.plusDays(45).toString(), record.getString("jieshuriqi"));
		assertEquals("1", record.getString("alert"));
		assertEquals("0/1", record.getString("huikuanjindu"));
		// 8000 × 12.5% × 45 / 365 = 123.287…, rounded to 123.29.
		assertEquals("123.29", record.getString("yujishouyi"));
	}
}
