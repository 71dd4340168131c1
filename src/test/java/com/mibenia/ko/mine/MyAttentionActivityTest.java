/*
 * Checks the subscription list reached from the Mine tab. Subscribed platforms split into those
 * with a current product, shown with its figures, and those without, under a separate tab. The
 * swipe menu deletes one on the backend. A row opens its record and the add icon opens search.
 * With no subscriptions the empty view shows.
 */
package com.mibenia.ko.mine;

import static com.mibenia.ko.TestNet.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.mibenia.ko.R;
import com.mibenia.ko.TestNet;
import com.mibenia.ko.entity.UserEntity;
import com.mibenia.ko.find.RecordDetailsActivity;
import com.mibenia.ko.find.SearchActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyAttentionActivityTest {

	@Before
	public void setUp() throws Exception {
		TestNet.start();
	}

	/** The subscriptions as the Mine tab opens them */
	private static MyAttentionActivity subscriptions() throws Exception {
		// Goes through MineFragmentTest.open, so the list is reached from the Mine tab's
		// subscription row.
		return MineFragmentTest.open(R.id.mine_frgment_relative_subscription, MyAttentionActivity.class);
	}

	@Test
	public void thePlatformsWithAProductAndThoseWithoutAreApartAndOneIsDeleted() throws Exception {
		TestNet.logIn("13800000421");
		UserEntity user = TestNet.user();
		// Three subscriptions made through dingyue; the asserts below show two with a product and
		// one without.
		for (String platform : new String[] { "稳盈贷", "惠民贷", "安信宝" }) {
			TestNet.get("dingyue", "Tel", user.getTel(), "Uid", user.getId(), "p2pname", platform);
		}
		MyAttentionActivity mine = subscriptions();
		ListView list = (ListView) mine.findViewById(R.id.my_attention_activity_listView);
		assertEquals(2, list.getAdapter().getCount());
		// Row 0 shows the platform's product name, rate, term and progress as the backend's data
		// gives them.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("稳盈贷", text(row, R.id.collect_list_ptname_text));
		assertEquals("稳盈散标34号", text(row, R.id.collect_list_biao_text));
		assertEquals("14.10%", text(row, R.id.collect_list_sy_text));
		assertEquals("6个月", text(row, R.id.collect_list_qx_text));
		assertEquals("53%", text(row, R.id.collect_list_jindu_text));
		// The no-data tab lists the one platform without a product.
		mine.findViewById(R.id.myattention_activity_linear_nodata).performClick();
		// a layout that moves the list before the answer comes
		list.layout(0, 0, list.getWidth(), list.getHeight() + 1);
		TestNet.settle();
		assertEquals(1, list.getAdapter().getCount());
		View none = list.getAdapter().getView(0, null, list);
		assertEquals("惠民贷", text(none, R.id.collect_list_tv_nodataname));
		assertEquals(View.VISIBLE, none.findViewById(R.id.collect_list_linear_nodata).getVisibility());
		// Back on the normal tab, row 0 is the subscription the swipe menu deletes.
		mine.findViewById(R.id.myattention_activity_linear_normal).performClick();
		TestNet.settle();
		// the swipe menu's 删除
		((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(1).performClick();
		TestNet.settle();
		assertEquals("已删除", ShadowToast.getTextOfLatestToast());
		// Two rows become one, and shifoudingyue answering state "0" shows the backend dropped the
		// subscription.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("{\"state\":\"0\"}", TestNet.get("shifoudingyue", "Tel", user.getTel(), "p2pname", "稳盈贷"));
		// The remaining row is 安信宝; its record opens with an empty type extra.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent record = shadowOf(mine).getNextStartedActivity();
		assertEquals(RecordDetailsActivity.class.getName(), record.getComponent().getClassName());
		assertEquals("安信宝", record.getStringExtra("ptname"));
		assertEquals("", record.getStringExtra("type"));
		// The add icon starts SearchActivity with msg set to "add".
		mine.findViewById(R.id.my_attention_activity_add_icon).performClick();
		Intent add = shadowOf(mine).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), add.getComponent().getClassName());
		assertEquals("add", add.getStringExtra("msg"));
	}

	@Test
	public void withoutSubscriptionsTheEmptyViewShows() throws Exception {
		// This user made no dingyue calls, so the list has nothing to show.
		TestNet.logIn("13800000422");
		MyAttentionActivity mine = subscriptions();
		assertEquals(View.VISIBLE, mine.findViewById(R.id.my_attention_activity_relative_no).getVisibility());
	}
}
