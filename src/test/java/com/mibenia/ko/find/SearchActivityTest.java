/*
 * Drives SearchActivity, the list of platforms, in the three modes its msg extra selects: empty
 * opens a platform's page, add subscribes to the tapped platform and select returns a name to the
 * caller. search starts TestNet, builds the activity for a mode and settles so the list is loaded;
 * names reads the SortModel names straight from the adapter. tap clicks a row with its real view
 * and settles whatever the tap sends. Login state comes from TestNet.logIn between taps.
 */
package com.mibenia.ko.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mibenia.ko.LoginActivity;
import com.mibenia.ko.R;
import com.mibenia.ko.TestNet;
import com.mibenia.ko.util.SortModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

	private static SearchActivity search(String msg) throws Exception {
		TestNet.start();
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, new Intent().putExtra("msg", msg)).setup().get();
		TestNet.settle();
		return search;
	}

	private static List<String> names(SearchActivity search) {
		ListView list = (ListView) search.findViewById(R.id.search_activity_p2p_list);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((SortModel) list.getAdapter().getItem(i)).getName());
		}
		return names;
	}

	private static void tap(SearchActivity search, int position) throws Exception {
		ListView list = (ListView) search.findViewById(R.id.search_activity_p2p_list);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		TestNet.settle();
	}

	@Test
	public void everyPlatformIsListedAToZWithItsLettersAndTheTextFiltersThem() throws Exception {
		TestNet.start();
		// Only create runs here, so the edit can be typed into before start and resume bring the
		// platforms in.
		ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class,
				new Intent().putExtra("msg", "")).create();
		SearchActivity search = controller.get();
		EditText edit = (EditText) search.findViewById(R.id.search_activity_search_edit);
		// typed before the platforms arrived
		edit.setText("j");
		// Though j was typed, all five names come back once loaded: text entered before the list
		// arrived does not filter it.
		controller.start().resume().visible();
		TestNet.settle();
		assertEquals(Arrays.asList("安信宝", "点金在线", "惠民贷", "聚财网", "稳盈贷"), names(search));
		ListView list = (ListView) search.findViewById(R.id.search_activity_p2p_list);
		assertEquals("D", ((TextView) list.getAdapter().getView(1, null, list)
				.findViewById(R.id.search_activity_result_list_catalog)).getText().toString());
		// the side bar's W selects 稳盈贷
		TestNet.settle();
		// The touch's y is a fraction of the bar's measured height, 22.5/27, so it holds whatever
		// the pixel size; the list then selects position 4, 稳盈贷, fifth in the order above.
		search.findViewById(R.id.search_activity_sidrbar).dispatchTouchEvent(MotionEvent.obtain(0, 0,
				MotionEvent.ACTION_DOWN, 5, search.findViewById(R.id.search_activity_sidrbar).getHeight() * 22.5f / 27, 0));
		assertEquals(4, list.getSelectedItemPosition());
		// Typing now filters the loaded list at once, with no settling: ju leaves 聚财网, and the
		// characters 稳盈 leave 稳盈贷.
		edit.setText("ju");
		assertEquals(Arrays.asList("聚财网"), names(search));
		edit.setText("稳盈");
		assertEquals(Arrays.asList("稳盈贷"), names(search));
		// a text that matches nothing
		edit.setText("xyz");
		// A text that matches nothing empties the list and shows the no-data icon.
		assertEquals(0, names(search).size());
		assertEquals(View.VISIBLE, search.findViewById(R.id.search_activity_no_data_icon).getVisibility());
	}

	@Test
	public void aPlatformTappedOpensItsPage() throws Exception {
		SearchActivity search = search("");
		// Default mode: row 1, 点金在线, starts its RecordDetailsActivity with the name and an empty
		// type.
		tap(search, 1);
		Intent intent = shadowOf(search).getNextStartedActivity();
		assertEquals(RecordDetailsActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("点金在线", intent.getStringExtra("ptname"));
		assertEquals("", intent.getStringExtra("type"));
	}

	@Test
	public void theAddModeSubscribesOnceAndLoggedOutOpensTheLogin() throws Exception {
		SearchActivity search = search("add");
		// Add mode, logged out: tapping row 3, 聚财网, starts LoginActivity.
		tap(search, 3);
		assertEquals(LoginActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
		TestNet.logIn("13800000061");
		// Logged in, the same tap subscribes, toasts and finishes the search.
		tap(search, 3);
		assertEquals("订阅成功~", ShadowToast.getTextOfLatestToast());
		assertTrue(search.isFinishing());
		SearchActivity again = search("add");
		// A new add-mode search on the platform just subscribed toasts that it is already
		// subscribed and stays open.
		tap(again, 3);
		assertEquals("已订阅~", ShadowToast.getTextOfLatestToast());
		assertFalse(again.isFinishing());
	}

	@Test
	public void theSelectModeReturnsANameAndKeepsTheUsersOwn() throws Exception {
		SearchActivity search = search("select");
		// Select mode ends with result code 100 and the tapped name, here row 0.
		tap(search, 0);
		assertEquals(100, shadowOf(search).getResultCode());
		assertEquals("安信宝", shadowOf(search).getResultIntent().getStringExtra("name"));
		SearchActivity own = search("select");
		// The add text opens a dialog for a name not in the list; its sure button returns the
		// typed name with the same code 100.
		own.findViewById(R.id.search_activity_add_text).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.search_activity_dialog_edit)).setText("友信");
		dialog.findViewById(R.id.search_activity_dialog_sure_text).performClick();
		assertEquals(100, shadowOf(own).getResultCode());
		assertEquals("友信", shadowOf(own).getResultIntent().getStringExtra("name"));
		// The added name is listed last in select mode only; the default mode still lists the five
		// platforms.
		assertEquals(Arrays.asList("安信宝", "点金在线", "惠民贷", "聚财网", "稳盈贷", "友信"), names(search("select")));
		assertEquals(Arrays.asList("安信宝", "点金在线", "惠民贷", "聚财网", "稳盈贷"), names(search("")));
	}
}
