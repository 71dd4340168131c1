package com.mibenia.ko.mine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.mibenia.ko.R;
import com.mibenia.ko.TestNet;
import com.mibenia.ko.find.WebActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AboutOurActivityTest {

	@Before
	public void setUp() throws Exception {
		TestNet.start();
	}

	/**
	 * Builds on SetActivityTest.settings(), so the about screen starts from whatever state that
	 * helper leaves; TestNet.next returns the activity the click started.
	 */
	private static AboutOurActivity about() throws Exception {
		SetActivity set = SetActivityTest.settings();
		set.findViewById(R.id.set_activity_relative_aboutus).performClick();
		return TestNet.next(set, AboutOurActivity.class);
	}

	@Test
	public void theCompanyPageTheAgreementAndTheMarketOpen() throws Exception {
		AboutOurActivity about = about();
		about.findViewById(R.id.about_our_activity_relative_wd).performClick();
		TestNet.next(about, AboutWDActivity.class);
		about.findViewById(R.id.about_our_activity_relative_service).performClick();
		// getNextStartedActivity hands back the intent the service row fired, so its extras can be
		// read without starting WebActivity.
		Intent agreement = shadowOf(about).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), agreement.getComponent().getClassName());
		assertEquals("http://www.appsite.example/Home/agreement", agreement.getStringExtra("url"));
		assertEquals("服务协议", agreement.getStringExtra("title"));
		about.findViewById(R.id.about_our_activity_relative_good).performClick();
		Intent market = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.mibenia.ko", market.getDataString());
	}

	@Test
	public void withoutAMarketTheRatingOnlyToasts() throws Exception {
		AboutOurActivity about = about();
		// With checkActivities on, Robolectric throws ActivityNotFoundException for an intent no
		// registered activity handles, which is the case for the market: link here.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		about.findViewById(R.id.about_our_activity_relative_good).performClick();
		assertEquals("Sorry,您没有安装应用市场", ShadowToast.getTextOfLatestToast());
	}
}
