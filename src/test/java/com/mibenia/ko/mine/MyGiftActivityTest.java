/*
 * Opens the gift screen from the Mine tab and clicks its three tabs in turn. Each tab shows its
 * own fragment's list with a fixed number of cards. It also removes the previous tab's list from
 * the view tree and colors only its own label blue with its underline visible.
 */
package com.mibenia.ko.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mibenia.ko.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyGiftActivityTest {

	@Test
	public void theThreeTabsSwitchTheirCards() throws Exception {
		// The unused tab is the one shown on opening, with 8 cards.
		MyGiftActivity gifts = MineFragmentTest.open(R.id.mine_frgment_linear_gift, MyGiftActivity.class);
		assertEquals(8, ((ListView) gifts.findViewById(R.id.notused_fragment_list)).getAdapter().getCount());
		int[] tabs = { R.id.mygift_activity_linear_used, R.id.mygift_activity_linear_past, R.id.mygift_activity_linear_notused };
		int[] lists = { R.id.used_fragment_list, R.id.past_fragment_list, R.id.notused_fragment_list };
		// Cards per tab, in the order of tabs: used 2, past 1, unused 8.
		int[] cards = { 2, 1, 8 };
		int[] texts = { R.id.mygift_activity_tv_used, R.id.mygift_activity_tv_past, R.id.mygift_activity_tv_notused };
		int[] lines = { R.id.mygift_activity_view_used, R.id.mygift_activity_view_past, R.id.mygift_activity_view_notused };
		for (int i = 0; i < tabs.length; i++) {
			gifts.findViewById(tabs[i]).performClick();
			// Idling the main looper lets the tab's fragment change take effect before its list is
			// looked up.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(cards[i], ((ListView) gifts.findViewById(lists[i])).getAdapter().getCount());
			// (i + 2) % 3 is the tab shown just before: for i = 0 it is 2, the unused list shown
			// on opening; a null lookup shows that list left the view tree.
			assertNull(gifts.findViewById(lists[(i + 2) % 3]));
			for (int j = 0; j < tabs.length; j++) {
				// Only the selected label is #00B2E0 and the others #B2B2B2; unselected underlines
				// are INVISIBLE, not GONE.
				assertEquals(Color.parseColor(i == j ? "#00B2E0" : "#B2B2B2"), ((TextView) gifts.findViewById(texts[j])).getCurrentTextColor());
				assertEquals(i == j ? View.VISIBLE : View.INVISIBLE, gifts.findViewById(lines[j]).getVisibility());
			}
		}
	}
}
