/*
 * Drives ResetTallyActivity through Robolectric after another screen has chosen a product, then
 * checks what it shows and what it saves. Each test logs in its own user and lets
 * MarkDetailsActivity, P2pWebActivity or SelectMarkActivity pick the product. It then opens the
 * screen with a "select" extra whose value depends on which of those screens ran. Saved records
 * are read back through TallyActivityTest.saved, and typing, wheels and popups go through
 * TallyActivityTest's static helpers. The third test also runs OneKeyTallyActivity and hands its
 * result back to the screen with receiveResult.
 */
package com.mibenia.ko.tally;

import static com.mibenia.ko.TestNet.text;
import static com.mibenia.ko.tally.TallyActivityTest.popup;
import static com.mibenia.ko.tally.TallyActivityTest.repaymentDate;
import static com.mibenia.ko.tally.TallyActivityTest.saved;
import static com.mibenia.ko.tally.TallyActivityTest.turn;
import static com.mibenia.ko.tally.TallyActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.RadioButton;

import com.alibaba.fastjson.JSONObject;
import com.mibenia.ko.MainActivity;
import com.mibenia.ko.R;
import com.mibenia.ko.TestNet;
import com.mibenia.ko.find.MarkDetailsActivityTest;
import com.mibenia.ko.find.P2pWebActivity;
import com.mibenia.ko.find.P2pWebActivityTest;
import com.mibenia.ko.find.SelectMarkActivity;
import com.mibenia.ko.find.SelectMarkActivityTest;
import com.mibenia.ko.util.HttpUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

@RunWith(RobolectricTestRunner.class)
public class ResetTallyActivityTest {

	/**
	 * Every test then logs in a different number, and saved looks records up by that user's tel,
	 * so one test's records never appear in another's lookups.
	 */
	@Before
	public void setUp() throws Exception {
		TestNet.start();
	}

	/**
	 * The only extra is "select": "0" follows MarkDetailsActivity, "1" SelectMarkActivity and "2"
	 * P2pWebActivity. The product therefore reaches the screen by some route other than this
	 * intent.
	 */
	static ResetTallyActivity quickSave(String select) {
		return Robolectric.buildActivity(ResetTallyActivity.class, new Intent().putExtra("select", select)).setup().get();
	}

	@Test
	public void theProductLastOpenedIsSavedWithTheAmountTyped() throws Exception {
		TestNet.logIn("13800000331");
		// Opening product "102"'s details is what supplies the product; the asserts expect its
		// platform, its name, the 11.51% rate and the 30-day term.
		MarkDetailsActivityTest.details("102");
		ResetTallyActivity reset = quickSave("0");
		LocalDate today = LocalDate.now();
		assertEquals("安信宝", text(reset, R.id.reset_tally_activity_ptname_text));
		assertEquals("安信新手标2号", text(reset, R.id.reset_tally_activity_cpname_text));
		assertEquals("11.51%", text(reset, R.id.reset_tally_activity_nhll_text));
		assertEquals("30天", text(reset, R.id.reset_tally_activity_tzqx_text));
		// The value date defaults to today, in the form WriteOneActivityTest.unpadded gives, and
		// the repayment date is today plus the 30-day term.
		assertEquals(WriteOneActivityTest.unpadded(today), text(reset, R.id.reset_tally_activity_qxrq_text));
		assertEquals(today.plusDays(30).toString(), text(reset, R.id.reset_tally_activity_hkrq_text));
		assertEquals("到期还本付息", text(reset, R.id.reset_tally_activity_hkfs_text));
		assertEquals("开", text(reset, R.id.reset_tally_activity_hktx_text));
		// With no amount typed, the save stops at a toast.
		reset.findViewById(R.id.reset_tally_acticvity_save_button).performClick();
		assertEquals("请输入投资金额", ShadowToast.getTextOfLatestToast());
		type(reset, R.id.reset_tally_activity_money_edit, "5000");
		reset.findViewById(R.id.reset_tally_acticvity_save_button).performClick();
		// settle lets the save's reply be handled before the toast and the started activity are
		// read.
		TestNet.settle();
		assertEquals("保存成功~", ShadowToast.getTextOfLatestToast());
		// A successful save starts MainActivity with pager "jz", the value TestNet.main uses to
		// open the tally tab.
		Intent main = shadowOf(reset).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals("jz", main.getStringExtra("pager"));
		JSONObject record = saved("安信宝");
		assertEquals("安信新手标2号", record.getString("mingcheng"));
		assertEquals("5000", record.getString("touzibenjin"));
		// The stored term uses "日" where the screen shows "天". "到期还本付息" is stored as type "1" and
		// the reminder's "开" as alert "1".
		assertEquals("30日", record.getString("touziqixian"));
		assertEquals(today.toString(), record.getString("qixiriqi"));
		assertEquals("1", record.getString("huankuanfangshi"));
		assertEquals("1", record.getString("alert"));
	}

	@Test
	public void theProductOfAPlatformsPageOrOfTheProductListIsTheOneShown() throws Exception {
		TestNet.logIn("13800000332");
		// This is the web screen for product 101 with show "2". Its bottom tally button is what
		// makes "稳盈短期1号" the product for quickSave("2").
		P2pWebActivity site = P2pWebActivityTest.site("稳盈贷", "/site/wyd/product/101", "2").get();
		P2pWebActivityTest.open(site, HttpUtil.IMG_URL + "/site/wyd/product/101");
		site.findViewById(R.id.p2p_web_activity_bottom_layout_jzb_text).performClick();
		TestNet.settle();
		assertEquals("稳盈短期1号", text(quickSave("2"), R.id.reset_tally_activity_cpname_text));
		SelectMarkActivity select = SelectMarkActivityTest.select("聚财网");
		GridView grid = (GridView) select.findViewById(R.id.select_mark_activity_grid);
		// The name is read from the grid's second row before that row is picked, so the test
		// follows whatever product the list serves at position 1 instead of fixing a name.
		String product = text(grid.getAdapter().getView(1, null, grid), R.id.select_mark_activity_adapter_mark_name_text);
		SelectMarkActivityTest.pick(select, 1);
		ResetTallyActivity reset = quickSave("1");
		assertEquals("聚财网", text(reset, R.id.reset_tally_activity_ptname_text));
		assertEquals(product, text(reset, R.id.reset_tally_activity_cpname_text));
	}

