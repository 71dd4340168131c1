/*
 * Tests MainNoteActivity, the detail screen of one post, which is built straight from an intent
 * carrying its pid. A plain post shows its text in the content view and one child per image; a
 * rich post shows its markup in the WebView and hides the content view. PostActivityTest uses note
 * to open a post it has just published.
 */
package com.mibenia.ko.bbs;

import static com.mibenia.ko.TestNet.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.mibenia.ko.R;
import com.mibenia.ko.TestNet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainNoteActivityTest {

	/**
	 * The decor view is returned only after TestNet.settle(), so callers check the filled screen
	 * and not the screen as it is right after setup.
	 */
	static View note(String pid) throws Exception {
		TestNet.start();
		MainNoteActivity note = Robolectric.buildActivity(MainNoteActivity.class, new Intent().putExtra("pid", pid)).setup().get();
		TestNet.settle();
		return note.getWindow().getDecorView();
	}

	@Test
	public void aPostShowsItsAuthorTimeTitleTextAndImages() throws Exception {
		View note = note("502");
		assertEquals("考察团小王", text(note, R.id.main_note_activity_author));
		// Only the end of the time text is checked, so its leading part is free to vary.
		assertTrue(text(note, R.id.main_note_activity_time).endsWith("12-01"));
		assertEquals("【置顶】稳盈贷实地考察报告", text(note, R.id.main_note_activity_title));
		assertEquals("上周我们去了稳盈贷的办公地点，下面是考察的详细情况。", text(note, R.id.main_note_activity_content));
		assertEquals(2, ((ViewGroup) note.findViewById(R.id.mainnote_activity_linear_linearimg)).getChildCount());
	}

	@Test
	public void aRichPostShowsItsTextInTheWebView() throws Exception {
		View note = note("503");
		WebView web = (WebView) note.findViewById(R.id.main_note_activity_webview);
		assertEquals(View.VISIBLE, web.getVisibility());
		assertEquals(View.GONE, note.findViewById(R.id.main_note_activity_content).getVisibility());
		// The WebView keeps the bold tag through loadDataWithBaseURL, whereas the list row shows
		// the same post without its markup.
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<b>全部准时</b>"));
		assertEquals(1, ((ViewGroup) note.findViewById(R.id.mainnote_activity_linear_linearimg)).getChildCount());
	}
}
