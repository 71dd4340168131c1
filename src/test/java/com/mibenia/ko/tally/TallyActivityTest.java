/*
 * Checks TallyActivity, the full form for writing or editing a tally record, and holds the static
 * helpers the other tally tests share. Those helpers type into fields, wait for the repayment
 * date, read and turn the wheels in popups, fetch the user's last saved record and find a local
 * notification by id. Tests start the form the two ways the app does: from the tally tab's button
 * with an empty msg, or from a product with msg "data". Each test fills the form, triggers its
 * validation toasts, then checks the saved record and any JPush local notification.
 */
package com.mibenia.ko.tally;

import static com.mibenia.ko.TestNet.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mibenia.ko.MainActivity;
import com.mibenia.ko.R;
import com.mibenia.ko.TestNet;
import com.mibenia.ko.entity.TallyRecordEntity;
import com.mibenia.ko.util.CycleWheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.data.JPushLocalNotification;

@RunWith(RobolectricTestRunner.class)
public class TallyActivityTest {

	@Before
	public void setUp() throws Exception {
		TestNet.start();
	}

	static String tel() {
		// Records are saved and looked up under this phone number of TestNet's current user.
		return TestNet.user().getTel();
	}

	/**
	 * Sets the text directly, with no focus change or key events.
	 */
	static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** Waits until the screen's thread has shown this repayment date in the view of the id (it computes once a second) */
	static void repaymentDate(Activity screen, int id, String date) throws Exception {
		// At most 60 rounds of 50 ms, about 3 seconds, which covers up to three of the screen's
		// once-a-second updates. Each round idles the main looper so work the thread posted can
		// reach the view.
		for (int i = 0; i < 60 && !text(screen, id).equals(date); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Asserted once more after the loop, so a date that never appeared fails with both values
		// shown.
		assertEquals(date, text(screen, id));
	}

	/** The popup last opened, its wheels' first answers in */
	static View popup() {
		// Idling first lets the work queued by the click that opened the popup run.
		shadowOf(Looper.getMainLooper()).idle();
		return TestNet.popup();
	}

	/** Turns the wheel to the label's position, as a user's scroll stops there */
	static void turn(View popup, int wheel, int position) {
		((CycleWheelView) popup.findViewById(wheel)).setSelection(position);
		// Idling runs the work the selection posts, so a following sure click sees the turned
		// position.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static List<Object> labels(View popup) {
		ListAdapter wheel = ((CycleWheelView) popup.findViewById(R.id.write_one_activity_type_window_type)).getAdapter();
		List<Object> labels = new ArrayList<Object>();
		// The first two and last two adapter items are not labels and are skipped. A wheel of 6
		// items yields the 2 labels at positions 2 and 3, as in the days case below.
		for (int i = 2; i < wheel.getCount() - 2; i++) {
			labels.add(wheel.getItem(i));
		}
		return labels;
	}

	/** The last record of the platform the stand-in keeps for the user, as getAccDetail gives it */
	static JSONObject saved(String platform) throws Exception {
		JSONObject data = JSON.parseObject(TestNet.get("getp2pacc", "tel", tel(), "p2pname", platform)).getJSONObject("data");
		// Not-due records come first and due ones after, so the last element is the last due
		// record whenever one exists. With no records at all, get(-1) throws.
		List<JSONObject> all = data.getJSONArray("weidaoqi").toJavaList(JSONObject.class);
		all.addAll(data.getJSONArray("yidaoqi").toJavaList(JSONObject.class));
		String accid = all.get(all.size() - 1).getString("accid");
		// The accid then fetches the full record through getAccDetail, and that reply's "data" is
		// returned.
		return JSON.parseObject(TestNet.get("getAccDetail", "Accid", accid)).getJSONObject("data");
	}

	static JPushLocalNotification notification(String id) {
		for (JPushLocalNotification n : JPushInterface.localNotifications) {
			// Ids are compared as numbers: an id that is not a number throws
			// NumberFormatException, and no match returns null.
			if (n.getNotificationId() == Long.parseLong(id)) return n;
		}
		return null;
	}

	@Test
	public void aRecordWrittenByHandIsSavedWithItsReminder() throws Exception {
		TestNet.logIn("13800000201");
		MainActivity main = TestNet.main("jz");
		main.findViewById(R.id.tally_fragment_jzb_button).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		// The tally tab's button starts the form with an empty msg.
		assertEquals("", intent.getStringExtra("msg"));
		ActivityController<TallyActivity> controller = Robolectric.buildActivity(TallyActivity.class, intent).setup();
		TallyActivity tally = controller.get();
		// the platform from SearchActivity, then its product from SelectMarkActivity
		tally.findViewById(R.id.tally_activity_ptname_layout).performClick();
		Intent search = shadowOf(tally).getNextStartedActivityForResult().intent;
		assertEquals("select", search.getStringExtra("msg"));
		// The search screen's answer is handed back with code 100 and a "name" extra, and the
		// select-product icon then passes that name on.
		shadowOf(tally).receiveResult(search, 100, new Intent().putExtra("name", "安信宝"));
		tally.findViewById(R.id.tally_activity_select_cp_icon).performClick();
		Intent select = shadowOf(tally).getNextStartedActivityForResult().intent;
		assertEquals("安信宝", select.getStringExtra("name"));
		TallyRecordEntity product = new TallyRecordEntity();
		product.setPingtai("安信宝");
		product.setChanpin("安信新手标6号");
		product.setLilv("5.70");
		product.setQixian("3个月");
		product.setHuankuanfangshi("12");
		// A product comes back with code 200 as a serializable "info" extra. "3个月" fills the term
		// as "3", and type "12" shows as "等额本金".
		shadowOf(tally).receiveResult(select, 200, new Intent().putExtra("info", product));
		assertEquals("安信宝", text(tally, R.id.tally_activity_ptname_text));
		assertEquals("安信新手标6号", text(tally, R.id.tally_activity_cpname_edit));
		assertEquals("5.70", text(tally, R.id.tally_activity_nhsy_edit));
		assertEquals("3", text(tally, R.id.tally_activity_tzqx_edit));
		assertEquals("等额本金", text(tally, R.id.tally_activity_type_text));
		type(tally, R.id.tally_activity_tzbj_edit, "20000");
		type(tally, R.id.tally_activity_nhsy_edit, "12");
		type(tally, R.id.tally_activity_tzqx_edit, "6");
		// a term in days allows two repayment types, one in months four
		tally.findViewById(R.id.tally_activity_day_text).performClick();
		// Switching the term to days clears the chosen type.
		assertEquals("", text(tally, R.id.tally_activity_type_text));
		tally.findViewById(R.id.tally_activity_select_type_layout).performClick();
		View types = popup();
		assertEquals(Arrays.asList("到期还本息", "按日计息,按月付息,到期还本"), labels(types));
		types.findViewById(R.id.write_one_activity_type_cancle_text).performClick();
		tally.findViewById(R.id.tally_activity_month_text).performClick();
		tally.findViewById(R.id.tally_activity_select_type_layout).performClick();
		types = popup();
		assertEquals(Arrays.asList("等额本息 ", "等额本金", "到期还本息", "按月付息,到期还本"), labels(types));
		// Position 3 of the four month labels, counting from 0, is "按月付息,到期还本", which the record
		// below stores as type "14".
		turn(types, R.id.write_one_activity_type_window_type, 3);
		types.findViewById(R.id.write_one_activity_type_sure_text).performClick();
		assertEquals("按月付息,到期还本", text(tally, R.id.tally_activity_type_text));
		// the value date on the wheels: the 5th of last month
		LocalDate from = LocalDate.now().minusMonths(1).withDayOfMonth(5);
		WriteOneActivityTest.valueDate(tally, R.id.tally_activity_select_data_layout, from);
		assertEquals(from.toString(), text(tally, R.id.tally_activity_qxrq_text));
		// The form's thread fills in the repayment date as value date plus 6 months, so the helper
		// waits for it.
		repaymentDate(tally, R.id.tally_activity_hkrq_text, from.plusMonths(6).toString());
		tally.findViewById(R.id.tally_activity_jxq_text).performClick();
		// Clicking the jxq text shows its detail layout. The three fields typed next come back as
		// jiaxi "1.0", ewaishouyi "50.0" and beizhu.
		assertEquals(View.VISIBLE, tally.findViewById(R.id.tally_activity_jxq_details_layout).getVisibility());
		type(tally, R.id.tally_activity_tzjl_edit, "1");
		type(tally, R.id.tally_activity_ewjl_edit, "50");
		type(tally, R.id.tally_activity_bz_edit, "季度活动");
		// a yield of a point alone is out of range
		type(tally, R.id.tally_activity_nhsy_edit, ".");
		tally.findViewById(R.id.tally_activity_save_button).performClick();
		assertEquals("收益非法，正确范围0~50", ShadowToast.getTextOfLatestToast());
		type(tally, R.id.tally_activity_nhsy_edit, "12");
		tally.findViewById(R.id.tally_activity_save_button).performClick();
		TestNet.settle();
		assertEquals("保存成功!", ShadowToast.getTextOfLatestToast());
		// A successful save finishes the form.
		assertTrue(tally.isFinishing());
		controller.destroy();
		JSONObject record = saved("安信宝");
		assertEquals("安信新手标6号", record.getString("mingcheng"));
		assertEquals("20000", record.getString("touzibenjin"));
		assertEquals("14", record.getString("huankuanfangshi"));
		assertEquals("6月", record.getString("touziqixian"));
		assertEquals(from.toString(), record.getString("qixiriqi"));
		// 20000 at 12% over 6 months with monthly interest gives 20000 × 0.12 × 6 / 12 = 1200.00,
		// and none of the 6 periods is repaid yet, hence "0/6".
		assertEquals("1200.00", record.getString("yujishouyi"));
		assertEquals("0/6", record.getString("huikuanjindu"));
		assertEquals("季度活动", record.getString("beizhu"));
		assertEquals("1.0", record.getString("jiaxi"));
		assertEquals("50.0", record.getString("ewaishouyi"));
		assertEquals("1", record.getString("alert"));
		// the reminder on the repayment date under the record's schedulesid
		JPushLocalNotification reminder = notification(record.getString("schedulesid"));
		// The notification fires at local midnight at the start of the repayment date, the instant
		// java.sql.Date.valueOf gives for that day.
		assertEquals(java.sql.Date.valueOf(from.plusMonths(6)).getTime(), reminder.getBroadcastTime().getTime());
		// in the tab's totals and the platform's list
		main = TestNet.main("jz");
		assertEquals("在投1笔", text(main, R.id.tally_fragment_ztnum_text));
		// 20000 shows in units of 10000 as "2.00万".
		assertEquals("2.00万", text(main, R.id.tally_fragment_ljtz_text));
	}

	/** TallyActivity as MarkDetailsActivity, P2pWebActivity and SelectMarkActivity start it, from a product */
	static ActivityController<TallyActivity> fromProduct() {
		// A 15-day product of type "15", which gives the form a day term and the type label
		// "按日计息,按月付息,到期还本".
		TallyRecordEntity product = new TallyRecordEntity();
		product.setPingtai("稳盈贷");
		product.setChanpin("稳盈短期9号");
		product.setLilv("11.27");
		product.setQixian("15天");
		product.setHuankuanfangshi("15");
		Bundle bundle = new Bundle();
		bundle.putSerializable("info", product);
		// No amount comes with the product, so saving needs one to be typed.
		return Robolectric.buildActivity(TallyActivity.class, new Intent().putExtra("msg", "data").putExtras(bundle)).setup();
	}

	@Test
	public void aRecordFromAProductIsFilledInAndSavedWithoutAReminder() throws Exception {
		TestNet.logIn("13800000202");
		// The static notification list is cleared first, so the size check below shows that this
		// save scheduled nothing.
		JPushInterface.localNotifications.clear();
		ActivityController<TallyActivity> controller = fromProduct();
		TallyActivity tally = controller.get();
		assertEquals("稳盈贷", text(tally, R.id.tally_activity_ptname_text));
		assertEquals("稳盈短期9号", text(tally, R.id.tally_activity_cpname_edit));
		assertEquals("11.27", text(tally, R.id.tally_activity_nhsy_edit));
		assertEquals("15", text(tally, R.id.tally_activity_tzqx_edit));
		assertEquals("按日计息,按月付息,到期还本", text(tally, R.id.tally_activity_type_text));
		assertEquals(LocalDate.now().toString(), text(tally, R.id.tally_activity_qxrq_text));
		// With a 15-day term, the repayment date is today plus 15.
		repaymentDate(tally, R.id.tally_activity_hkrq_text, LocalDate.now().plusDays(15).toString());
		// the code's own checks: no amount, a rate above 50
		tally.findViewById(R.id.tally_activity_save_button).performClick();
		assertEquals("请输入投资本金", ShadowToast.getTextOfLatestToast());
		type(tally, R.id.tally_activity_nhsy_edit, "51");
		tally.findViewById(R.id.tally_activity_save_button).performClick();
		assertEquals("收益非法，正确范围0~50", ShadowToast.getTextOfLatestToast());
		type(tally, R.id.tally_activity_nhsy_edit, "11.27");
		type(tally, R.id.tally_activity_tzbj_edit, "3000");
		// Choosing no reminder saves alert "-1" and schedules no notification.
		tally.findViewById(R.id.tally_activity_remind_no_text).performClick();
		tally.findViewById(R.id.tally_activity_save_button).performClick();
		TestNet.settle();
		assertEquals("保存成功!", ShadowToast.getTextOfLatestToast());
		controller.destroy();
		JSONObject record = saved("稳盈贷");
		assertEquals("稳盈短期9号", record.getString("mingcheng"));
		assertEquals("15日", record.getString("touziqixian"));
		assertEquals("-1", record.getString("alert"));
		assertEquals(0, JPushInterface.localNotifications.size());
	}

	@Test
	public void aRepaymentDateInThePastTakesNoReminder() throws Exception {
		TestNet.logIn("13800000203");
		JPushInterface.localNotifications.clear();
		ActivityController<TallyActivity> controller = fromProduct();
		TallyActivity tally = controller.get();
		LocalDate from = LocalDate.now().minusYears(1);
		tally.findViewById(R.id.tally_activity_select_data_layout).performClick();
		View date = popup();
		// Year Y sits at wheel position Y − 1000. Only the year wheel turns, so the value date
		// keeps today's month and day, one year back.
		turn(date, R.id.write_one_activity_date_window_year, from.getYear() - 1000);
		date.findViewById(R.id.write_one_activity_date_sure_text).performClick();
		repaymentDate(tally, R.id.tally_activity_hkrq_text, from.plusDays(15).toString());
		// A repayment date 15 days after a date a year back is already past, so asking for a
		// reminder is refused with a toast.
		tally.findViewById(R.id.tally_activity_remind_yes_text).performClick();
		assertEquals("该时间已过期，无法提醒！", ShadowToast.getTextOfLatestToast());
		type(tally, R.id.tally_activity_tzbj_edit, "3000");
		tally.findViewById(R.id.tally_activity_save_button).performClick();
		TestNet.settle();
		controller.destroy();
		// The refused reminder leaves the record with alert "-1" and no notification.
		assertEquals("-1", saved("稳盈贷").getString("alert"));
		assertEquals(0, JPushInterface.localNotifications.size());
	}
}