	@Test
	public void theEditFormsChangesComeBackAndAreSaved() throws Exception {
		TestNet.logIn("13800000333");
		MarkDetailsActivityTest.details("101");
		ResetTallyActivity reset = quickSave("0");
		// The xg text starts OneKeyTallyActivity for a result; that intent is then built into its
		// own controller.
		reset.findViewById(R.id.reset_tally_acticvity_xg_text).performClick();
		Intent edit = shadowOf(reset).getNextStartedActivityForResult().intent;
		ActivityController<OneKeyTallyActivity> controller = Robolectric.buildActivity(OneKeyTallyActivity.class, edit).setup();
		OneKeyTallyActivity key = controller.get();
		// The edit form comes filled from product 101: rate 8.24 and a term of "1" with the month
		// radio checked.
		assertEquals("稳盈短期1号", text(key, R.id.one_key_tally_activity_cp_name_edit));
		assertEquals("8.24", text(key, R.id.one_key_tally_activity_lilv_edit));
		assertEquals("1", text(key, R.id.one_key_tally_activity_qx_edit));
		assertTrue(((RadioButton) key.findViewById(R.id.one_key_tally_activity_radio_month)).isChecked());
		assertEquals("到期还本付息", text(key, R.id.one_key_tally_acticvity_type_text));
		key.findViewById(R.id.one_key_tally_activity_to_pt_icon).performClick();
		Intent search = shadowOf(key).getNextStartedActivityForResult().intent;
		assertEquals("select", search.getStringExtra("msg"));
		// The platform comes back from the search screen with result code 100 and a "name" extra.
		shadowOf(key).receiveResult(search, 100, new Intent().putExtra("name", "点金在线"));
		type(key, R.id.one_key_tally_activity_qx_edit, "60");
		// Switching to days makes the term 60 days. The value date then moves ten days back, and
		// the repayment date must follow at value date plus 60.
		key.findViewById(R.id.one_key_tally_activity_radio_day).performClick();
		LocalDate from = LocalDate.now().minusDays(10);
		String fromText = WriteOneActivityTest.valueDate(key, R.id.one_key_tally_acticvity_select_date_layout, from);
		assertEquals(fromText, text(key, R.id.one_key_tally_acticvity_date_text));
		repaymentDate(key, R.id.one_key_tally_activity_back_date_text, from.plusDays(60).toString());
		key.findViewById(R.id.one_key_tally_acticvity_select_type_layout).performClick();
		View types = popup();
		// Wheel position 5 shows as "等额本息/月" on the reset screen and is saved as type code "6".
		turn(types, R.id.write_one_activity_type_window_type, 5);
		types.findViewById(R.id.write_one_activity_type_sure_text).performClick();
		// Tapping the reminder image turns the reminder off; it later shows as "关" and is saved as
		// alert "-1".
		key.findViewById(R.id.one_key_tally_activity_remind_image).performClick();
		// a rate of a point alone is out of range
		type(key, R.id.one_key_tally_activity_lilv_edit, ".");
		key.findViewById(R.id.one_key_tally_acticvity_save_button).performClick();
		assertEquals("利率非法，正确范围0~50", ShadowToast.getTextOfLatestToast());
		type(key, R.id.one_key_tally_activity_lilv_edit, "8.24");
		key.findViewById(R.id.one_key_tally_acticvity_save_button).performClick();
		assertEquals("修改成功~", ShadowToast.getTextOfLatestToast());
		// The form finishes with code 200. That code and the form's result intent are passed to
		// the reset screen below, which then shows each edited field.
		assertEquals(200, shadowOf(key).getResultCode());
		controller.destroy();
		shadowOf(reset).receiveResult(edit, 200, shadowOf(key).getResultIntent());
		assertEquals("点金在线", text(reset, R.id.reset_tally_activity_ptname_text));
		assertEquals("60天", text(reset, R.id.reset_tally_activity_tzqx_text));
		// The value date appears in the exact text the edit form showed, while the record stores
		// it as from.toString().
		assertEquals(fromText, text(reset, R.id.reset_tally_activity_qxrq_text));
		assertEquals(from.plusDays(60).toString(), text(reset, R.id.reset_tally_activity_hkrq_text));
		assertEquals("等额本息/月", text(reset, R.id.reset_tally_activity_hkfs_text));
		assertEquals("关", text(reset, R.id.reset_tally_activity_hktx_text));
		type(reset, R.id.reset_tally_activity_money_edit, "2000");
		reset.findViewById(R.id.reset_tally_acticvity_save_button).performClick();
		TestNet.settle();
		JSONObject record = saved("点金在线");
		assertEquals("稳盈短期1号", record.getString("mingcheng"));
		assertEquals("60日", record.getString("touziqixian"));
		assertEquals(from.toString(), record.getString("qixiriqi"));
		// The product name keeps the form's prefill because only the platform was changed.
		assertEquals("6", record.getString("huankuanfangshi"));
		assertEquals("-1", record.getString("alert"));
	}
}
