/*
 * Checks SignDetailsActivity, the detail screen of one record, which is opened by accid. The
 * details helper saves nothing: it finds the user's last record of a platform through
 * TallyActivityTest.saved and opens the screen on that record's accid. tapPeriod toggles one
 * period's paid state and reloads the screen through pause and resume. The tests cover the
 * figures, the monthly schedule, paying and unpaying a period, the cashout link, deleting along
 * with the reminder, and editing through TallyActivity.
 */
package com.mibenia.ko.tally;

import static com.mibenia.ko.TestNet.text;
import static com.mibenia.ko.tally.TallyFragmentTest.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.alibaba.fastjson.JSON;
import com.mibenia.ko.MainActivity;
import com.mibenia.ko.R;
import com.mibenia.ko.TestNet;
import com.mibenia.ko.find.P2pWebActivity;
import com.mibenia.ko.util.HttpUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.data.JPushLocalNotification;

@RunWith(RobolectricTestRunner.class)
public class SignDetailsActivityTest {
	/**
	 * JUnit builds a new instance for each test, so each test's dates are measured from its own
	 * start.
	 */
	private final LocalDate today = LocalDate.now();

	@Before
	public void setUp() throws Exception {
		TestNet.start();
	}

	/** The user's last record of the platform, as SignActivity's row opens it */
	static ActivityController<SignDetailsActivity> details(String platform) throws Exception {
		// Each test here saves a single record for the platform, so the last one saved returns is
		// the record just written.
		String accid = TallyActivityTest.saved(platform).getString("accid");
		ActivityController<SignDetailsActivity> controller = Robolectric.buildActivity(SignDetailsActivity.class,
				new Intent().putExtra("accid", accid)).setup();
		// settle lets the screen finish loading the record before the controller is handed back.
		TestNet.settle();
		return controller;
	}

	static View period(SignDetailsActivity details, int position) {
		ListView list = (ListView) details.findViewById(R.id.sign_details_activity_hk_list);
		// A fresh row view is built from the adapter at the given position, so it reflects the
		// adapter's current data.
		return list.getAdapter().getView(position, null, list);
	}

	static int stateIcon(SignDetailsActivity details, int position) {
		// TestNet.icon reads the drawable in the row's state icon. Below, money_yh_icon marks a
		// paid period and money_dh_iocn an unpaid one.
		return TestNet.icon(period(details, position), R.id.sign_hk_list_state_icon);
	}

	static void tapPeriod(ActivityController<SignDetailsActivity> controller, int position) throws Exception {
		// Clicking the state icon flips that period between paid and unpaid, and the helper fails
		// unless the save answers "修改成功!".
		period(controller.get(), position).findViewById(R.id.sign_hk_list_state_icon).performClick();
		TestNet.settle();
		assertEquals("修改成功!", ShadowToast.getTextOfLatestToast());
		// Pausing and resuming runs the screen's resume path again, after which the refreshed
		// figures are read.
		controller.pause().resume();
		TestNet.settle();
	}

