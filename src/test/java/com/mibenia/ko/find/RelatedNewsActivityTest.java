/*
 * Checks RelatedNewsActivity, reached through the platform page's menu at position 6: 稳盈贷's news
 * list, whose rows open the article in a WebActivity, and 点金在线, which has no news and shows the
 * no-data image.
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
public class RelatedNewsActivityTest {

	@Test
	public void anArticleOpensInTheWebPage() throws Exception {
		RelatedNewsActivity news = dossier(RelatedNewsActivity.class, "稳盈贷", 6);
		ListView list = (ListView) news.findViewById(R.id.related_news_activity_list);
		// 稳盈贷 has two articles; the second row is built from the adapter and then clicked.
		assertEquals(2, list.getAdapter().getCount());
		View second = list.getAdapter().getView(1, null, list);
		assertEquals("稳盈贷累计成交突破12亿", text(second, R.id.related_news_list_adapter_title));
		// Clicking the row view itself starts WebActivity titled 详情, with the article's path under
		// HttpUtil.IMG_URL.
		second.performClick();
		Intent article = shadowOf(news).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), article.getComponent().getClassName());
		assertEquals("详情", article.getStringExtra("title"));
		assertEquals(HttpUtil.IMG_URL + "/news/wyd2", article.getStringExtra("url"));
	}

	@Test
	public void noNewsShowTheNoDataImage() throws Exception {
		RelatedNewsActivity news = dossier(RelatedNewsActivity.class, "点金在线", 6);
		assertEquals(View.VISIBLE, news.findViewById(R.id.related_news_activity_no_data_image).getVisibility());
	}
}
