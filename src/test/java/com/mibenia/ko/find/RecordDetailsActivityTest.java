/*
 * Drives RecordDetailsActivity, a platform's page, under Robolectric against TestNet: its product
 * list sorted, filtered and paged, the site and share buttons, the comment popup with paging and
 * posting, subscribing, likes and the dossier menu. Each test opens the page through opened or
 * page, which start TestNet and settle it after setup so the first answers are in, and later taps
 * are likewise followed by TestNet.settle before anything is asserted. menu, and dossier built on
 * it, are shared with the dossier screens' tests, which open a screen from the intent the menu
 * grid starts at a given position. Login comes from TestNet.logIn, and pages opened after it see
 * that user.
 */
package com.mibenia.ko.find;

import static com.mibenia.ko.TestNet.popup;
import static com.mibenia.ko.TestNet.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.mibenia.ko.LoginActivity;
import com.mibenia.ko.R;
import com.mibenia.ko.TestNet;
import com.mibenia.ko.util.DesUtil;
import com.mibenia.ko.util.HttpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RecordDetailsActivityTest {

	/** The platform's page as FindFragment opens it, once its answers came */
	static ActivityController<RecordDetailsActivity> opened(String ptname) throws Exception {
		// TestNet is started before setup, since the page already sends its first requests while
		// it is created and resumed.
		TestNet.start();
		// The empty type matches what SearchActivity puts in the intent when a platform is tapped,
		// as SearchActivityTest checks.
		ActivityController<RecordDetailsActivity> page = Robolectric.buildActivity(RecordDetailsActivity.class,
				new Intent().putExtra("ptname", ptname).putExtra("type", "")).setup();
		// Only after settling are the title, products and like count filled for the asserts.
		TestNet.settle();
		return page;
	}

	/**
	 * Returns the activity alone; backFromTheLoginThePageSubscribesAndLikes uses opened instead,
	 * because it needs the controller to pause and resume.
	 */
	static RecordDetailsActivity page(String ptname) throws Exception {
		return opened(ptname).get();
	}

	/** The intent the menu grid's entry starts */
	static Intent menu(RecordDetailsActivity page, int position) {
		GridView grid = (GridView) page.findViewById(R.id.record_details_activity_menu_grid);
		// No row view is passed and the position doubles as the id; the started intent is read
		// back from the page's shadow, so no screen is launched.
		grid.performItemClick(null, position, position);
		return shadowOf(page).getNextStartedActivity();
	}

	/** The dossier screen that the menu grid's entry opens on the platform's page, once its answer came */
	static <T extends Activity> T dossier(Class<T> screen, String ptname, int position) throws Exception {
		// The menu's intent is handed unchanged to the dossier screen's builder, so the screen
		// gets the extras the page put in it, e.g. position 5 gives ResearchActivity.
		T dossier = Robolectric.buildActivity(screen, menu(page(ptname), position)).setup().get();
		TestNet.settle();
		return dossier;
	}


	// the comment popup, once its first page came
	private static View comments(RecordDetailsActivity page) throws Exception {
		// The tap opens the popup and asks for the first page; settling before popup() lets the
		// list fill first.
		page.findViewById(R.id.record_details_activity_comment_text).performClick();
		TestNet.settle();
		return popup();
	}

	// the product list's rows: name and term
	private static String rows(RecordDetailsActivity page) {
		ListView list = (ListView) page.findViewById(R.id.record_details_activity_mark_list);
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is built fresh from the adapter with no convert view, apart from what the
			// ListView laid out.
			View row = list.getAdapter().getView(i, null, list);
			// Stripping the name label makes each row read name, space, term and a semicolon, e.g.
			// 稳盈散标31号 3个月;.
			rows.append(text(row, R.id.mark_list_mark_text).replace("产品名称：", "")).append(' ').append(text(row, R.id.mark_list_qx_text)).append(';');
		}
		return rows.toString();
	}

	@Test
	public void theProductsSortByTermFilterByTypeAndPage() throws Exception {
		RecordDetailsActivity page = page("稳盈贷");
		assertEquals("稳盈贷", text(page, R.id.record_details_activity_title));
		// the longest terms first, 5 a page
		assertEquals("稳盈短期5号 6个月;稳盈短期17号 6个月;稳盈散标34号 6个月;稳盈散标31号 3个月;稳盈短期1号 1个月;", rows(page));
		ListView list = (ListView) page.findViewById(R.id.record_details_activity_mark_list);
		// Selecting the fifth and last row puts the list at its end, so the upward drag of -600
		// loads the next page: 5 rows become 10.
		list.setSelection(4);
		TestNet.drag(page.findViewById(R.id.record_details_activity_refresh_view), -600);
		assertEquals(10, list.getAdapter().getCount());
		// Back at the top, a downward drag of 600 refreshes, and the list drops to the first page
		// again: 10 become 5.
		list.setSelection(0);
		TestNet.drag(page.findViewById(R.id.record_details_activity_refresh_view), 600);
		assertEquals(5, list.getAdapter().getCount());
		// the shortest first
		page.findViewById(R.id.record_details_activity_qxpx_text).performClick();
		// The term-sort tap flips the order to shortest first and reloads from page one.
		TestNet.settle();
		assertEquals("稳盈活期30号 1天;稳盈活期33号 1天;稳盈短期9号 15天;稳盈短期21号 15天;稳盈新手标32号 15天;", rows(page));
		// 散标 only
		page.findViewById(R.id.record_details_activity_mark_select_text).performClick();
		// Picking 散标 in the type popup filters the list and relabels the select text.
		popup().findViewById(R.id.record_details_activity_select_sb_text).performClick();
		// Idles the main looper a second, so work the choice posts with a delay runs before
		// TestNet settles.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		TestNet.settle();
		assertEquals("散标", text(page, R.id.record_details_activity_mark_select_text));
		assertEquals("稳盈散标31号 3个月;稳盈散标34号 6个月;", rows(page));
		// Only two products match, fewer than a page of five, so the load-more footer is hidden.
		assertEquals(View.GONE, page.findViewById(R.id.record_details_activity_load_more_view).getVisibility());
		// a product opens its details with the platform's agreement
		list.performItemClick(null, 1, 1);
		// Position 1 of the filtered list is 稳盈散标34号; its intent carries pid 134 and the
		// platform's agreement address under HttpUtil.IMG_URL.
		Intent details = shadowOf(page).getNextStartedActivity();
		assertEquals(MarkDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("134", details.getStringExtra("pid"));
		assertEquals(HttpUtil.IMG_URL + "/site/wyd/agreement", details.getStringExtra("tkurl"));
	}

	@Test
	public void theSortAfterLoadingMoreShowsTheFirstPageOfTheNewOrder() throws Exception {
		RecordDetailsActivity page = page("稳盈贷");
		((ListView) page.findViewById(R.id.record_details_activity_mark_list)).setSelection(4);
		// A second page is loaded first, so the sort has to replace the 10 rows rather than
		// re-sort them; the five asserted are the new order's first page.
		TestNet.drag(page.findViewById(R.id.record_details_activity_refresh_view), -600);
		page.findViewById(R.id.record_details_activity_qxpx_text).performClick();
		TestNet.settle();
		assertEquals("稳盈活期30号 1天;稳盈活期33号 1天;稳盈短期9号 15天;稳盈短期21号 15天;稳盈新手标32号 15天;", rows(page));
	}

	@Test
	public void theSiteButtonOpensThePlatformsSiteAndTheLikesShow() throws Exception {
		// 惠民贷: a platform without products
		RecordDetailsActivity page = page("惠民贷");
		// Logged out, the like text still shows the count, here 0.
		assertEquals("点赞(0)", text(page, R.id.record_details_more_zan_text));
		page.findViewById(R.id.record_details_activity_toweb_text).performClick();
		Intent site = shadowOf(page).getNextStartedActivity();
		assertEquals(P2pWebActivity.class.getName(), site.getComponent().getClassName());
		// The site intent carries the platform's site under HttpUtil.IMG_URL, the platform name as
		// title and show set to "1".
		assertEquals(HttpUtil.IMG_URL + "/site/hmd", site.getStringExtra("url"));
		assertEquals("惠民贷", site.getStringExtra("title"));
		assertEquals("1", site.getStringExtra("show"));
	}

	@Test
	public void eachSharePlatformHandsThePlatformsLinkToTheShareSheet() throws Exception {
		RecordDetailsActivity page = page("稳盈贷");
		page.findViewById(R.id.record_details_activity_share_text).performClick();
		GridView grid = (GridView) popup().findViewById(R.id.share_dialog_grid);
		String[] names = { "Wechat", "WechatMoments", "QQ", "QZone", "SinaWeibo" };
		for (int i = 0; i < names.length; i++) {
			// Each of the five cells is tapped in turn; every tap starts a chooser, read back from
			// the shadow, whose title names the share platform and whose wrapped send intent holds
			// the subject and the platform's link.
			grid.getAdapter().getView(i, null, grid).performClick();
			Intent chooser = shadowOf(page).getNextStartedActivity();
			assertEquals(names[i], chooser.getStringExtra(Intent.EXTRA_TITLE));
			Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals("稳盈贷官网链接", send.getStringExtra(Intent.EXTRA_SUBJECT));
			assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://www.platform.example/mobile/detail/稳盈贷"));
		}
	}

	@Test
	public void theCommentsPageByFive() throws Exception {
		View comments = comments(page("稳盈贷"));
		ListView list = (ListView) comments.findViewById(R.id.comment_layout_list);
		// The first page holds five comments, newest first.
		assertEquals(5, list.getAdapter().getCount());
		View newest = list.getAdapter().getView(0, null, list);
		assertEquals("真相君", text(newest, R.id.comment_activity_comment_list_tel));
		assertEquals("2026-12-06", text(newest, R.id.comment_activity_comment_list_time));
		assertEquals("希望多出些活期产品。", text(newest, R.id.comment_activity_comment_list_content));
		// no nickname: the phone, masked
		assertEquals("138****0002", text(list.getAdapter().getView(1, null, list), R.id.comment_activity_comment_list_tel));
		// From the fifth row an upward drag loads the next page, which adds only one comment: 6
		// rows.
		list.setSelection(4);
		TestNet.drag(comments.findViewById(R.id.comment_layout_refresh_view), -600);
		assertEquals(6, list.getAdapter().getCount());
		// fewer than 5 came: the last page
		list.setSelection(5);
		// A further load more brings nothing; the page toasts that there is no more data and keeps
		// its 6 rows.
		TestNet.drag(comments.findViewById(R.id.comment_layout_refresh_view), -600);
		assertEquals("没有更多的数据了！", ShadowToast.getTextOfLatestToast());
		assertEquals(6, list.getAdapter().getCount());
	}

	@Test
	public void aFailedFirstPageOfCommentsSaysSoAndARefreshBringsIt() throws Exception {
		RecordDetailsActivity page = page("稳盈贷");
		// whileDown opens the popup with TestNet down, so the first page fails with the
		// server-error toast and the list stays empty.
		View comments = TestNet.whileDown(() -> comments(page));
		assertEquals("服务器异常,请稍后重试", ShadowToast.getTextOfLatestToast());
		ListView list = (ListView) comments.findViewById(R.id.comment_layout_list);
		assertEquals(0, list.getAdapter().getCount());
		// Back up, a downward drag refreshes and fills the first page of five.
		TestNet.drag(comments.findViewById(R.id.comment_layout_refresh_view), 600);
		assertEquals(5, list.getAdapter().getCount());
	}

	@Test
	public void aCommentPostedAfterLoadingMoreShowsAtTheTopOfTheFirstPage() throws Exception {
		TestNet.start();
		TestNet.logIn("13800000094");
		for (int i = 1; i <= 5; i++) {
			// Five comments are posted straight to the server before the page opens, so 点金在线 has
			// more than a page and load more has rows to add.
			TestNet.get("addp2pPinLun", "id", TestNet.user().getId(), "p2pname", "点金在线", "con", "第" + i + "条");
		}
		View comments = comments(page("点金在线"));
		ListView list = (ListView) comments.findViewById(R.id.comment_layout_list);
		list.setSelection(4);
		TestNet.drag(comments.findViewById(R.id.comment_layout_refresh_view), -600);
		// The content text opens the input popup, which popup() then returns instead of the
		// comment popup.
		comments.findViewById(R.id.comment_layout_content_text).performClick();
		View input = popup();
		((EditText) input.findViewById(R.id.send_comment_layout_edit)).setText("点金在线回款准时");
		input.findViewById(R.id.send_comment_layout_send_button).performClick();
		TestNet.settle();
		// After posting, the list holds five rows, not the loaded pages plus one: the post reloads
		// the first page with the new comment on top.
		assertEquals(5, list.getAdapter().getCount());
		assertEquals("点金在线回款准时", text(list.getAdapter().getView(0, null, list), R.id.comment_activity_comment_list_content));
	}

	@Test
	public void aCommentIsPostedOnceLoggedInAndNotEmpty() throws Exception {
		RecordDetailsActivity page = page("安信宝");
		// Logged out, the tap opens LoginActivity instead of the input.
		comments(page).findViewById(R.id.comment_layout_content_text).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

		TestNet.logIn("13800000091");
		// After logIn the page and its popup are opened anew.
		View comments = comments(page("安信宝"));
		comments.findViewById(R.id.comment_layout_content_text).performClick();
		View input = popup();
		// Sending with the edit empty toasts and posts nothing.
		input.findViewById(R.id.send_comment_layout_send_button).performClick();
		assertEquals("评论内容不能为空！", ShadowToast.getTextOfLatestToast());
		((EditText) input.findViewById(R.id.send_comment_layout_edit)).setText(" 安信宝提现很快 ");
		// The padded text shows trimmed; with 2 rows, the platform's one earlier comment sits
		// below the new one, which is signed with the user's masked phone.
		input.findViewById(R.id.send_comment_layout_send_button).performClick();
		TestNet.settle();
		assertEquals("发表成功~", ShadowToast.getTextOfLatestToast());
		ListView list = (ListView) comments.findViewById(R.id.comment_layout_list);
		assertEquals(2, list.getAdapter().getCount());
		View mine = list.getAdapter().getView(0, null, list);
		assertEquals("安信宝提现很快", text(mine, R.id.comment_activity_comment_list_content));
		assertEquals("138****0091", text(mine, R.id.comment_activity_comment_list_tel));
	}

	@Test
	public void subscribingNeedsALoginAndLasts() throws Exception {
		RecordDetailsActivity page = page("聚财网");
		// Logged out, tapping the icon goes to LoginActivity.
		page.findViewById(R.id.record_details_collect_icon).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

		TestNet.logIn("13800000092");
		page = page("聚财网");
		ImageView collect = (ImageView) page.findViewById(R.id.record_details_collect_icon);
		// The icon is identified by the drawable's resource id: not subscribed first, subscribed
		// once the answer came.
		assertEquals(R.drawable.record_details_collection_icon, shadowOf(collect.getDrawable()).getCreatedFromResId());
		collect.performClick();
		TestNet.settle();
		assertEquals("订阅成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.record_details_have_collection_icon, shadowOf(collect.getDrawable()).getCreatedFromResId());
		// the ranking's subscription, the page's next time
		assertTrue(TestNet.get("shifoudingyue", "Tel", DesUtil.EncryptAsDoNet("13800000092", DesUtil.DesKey), "p2pname", "聚财网").contains("\"1\""));
		// The server confirms through shifoudingyue, asked with the phone encrypted by DesUtil,
		// and a newly opened page shows the subscribed icon.
		collect = (ImageView) page("聚财网").findViewById(R.id.record_details_collect_icon);
		assertEquals(R.drawable.record_details_have_collection_icon, shadowOf(collect.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void backFromTheLoginThePageSubscribesAndLikes() throws Exception {
		// The controller is kept so the same page can be paused and resumed, as when coming back
		// from LoginActivity.
		ActivityController<RecordDetailsActivity> controller = opened("安信宝");
		RecordDetailsActivity page = controller.get();
		page.findViewById(R.id.record_details_collect_icon).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		TestNet.logIn("13800000601");
		// Same instance, no reopening: the subscription and like that follow work, so the login is
		// taken up on resume.
		controller.pause().resume();
		TestNet.settle();
		page.findViewById(R.id.record_details_collect_icon).performClick();
		TestNet.settle();
		assertEquals("订阅成功！", ShadowToast.getTextOfLatestToast());
		// The like layout is tapped without opening the more panel; the count shows 1 afterwards.
		page.findViewById(R.id.record_details_more_zan_layout).performClick();
		TestNet.settle();
		assertEquals("点赞(1)", text(page, R.id.record_details_more_zan_text));
	}

	@Test
	public void aLikeCountsOncePerUserAndIsTakenBack() throws Exception {
		RecordDetailsActivity page = page("点金在线");
		// The more image shows the more panel, which holds the like and correction entries.
		page.findViewById(R.id.record_details_activity_more_image).performClick();
		assertEquals(View.VISIBLE, page.findViewById(R.id.record_details_activity_more_layout).getVisibility());
		page.findViewById(R.id.record_details_more_zan_layout).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

		TestNet.logIn("13800000093");
		// Reopened after logIn, the count is 0 and a tap makes it 1.
		page = page("点金在线");
		assertEquals("点赞(0)", text(page, R.id.record_details_more_zan_text));
		page.findViewById(R.id.record_details_more_zan_layout).performClick();
		TestNet.settle();
		assertEquals("点赞(1)", text(page, R.id.record_details_more_zan_text));
		// the same user, back on the page: the tap takes the like back
		page = page("点金在线");
		// A fresh page for the same user shows 1, and the tap brings it back to 0, so each user's
		// like toggles.
		assertEquals("点赞(1)", text(page, R.id.record_details_more_zan_text));
		page.findViewById(R.id.record_details_more_zan_layout).performClick();
		TestNet.settle();
		assertEquals("点赞(0)", text(page, R.id.record_details_more_zan_text));
	}

	@Test
	public void theMenuOpensTheEightDossierScreens() throws Exception {
		RecordDetailsActivity page = page("稳盈贷");
		Class<?>[] screens = { BasicInfoActivity.class, GSRecordActivity.class, BargainDataActivity.class, FkStepActivity.class,
				FirmDataActivity.class, ResearchActivity.class, RelatedNewsActivity.class, UpdatesActivity.class };
		for (int i = 0; i < screens.length; i++) {
			// Position i of the grid starts screens[i]; the dossier tests rely on this order,
			// opening Research at 5, RelatedNews at 6 and Updates at 7.
			assertEquals(screens[i].getName(), menu(page, i).getComponent().getClassName());
		}
		// 纠错 in the more panel
		page.findViewById(R.id.record_details_activity_more_image).performClick();
		// The correction entry in the more panel starts ErrorSuggestActivity.
		page.findViewById(R.id.record_details_more_jc_layout).performClick();
		assertEquals(ErrorSuggestActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
	}
}
