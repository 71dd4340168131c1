package com.mibenia.ko;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * Builds the splash screen, advances the paused main looper clock by 3 s and expects the splash to
 * have finished and started a next screen. Within one test the first start opens the guide with
 * "show" "0", and a second start opens the main screen with an empty "pager".
 */
@RunWith(RobolectricTestRunner.class)
public class LogoActivityTest {

	// starts the app, waits out the splash, returns what it opened
	private Intent start() {
		LogoActivity activity = Robolectric.buildActivity(LogoActivity.class).setup().get();
		// Moving the clock 3 s runs the splash's delayed switch to the next screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(activity.isFinishing());
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void theFirstStartOpensTheGuide() {
		Intent intent = start();
		assertEquals(NewUserGuideActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("0", intent.getStringExtra("show"));
	}

	@Test
	public void laterStartsOpenTheMainScreen() {
		// The first start is here only so that the second is not a first start; its intent is
		// dropped.
		start();
		Intent intent = start();
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("", intent.getStringExtra("pager"));
	}
}