	@Test
	public void aRecordShowsItsFiguresAndScheduleAndPeriodsArePaid() throws Exception {
		TestNet.logIn("13800000221");
		// The extra key-value pairs add a bonus rate of 1, an extra reward of 50 and a remark.
		// They appear below as "(+1.0%)", "(+50.00)" and "年末加息".
		record(TallyActivityTest.tel(), "稳盈贷", "稳盈散标31号", "10000", "12", 3, today, "14",
				"Jiaxiquan", "1", "Ewaijiangli", "50", "Beizhu", "年末加息");
		ActivityController<SignDetailsActivity> controller = details("稳盈贷");
		SignDetailsActivity details = controller.get();
		assertEquals("稳盈贷", text(details, R.id.sign_details_activity_ptname_text));
		assertEquals("稳盈散标31号", text(details, R.id.sign_details_activity_cpname_text));
		assertEquals("按月付息,到期还本", text(details, R.id.sign_details_activity_hkfs_text));
		assertEquals("(0/3)", text(details, R.id.sign_details_activity_jd_text));
		assertEquals("10000.00", text(details, R.id.sign_details_activity_tzbj_text));
		// 10000 at 12% over 3 months gives 10000 × 0.12 × 3 / 12 = 300.00 of interest and 10300.00
		// to repay in all.
		assertEquals("300.00", text(details, R.id.sign_details_activity_yjsy_text));
		assertEquals("10300.00", text(details, R.id.sign_details_activity_hkze_text));
		assertEquals("0.00", text(details, R.id.sign_details_activity_yhje_text));
		assertEquals("12%", text(details, R.id.sign_details_activity_nhll_text));
		assertEquals("(+1.0%)", text(details, R.id.sign_details_activity_jxll_text));
		assertEquals("(+50.00)", text(details, R.id.sign_details_activity_jxyjsy_text));
		assertEquals("3个月", text(details, R.id.sign_details_activity_tzqx_text));
		assertEquals(today.toString(), text(details, R.id.sign_details_activity_qxsj_text));
		assertEquals(today.plusMonths(3).toString(), text(details, R.id.sign_details_activity_jssj_text));
		assertEquals("年末加息", text(details, R.id.sign_details_activity_bz_text));
		// The cashout button starts hidden; it is clicked below only after a period has been paid.
		assertEquals(View.GONE, details.findViewById(R.id.sign_details_activity_qtx_button).getVisibility());
		// the schedule: interest a month, the principal at the end
		assertEquals(3, ((ListView) details.findViewById(R.id.sign_details_activity_hk_list)).getAdapter().getCount());
		View first = period(details, 0), last = period(details, 2);
		assertEquals("1/3", text(first, R.id.sign_hk_list_qh_text));
		assertEquals(today.plusMonths(1).toString(), text(first, R.id.sign_hk_list_sj_text));
		// Each of the 3 periods pays 10000 × 0.12 / 12 = 100.00 of interest, leaving 10300 − 100 =
		// 10200.00 after the first. The last period pays 10000 + 100 = 10100, shown as "1.01万",
		// and leaves 0.00.
		assertEquals("100.00", text(first, R.id.sign_hk_list_hkje_text));
		assertEquals("10200.00", text(first, R.id.sign_hk_list_syje_text));
		assertEquals("1.01万", text(last, R.id.sign_hk_list_hkje_text));
		assertEquals("0.00", text(last, R.id.sign_hk_list_syje_text));
		// paid, then unpaid again
		tapPeriod(controller, 0);
		assertEquals(R.drawable.money_yh_icon, stateIcon(details, 0));
		assertEquals("100.00", text(details, R.id.sign_details_activity_yhje_text));
		assertEquals("(1/3)", text(details, R.id.sign_details_activity_jd_text));
		// With one of three periods paid, 1 × 100 / 3 truncates to a progress of 33.
		assertEquals(33, ((ProgressBar) details.findViewById(R.id.sign_details_activity_jd_progress)).getProgress());
		// 去提现: the platform's cashout page
		details.findViewById(R.id.sign_details_activity_qtx_button).performClick();
		TestNet.settle();
		Intent web = shadowOf(details).getNextStartedActivity();
		assertEquals(P2pWebActivity.class.getName(), web.getComponent().getClassName());
		// For 稳盈贷 the link is the platform's cashout page, opened in P2pWebActivity under the
		// platform's name with show "4".
		assertEquals(HttpUtil.IMG_URL + "/site/wyd/cashout", web.getStringExtra("url"));
		assertEquals("稳盈贷", web.getStringExtra("title"));
		assertEquals("4", web.getStringExtra("show"));
		// Tapping the same period again marks it unpaid, which takes the repaid sum back to 0.00.
		tapPeriod(controller, 0);
		assertEquals("0.00", text(details, R.id.sign_details_activity_yhje_text));
		assertEquals(R.drawable.money_dh_iocn, stateIcon(details, 0));
	}

