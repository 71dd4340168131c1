/*
 * Checks UpdatesActivity, reached through the platform page's menu at position 7: 安信宝's two
 * updates, each a title and date whose detail text stays hidden until its row is clicked and is
 * hidden again on a second click.
 */
package com.mibenia.ko.find;

import static com.mibenia.ko.find.RecordDetailsActivityTest.dossier;
import static com.mibenia.ko.TestNet.text;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.mibenia.ko.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpdatesActivityTest {

	@Test
	public void anUpdateExpandsAndCollapses() throws Exception {
		UpdatesActivity updates = dossier(UpdatesActivity.class, "安信宝", 7);
		ListView list = (ListView) updates.findViewById(R.id.updates_activity_list);
		assertEquals(2, list.getAdapter().getCount());
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("更新工商备案", text(first, R.id.updates_activity_list_title));
		assertEquals("2026-11-20", text(first, R.id.updates_activity_list_time));
		assertEquals(View.GONE, first.findViewById(R.id.updates_activity_list_frgg_text).getVisibility());
		first.performClick();
		// The clicked row is passed back as the convert view, so the adapter rebinds it and its
		// visibility shows the toggled state.
		first = list.getAdapter().getView(0, first, list);
		assertEquals(View.VISIBLE, first.findViewById(R.id.updates_activity_list_frgg_text).getVisibility());
		assertEquals("注册资本变更为1亿元。", text(first, R.id.updates_activity_list_frgg_text));
		first.performClick();
		// Rebinding after the second click shows the detail hidden again, so each click toggles
		// it.
		first = list.getAdapter().getView(0, first, list);
		assertEquals(View.GONE, first.findViewById(R.id.updates_activity_list_frgg_text).getVisibility());
	}
}
