package com.mibenia.ko.bbs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mibenia.ko.MainActivity;
import com.mibenia.ko.R;
import com.mibenia.ko.TestNet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BbsFragmentTest {

	@Test
	public void theBbsTabOpensOnTheBannerAndTheFirstPageOfPosts() throws Exception {
		TestNet.start();
		MainActivity main = TestNet.main("bbs");
		// the banner gets its pages 120 ms after the answer: the two banners and one on each side for the cycle
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(4, ((ViewPager) main.findViewById(R.id.viewPager)).getAdapter().getCount());
		ListView list = (ListView) main.findViewById(R.id.bbs_fragment_list);
		assertEquals(1 + 4, list.getAdapter().getCount());
		// newest first; the pinned post with its tag and top icon
		View row = list.getAdapter().getView(3, null, list);
		assertEquals("【置顶】稳盈贷实地考察报告", ((TextView) row.findViewById(R.id.bbs_list_item_title)).getText().toString());
		assertEquals("考察团小王", ((TextView) row.findViewById(R.id.bbs_list_item_author)).getText().toString());
		assertEquals("考察团", ((TextView) row.findViewById(R.id.bbs_list_item_tv_tag)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.bbs_list_item_iv_top).getVisibility());
	}
}
