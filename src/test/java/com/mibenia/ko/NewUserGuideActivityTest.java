package com.mibenia.ko;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * Walks through the guide: at each of six steps exactly one page layout must be visible, then that
 * step's icon is clicked; after the last click the activity has finished. Started with "show" "0",
 * it ends by opening the main screen with an empty "pager"; started with "show" "1", it starts
 * nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class NewUserGuideActivityTest {

	// taps through the six pages in the code's order (1, 2, 3, 5, 6, 4), each shown alone in its turn
	private NewUserGuideActivity tapThrough(String show) {
		// frames only as the clock moves: the hints repeat for ever
		ShadowChoreographer.setPaused(true);
		NewUserGuideActivity activity = Robolectric.buildActivity(NewUserGuideActivity.class,
				new Intent().putExtra("show", show)).setup().get();
		// Pages are listed in the order they are shown, so page 4 comes last.
		int[] pages = { R.id.new_user_guide_pager1_layout, R.id.new_user_guide_pager2_layout,
				R.id.new_user_guide_pager3_layout, R.id.new_user_guide_pager5_layout, R.id.new_user_guide_pager6_layout,
				R.id.new_user_guide_pager4_layout };
		// icons[i] is the icon tapped to leave pages[i].
		int[] icons = { R.id.new_user_guide_icon1, R.id.new_user_guide_icon2, R.id.new_user_guide_icon3,
				R.id.new_user_guide_icon5, R.id.new_user_guide_icon6, R.id.new_user_guide_icon4 };
		for (int i = 0; i < pages.length; i++) {
			for (int page : pages) {
				// Each page must be visible only when it is the current one.
				assertEquals(page == pages[i], activity.findViewById(page).getVisibility() == View.VISIBLE);
			}
			activity.findViewById(icons[i]).performClick();
		}
		assertTrue(activity.isFinishing());
		return activity;
	}

	@Test
	public void fromTheLauncherTheEndOpensTheMainScreen() {
		Intent intent = shadowOf(tapThrough("0")).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("", intent.getStringExtra("pager"));
	}

	@Test
	public void fromTheSettingsTheEndOnlyFinishes() {
		assertNull(shadowOf(tapThrough("1")).getNextStartedActivity());
	}
}