	@Test
	public void aDeletedRecordLeavesTheTabAndItsReminderGoes() throws Exception {
		TestNet.logIn("13800000222");
		record(TallyActivityTest.tel(), "聚财网", "聚财短期27号", "3000", "9.18", 1, today, "13");
		MainActivity main = TestNet.main("jz");
		ActivityController<SignDetailsActivity> controller = details("聚财网");
		SignDetailsActivity details = controller.get();
		// the reminder TallyActivity scheduled under the record's schedulesid
		JPushLocalNotification reminder = new JPushLocalNotification();
		// Registered directly with JPushInterface so the test can check that deleting the record
		// removes the notification with this id.
		reminder.setNotificationId(20261210120000L);
		JPushInterface.addLocalNotification(details, reminder);
		// a platform without a cashout page
		tapPeriod(controller, 0);
		// Here the cashout button answers with a toast instead of starting a page.
		details.findViewById(R.id.sign_details_activity_qtx_button).performClick();
		TestNet.settle();
		assertEquals("数据补充中,敬请期待~", ShadowToast.getTextOfLatestToast());
		// The more icon opens the menu holding delete and edit, and deleting asks for confirmation
		// in a dialog whose sure text is clicked.
		details.findViewById(R.id.sign_details_activity_more_icon).performClick();
		details.findViewById(R.id.sign_details_activity_detele_text).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.sign_details_activity_dialog_sure_text).performClick();
		TestNet.settle();
		assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
		assertTrue(details.isFinishing());
		// The record's local notification is gone after the delete.
		assertNull(TallyActivityTest.notification("20261210120000"));
		// The tally tab is opened again; with its only record gone, it lists no platform and
		// counts nothing in play.
		main = TestNet.main("jz");
		assertEquals(0, ((ListView) main.findViewById(R.id.tally_fragment_ytpt_list)).getAdapter().getCount());
		assertEquals("在投0笔", text(main, R.id.tally_fragment_ztnum_text));
	}

	@Test
	public void anEditedRecordKeepsItsRemark() throws Exception {
		TestNet.logIn("13800000223");
		record(TallyActivityTest.tel(), "安信宝", "安信新手标18号", "10000", "5.60", 3, today, "14", "Beizhu", "续投");
		ActivityController<SignDetailsActivity> controller = details("安信宝");
		SignDetailsActivity details = controller.get();
		details.findViewById(R.id.sign_details_activity_more_icon).performClick();
		details.findViewById(R.id.sign_details_activity_edit_text).performClick();
		// Editing starts TallyActivity for a result with msg "reset", and the form comes filled
		// with the record's fields.
		Intent intent = shadowOf(details).getNextStartedActivityForResult().intent;
		assertEquals("reset", intent.getStringExtra("msg"));
		ActivityController<TallyActivity> edit = Robolectric.buildActivity(TallyActivity.class, intent).setup();
		TallyActivity tally = edit.get();
		assertEquals("安信宝", text(tally, R.id.tally_activity_ptname_text));
		assertEquals("10000", text(tally, R.id.tally_activity_tzbj_edit));
		assertEquals("5.60", text(tally, R.id.tally_activity_nhsy_edit));
		assertEquals("3", text(tally, R.id.tally_activity_tzqx_edit));
		assertEquals("按月付息,到期还本", text(tally, R.id.tally_activity_type_text));
		assertEquals(today.toString(), text(tally, R.id.tally_activity_qxrq_text));
		TallyActivityTest.type(tally, R.id.tally_activity_tzbj_edit, "12000");
		TallyActivityTest.type(tally, R.id.tally_activity_tzqx_edit, "6");
		// With the term raised to 6 months, the form's thread moves the repayment date to six
		// months after today, so the helper waits for that text.
		TallyActivityTest.repaymentDate(tally, R.id.tally_activity_hkrq_text, today.plusMonths(6).toString());
		tally.findViewById(R.id.tally_activity_save_button).performClick();
		TestNet.settle();
		assertEquals("修改成功!", ShadowToast.getTextOfLatestToast());
		edit.destroy();
		controller.pause().resume();
		TestNet.settle();
		assertEquals("12000.00", text(details, R.id.sign_details_activity_tzbj_text));
		assertEquals("6个月", text(details, R.id.sign_details_activity_tzqx_text));
		assertEquals("(0/6)", text(details, R.id.sign_details_activity_jd_text));
		// The remark survives the edit even though the edit form never touched it.
		assertEquals("续投", text(details, R.id.sign_details_activity_bz_text));
		// getTotalAcc still counts one record, so the edit changed the existing record instead of
		// adding a new one.
		assertEquals(1, JSON.parseObject(TestNet.get("getTotalAcc", "tel", TallyActivityTest.tel()))
				.getJSONObject("data").getIntValue("leijitoubiao"));
	}
}
