/*
 * Tests P2pWebActivity, the in-app browser for platform pages, across the modes the show extra
 * selects: "1" for a platform's site, "2" for a product page and "4" for a cash-out page. site
 * builds the screen the way other screens start it, and open plays the WebView callbacks of one
 * page load. The tests check the URL the WebView last loaded and the screens the bottom bar and
 * the more menu start. They also check the new-user helper popup and the visit Backend records
 * once the screen is destroyed. For a logged-in user some URLs get a CPS query with the uid
 * appended.
 */
package com.mibenia.ko.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.mibenia.ko.LoginActivity;
import com.mibenia.ko.R;
import com.mibenia.ko.TestNet;
import com.mibenia.ko.entity.TallyRecordEntity;
import com.mibenia.ko.server.Backend;
import com.mibenia.ko.tally.TallyActivity;
import com.mibenia.ko.util.HttpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class P2pWebActivityTest {

	/**
	 * Returns the controller rather than the activity so tests can pause, resume or destroy it.
	 */
	public static ActivityController<P2pWebActivity> site(String title, String path, String show) throws Exception {
		TestNet.start();
		ActivityController<P2pWebActivity> site = Robolectric.buildActivity(P2pWebActivity.class, new Intent()
				.putExtra("title", title).putExtra("url", HttpUtil.IMG_URL + path).putExtra("show", show)).setup();
		TestNet.settle();
		return site;
	}

	private static WebView web(P2pWebActivity site) {
		return (WebView) site.findViewById(R.id.p2p_web_activity_webview);
	}

	// the WebView reports the page started and finished
	public static void open(P2pWebActivity site, String url) {
		WebViewClient client = shadowOf(web(site)).getWebViewClient();
		client.onPageStarted(web(site), url, null);
		// The three callbacks are fired by hand because Robolectric's WebView loads nothing; the
		// page the activity reacts to is the url passed here.
		shadowOf(web(site)).getWebChromeClient().onProgressChanged(web(site), 100);
		client.onPageFinished(web(site), url);
	}

	/**
	 * Reads the logged-in user's id, so it is only valid after TestNet.logIn.
	 */
	private static String uid() {
		return TestNet.user().getId();
	}

	private static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	@Test
	public void aProductPageLoadsWithTheCpsQueryRecordsItsProductAndPostsTheVisitOnLeaving() throws Exception {
		TestNet.logIn("13800000081");
		// as MarkDetailsActivity opens a product of 稳盈贷, which pays for visits
		ActivityController<P2pWebActivity> controller = site("稳盈贷", "/site/wyd/product/101", "2");
		P2pWebActivity site = controller.get();
		// Logged in, the product page is loaded with source=ko and the user's uid appended.
		String page = HttpUtil.IMG_URL + "/site/wyd/product/101?source=ko&uid=" + uid();
		assertEquals(page, shadowOf(web(site)).getLastLoadedUrl());
		open(site, page);
		// On a product page the tally button starts TallyActivity with that page's product, 稳盈短期1号
		// for product 101.
		site.findViewById(R.id.p2p_web_activity_bottom_layout_jzb_text).performClick();
		TestNet.settle();
		Intent tally = shadowOf(site).getNextStartedActivity();
		assertEquals(TallyActivity.class.getName(), tally.getComponent().getClassName());
		assertEquals("稳盈短期1号", ((TallyRecordEntity) tally.getSerializableExtra("info")).getChanpin());
		// a page that is no product: the platform's products to choose from, though another platform's page was opened last
		RecordDetailsActivity.PT_NAME = "安信宝";
		open(site, HttpUtil.IMG_URL + "/site/wyd/about");
		site.findViewById(R.id.p2p_web_activity_bottom_layout_jzb_text).performClick();
		TestNet.settle();
		assertEquals("稳盈贷", TestNet.text(TestNet.next(site, SelectMarkActivity.class), R.id.select_mark_activity_title));
		// Destroying the screen sends the visit. Backend's history for the user then holds the
		// product page with its CPS query and state "1".
		controller.pause().stop().destroy();
		TestNet.settle();
		JSONObject visit = Backend.webHistoryOf("13800000081").get(0).getJSONArray("data").getJSONObject(0);
		assertEquals(page, visit.getString("url"));
		assertEquals("1", visit.getString("state"));
	}

	@Test
	public void theHelperShowsOnAProductPageUntilTheUserSaysNotAgain() throws Exception {
		P2pWebActivity site = site("安信宝", "/site/axb/product/102", "2").get();
		// anonymous: the page without a CPS query
		assertEquals(HttpUtil.IMG_URL + "/site/axb/product/102", shadowOf(web(site)).getLastLoadedUrl());
		open(site, HttpUtil.IMG_URL + "/site/axb/product/102");
		PopupWindow helper = popup();
		((CheckBox) helper.getContentView().findViewById(R.id.p2p_xzs_dialog_no_remind_radio_button)).setChecked(true);
		helper.getContentView().findViewById(R.id.p2p_xzs_dialog_button).performClick();
		assertFalse(helper.isShowing());
		P2pWebActivity again = site("安信宝", "/site/axb/product/102", "2").get();
		open(again, HttpUtil.IMG_URL + "/site/axb/product/102");
		assertEquals(helper, popup());
	}

	@Test
	public void theCashOutPageClosesWithItsResultOnBackAlone() throws Exception {
		// as SignDetailsActivity opens a platform's cash-out page
		P2pWebActivity site = site("安信宝", "/site/axb", "4").get();
		// A key other than back leaves the cash-out page open; back finishes it with result code
		// 500.
		site.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertFalse(site.isFinishing());
		site.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(site.isFinishing());
		assertEquals(500, shadowOf(site).getResultCode());
	}

	@Test
	public void theOfficialSiteRefreshesGoesBackToItsStartPageAndRecordsThroughTheProductList() throws Exception {
		// as RecordDetailsActivity opens the platform's site
		P2pWebActivity site = site("点金在线", "/site/djzx", "1").get();
		String start = HttpUtil.IMG_URL + "/site/djzx", news = HttpUtil.IMG_URL + "/site/djzx/news";
		open(site, start);
		// On the start page the home button only toasts; on any other page it reloads the start
		// URL.
		site.findViewById(R.id.p2p_web_activity_bottom_layout_fxb_text).performClick();
		assertEquals("您已在官网首页", ShadowToast.getTextOfLatestToast());
		open(site, news);
		// Once a page past the start is open, the back text reads 返回.
		assertEquals("返回", ((TextView) site.findViewById(R.id.p2p_web_activity_back_text)).getText().toString());
		// Refresh reloads the page now open, the news page.
		site.findViewById(R.id.p2p_web_activity_refresh_text).performClick();
		assertEquals(news, shadowOf(web(site)).getLastLoadedUrl());
		site.findViewById(R.id.p2p_web_activity_bottom_layout_fxb_text).performClick();
		assertEquals(start, shadowOf(web(site)).getLastLoadedUrl());
		TestNet.logIn("13800000082");
		// On the official site, which is no product page, the tally button starts
		// SelectMarkActivity with an empty name extra.
		site.findViewById(R.id.p2p_web_activity_bottom_layout_jzb_text).performClick();
		Intent products = shadowOf(site).getNextStartedActivity();
		assertEquals(SelectMarkActivity.class.getName(), products.getComponent().getClassName());
		assertEquals("", products.getStringExtra("name"));
	}

	@Test
	public void backFromTheLoginTheMenuSubscribes() throws Exception {
		ActivityController<P2pWebActivity> controller = site("安信宝", "/site/axb", "1");
		P2pWebActivity site = controller.get();
		site.findViewById(R.id.p2p_web_activity_bottom_layout_more_image).performClick();
		((GridView) popup().getContentView().findViewById(R.id.p2p_web_bottom_dialog_grid)).performItemClick(null, 4, 4);
		assertEquals(LoginActivity.class.getName(), shadowOf(site).getNextStartedActivity().getComponent().getClassName());
		TestNet.logIn("13800000602");
		// The pause and resume play the return from the login, after which the same item
		// subscribes and its label becomes 已订阅.
		controller.pause().resume();
		TestNet.settle();
		site.findViewById(R.id.p2p_web_activity_bottom_layout_more_image).performClick();
		GridView menu = (GridView) popup().getContentView().findViewById(R.id.p2p_web_bottom_dialog_grid);
		menu.performItemClick(null, 4, 4);
		TestNet.settle();
		assertEquals("已订阅", ((TextView) menu.getAdapter().getView(4, null, menu)
				.findViewById(R.id.p2p_web_activity_grid_text)).getText().toString());
	}

	@Test
	public void theMoreMenuCallsThePlatformOpensItsPagesAndSubscribes() throws Exception {
		TestNet.logIn("13800000083");
		P2pWebActivity site = site("聚财网", "/site/jcw/product/103", "2").get();
		// 聚财网's CPS query also carries channel=app, unlike the one the 稳盈贷 test expects.
		String cps = "?source=ko&channel=app&uid=" + uid();
		// The recharge button loads the platform's recharge page with the query.
		site.findViewById(R.id.p2p_web_activity_bottom_layout_qcz_text).performClick();
		TestNet.settle();
		assertEquals(HttpUtil.IMG_URL + "/site/jcw/websiterecharge" + cps, shadowOf(web(site)).getLastLoadedUrl());
		site.findViewById(R.id.p2p_web_activity_bottom_layout_more_image).performClick();
		GridView menu = (GridView) popup().getContentView().findViewById(R.id.p2p_web_bottom_dialog_grid);
		// Menu positions: 0 dials the platform's phone, 1 loads the user centre with the query, 2
		// and 3 load the help and loan pages without it, and 4 subscribes.
		menu.performItemClick(null, 0, 0);
		Intent call = shadowOf(site).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:4000-303-303", call.getDataString());
		menu.performItemClick(null, 1, 1);
		TestNet.settle();
		assertEquals(HttpUtil.IMG_URL + "/site/jcw/usercenter" + cps, shadowOf(web(site)).getLastLoadedUrl());
		menu.performItemClick(null, 2, 2);
		assertEquals(HttpUtil.IMG_URL + "/site/jcw/helpurl", shadowOf(web(site)).getLastLoadedUrl());
		menu.performItemClick(null, 3, 3);
		assertEquals(HttpUtil.IMG_URL + "/site/jcw/loanurl", shadowOf(web(site)).getLastLoadedUrl());
		menu.performItemClick(null, 4, 4);
		TestNet.settle();
		assertEquals("已订阅", ((TextView) menu.getAdapter().getView(4, null, menu)
				.findViewById(R.id.p2p_web_activity_grid_text)).getText().toString());
		// the stand-in keeps it: the platform's site opened again knows it
		P2pWebActivity again = site("聚财网", "/site/jcw", "1").get();
		// A fresh screen on the platform's site reads the subscription back, so position 4 already
		// says 已订阅 before any click.
		again.findViewById(R.id.p2p_web_activity_bottom_layout_more_image).performClick();
		menu = (GridView) popup().getContentView().findViewById(R.id.p2p_web_bottom_dialog_grid);
		assertEquals("已订阅", ((TextView) menu.getAdapter().getView(4, null, menu)
				.findViewById(R.id.p2p_web_activity_grid_text)).getText().toString());
	}
}
