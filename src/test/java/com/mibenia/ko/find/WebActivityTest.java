/*
 * Drives WebActivity the way an agreement link opens it. The title extra fills the header and the
 * url extra is the first page loaded. The test then calls the WebViewClient callbacks by hand to
 * play page loads. It checks three things: the back label is empty on the first page and reads 返回
 * once a followed link finishes, a back click with history steps the WebView back and leaves the
 * activity open, and the close label finishes it.
 */
package com.mibenia.ko.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.mibenia.ko.R;
import com.mibenia.ko.TestNet;
import com.mibenia.ko.util.HttpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

	@Test
	public void aPageShowsItsTitleGoesBackThroughItsLinksAndCloses() throws Exception {
		TestNet.start();
		String terms = HttpUtil.IMG_URL + "/agreement", link = HttpUtil.IMG_URL + "/agreement/part2";
		// as MarkDetailsActivity opens a platform's agreement
		WebActivity web = Robolectric.buildActivity(WebActivity.class,
				new Intent().putExtra("url", terms).putExtra("title", "安信宝")).setup().get();
		TextView back = (TextView) web.findViewById(R.id.web_activity_back_text);
		WebView view = (WebView) web.findViewById(R.id.web_activity_webview);
		// The client is taken from the WebView's shadow so onPageFinished and
		// shouldOverrideUrlLoading can be called directly, one page event at a time.
		WebViewClient client = shadowOf(view).getWebViewClient();
		assertEquals("安信宝", ((TextView) web.findViewById(R.id.web_activity_title)).getText().toString());
		assertEquals(terms, shadowOf(view).getLastLoadedUrl());
		client.onPageFinished(view, terms);
		// The first page has nothing behind it, so the back label stays blank.
		assertEquals("", back.getText().toString());
		// a link on the page
		client.shouldOverrideUrlLoading(view, link);
		// Following a link through the client loads it into the same WebView, so it becomes the
		// last loaded url.
		assertEquals(link, shadowOf(view).getLastLoadedUrl());
		client.onPageFinished(view, link);
		assertEquals("返回", back.getText().toString());
		assertEquals(View.VISIBLE, web.findViewById(R.id.web_activity_colse_text).getVisibility());
		// The shadow reports no history unless told, so this gives the back click something to go
		// back into; the next asserts show it calls goBack once and does not finish.
		shadowOf(view).setCanGoBack(true);
		back.performClick();
		assertEquals(1, shadowOf(view).getGoBackInvocations());
		assertFalse(web.isFinishing());
		web.findViewById(R.id.web_activity_colse_text).performClick();
		assertTrue(web.isFinishing());
	}
}
