/*
 * Tests the product details screen: the product's figures, the yield that counts up to its value,
 * and the safety badges with the popup each opens. It also covers the one-key tally, which needs a
 * login, and the login hint for platforms that pay for visits. The last test covers the agreement
 * popup shown before the platform's site, whose visit is saved to the local database. details
 * builds the screen the way RecordDetailsActivity opens it and waits for its progress thread to
 * stop. Popups are read as the application's latest PopupWindow.
 */
package com.mibenia.ko.find;

import static com.mibenia.ko.TestNet.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;

import com.mibenia.ko.LoginActivity;
import com.mibenia.ko.R;
import com.mibenia.ko.TestNet;
import com.mibenia.ko.db.DataBaseUtil;
import com.mibenia.ko.entity.TallyRecordEntity;
import com.mibenia.ko.tally.TallyActivity;
import com.mibenia.ko.util.HttpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MarkDetailsActivityTest {

	// as RecordDetailsActivity opens a product, with its platform's agreement
	public static MarkDetailsActivity details(String pid) throws Exception {
		TestNet.start();
		MarkDetailsActivity details = Robolectric.buildActivity(MarkDetailsActivity.class,
				new Intent().putExtra("pid", pid).putExtra("tkurl", HttpUtil.IMG_URL + "/agreement")).setup().get();
		TestNet.settle();
		// the progress bar's thread posts until the main looper has shown the progress: it ends here, not in a later test
		Field running = MarkDetailsActivity.class.getDeclaredField("isRun");
		running.setAccessible(true);
		for (int i = 0; i < 500 && running.getBoolean(details); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return details;
	}

	private static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static String next(MarkDetailsActivity details) {
		return shadowOf(details).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void aFailedDetailTakesNoProductToTheTally() throws Exception {
		TestNet.start();
		TestNet.logIn("13800000095");
		// whileDown builds the screen with the network failing, so no product arrives. The one-key
		// tally then only toasts and starts nothing, even for a logged-in user.
		MarkDetailsActivity details = TestNet.whileDown(() -> details("101"));
		details.findViewById(R.id.mark_details_activity_yjjz_text).performClick();
		assertEquals("数据异常,请重试", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(details).getNextStartedActivity());
	}

		@Test
	public void theDetailsShowTheProductAndExplainItsSafetyBadges() throws Exception {
		MarkDetailsActivity details = details("101");
		assertEquals("稳盈贷", text(details.getWindow().getDecorView(), R.id.mark_details_activity_ptname_text));
		assertEquals("稳盈短期1号", text(details.getWindow().getDecorView(), R.id.mark_details_activity_mark_text));
		assertEquals("期限1个月", text(details.getWindow().getDecorView(), R.id.mark_details_activity_qx_text));
		assertEquals("19人", text(details.getWindow().getDecorView(), R.id.mark_details_activity_ytrs_text));
		assertEquals("15%", text(details.getWindow().getDecorView(), R.id.mark_details_activity_mjjd_text));
		assertEquals("300000元", text(details.getWindow().getDecorView(), R.id.mark_details_activity_rzze_text));
		assertEquals("254700元", text(details.getWindow().getDecorView(), R.id.mark_details_activity_ktye_text));
		assertEquals("按月付息,到期还本", text(details.getWindow().getDecorView(), R.id.mark_details_activity_hkfs_text));
		assertEquals("100元", text(details.getWindow().getDecorView(), R.id.mark_details_activity_qtje_text));
		// the yield rises to its figure
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("8.24", text(details.getWindow().getDecorView(), R.id.mark_details_activity_sy_text));
		// 稳盈贷's safety: 1, 2 and 4
		int[] badges = { R.id.mark_details_activity_saft1_image, R.id.mark_details_activity_saft2_image,
				R.id.mark_details_activity_saft3_image, R.id.mark_details_activity_saft4_image,
				R.id.mark_details_activity_saft5_image, R.id.mark_details_activity_saft6_image };
		// The expected visibilities line up with the badges by index: 稳盈贷 shows badges 1, 2 and 4
		// and hides 3, 5 and 6.
		int[] shown = { View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE, View.GONE, View.GONE };
		for (int i = 0; i < badges.length; i++) {
			assertEquals(shown[i], details.findViewById(badges[i]).getVisibility());
		}
		// Clicking a shown badge opens a popup whose type text names that guarantee.
		details.findViewById(R.id.mark_details_activity_saft2_image).performClick();
		assertEquals("三方公司担保", text(popup().getContentView(), R.id.mark_window_saft_type_text));
		// a platform's safety in its own words: the sixth badge says them
		MarkDetailsActivity own = details("104");
		own.findViewById(R.id.mark_details_activity_saft6_image).performClick();
		assertEquals("风险准备金托管", text(popup().getContentView(), R.id.mark_window_saft_type_text));
	}

	@Test
	public void oneKeyTallyOpensTheTallyWithTheProductOnceLoggedIn() throws Exception {
		MarkDetailsActivity details = details("109");
		// Logged out, the one-key tally only starts LoginActivity; after logIn the same click on
		// the same screen starts TallyActivity.
		details.findViewById(R.id.mark_details_activity_yjjz_text).performClick();
		assertEquals(LoginActivity.class.getName(), next(details));
		TestNet.logIn("13800000071");
		details.findViewById(R.id.mark_details_activity_yjjz_text).performClick();
		Intent tally = shadowOf(details).getNextStartedActivity();
		assertEquals(TallyActivity.class.getName(), tally.getComponent().getClassName());
		// The tally intent carries msg "data" and the product as a TallyRecordEntity. The term
		// keeps its unit ("15天") while huankuanfangshi holds just "15".
		assertEquals("data", tally.getStringExtra("msg"));
		TallyRecordEntity product = (TallyRecordEntity) tally.getSerializableExtra("info");
		assertEquals("稳盈短期9号", product.getChanpin());
		assertEquals("11.27", product.getLilv());
		assertEquals("15天", product.getQixian());
		assertEquals("15", product.getHuankuanfangshi());
	}

	@Test
	public void aPlatformThatPaysForVisitsAsksAnonymousUsersToLogInFirst() throws Exception {
		MarkDetailsActivity details = details("101");
		// Product 101's platform pays for visits, so with no login the go-web image opens a dialog
		// whose login button starts LoginActivity rather than the site.
		details.findViewById(R.id.mark_details_activity_go_web_image).performClick();
		TestNet.settle();
		Dialog hint = ShadowDialog.getLatestDialog();
		assertTrue(hint.isShowing());
		hint.findViewById(R.id.hint_login_buttton_icon).performClick();
		assertEquals(LoginActivity.class.getName(), next(details));
	}

	@Test
	public void goingToThePlatformShowsItsAgreementOnceAndKeepsTheVisit() throws Exception {
		MarkDetailsActivity details = details("102");
		// The first visit shows the agreement popup; its terms link starts WebActivity with the
		// tkurl given to details and the platform name as the title.
		details.findViewById(R.id.mark_details_activity_look_more_layout).performClick();
		TestNet.settle();
		View agreement = popup().getContentView();
		assertEquals("安信宝", text(agreement, R.id.mark_details_activity_dialog_pt_name));
		agreement.findViewById(R.id.mark_details_activity_tk_text).performClick();
		Intent terms = shadowOf(details).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), terms.getComponent().getClassName());
		assertEquals(HttpUtil.IMG_URL + "/agreement", terms.getStringExtra("url"));
		assertEquals("安信宝", terms.getStringExtra("title"));
		// Agreeing starts P2pWebActivity with show "2" and the product's page under the platform's
		// site, and saves the platform and product through DataBaseUtil.
		agreement.findViewById(R.id.mark_details_activity_sure_button).performClick();
		Intent site = shadowOf(details).getNextStartedActivity();
		assertEquals(P2pWebActivity.class.getName(), site.getComponent().getClassName());
		assertEquals(HttpUtil.IMG_URL + "/site/axb/product/102", site.getStringExtra("url"));
		assertEquals("安信宝", site.getStringExtra("title"));
		assertEquals("2", site.getStringExtra("show"));
		// the visit is in the browsing history the Mine tab reads
		assertTrue(new DataBaseUtil(details).findPt("安信宝"));
		assertEquals("安信新手标2号", new DataBaseUtil(details).findAllMark("安信宝").get(0).getName());
		// agreed once: the next time goes straight to the site
		details.findViewById(R.id.mark_details_activity_go_web_image).performClick();
		TestNet.settle();
		assertEquals(P2pWebActivity.class.getName(), next(details));
		assertEquals(agreement, popup().getContentView());
	}
}
