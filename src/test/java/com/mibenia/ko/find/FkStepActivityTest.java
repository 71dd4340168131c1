/*
 * Tests the risk-control screen of a dossier and the two contract screens it leads to. The
 * risk-control and fund-flow measures are rendered as one TextView per line, and the contract
 * image URLs land in the static FkStepActivity.htImageList. 查看合同 starts PactImageActivity; a
 * thumbnail there starts PactPagerActivity at its index, where a row of dots follows the current
 * page. contracts builds the thumbnail screen from the intent the dossier starts, so it receives
 * what that screen sent.
 */
package com.mibenia.ko.find;

import static com.mibenia.ko.find.RecordDetailsActivityTest.dossier;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.mibenia.ko.R;
import com.mibenia.ko.util.HttpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FkStepActivityTest {

	/**
	 * Reads the text of the child at index, which must be a TextView.
	 */
	private static String line(ViewGroup group, int index) {
		return ((TextView) group.getChildAt(index)).getText().toString();
	}

	// the contract thumbnails, as 查看合同 opens them on the platform's risk control
	private static PactImageActivity contracts(String ptname) throws Exception {
		FkStepActivity fk = dossier(FkStepActivity.class, ptname, 3);
		fk.findViewById(R.id.fk_step_activity_look_pact_button).performClick();
		return Robolectric.buildActivity(PactImageActivity.class, shadowOf(fk).getNextStartedActivity()).setup().get();
	}

	@Test
	public void theRiskControlAndFundFlowOpenTheContracts() throws Exception {
		FkStepActivity fk = dossier(FkStepActivity.class, "稳盈贷", 3);
		ViewGroup measures = (ViewGroup) fk.findViewById(R.id.fk_step_activity_fk_way_views);
		assertEquals(2, measures.getChildCount());
		// Each measure line is indented with two tabs ahead of its text.
		assertEquals("\t\t借款人须提供房产或车辆抵押", line(measures, 0));
		assertEquals("\t\t专职风控团队实地核查", line(measures, 1));
		ViewGroup funds = (ViewGroup) fk.findViewById(R.id.fk_step_activity_money_way_views);
		assertEquals(2, funds.getChildCount());
		assertEquals("\t\t借款到期由借款人直接还款至存管账户", line(funds, 1));
		// The static list holds absolute URLs built from HttpUtil.IMG_URL, in the platform's
		// order.
		assertEquals(Arrays.asList(HttpUtil.IMG_URL + "/files/pact1.png", HttpUtil.IMG_URL + "/files/pact2.png",
				HttpUtil.IMG_URL + "/files/pact3.png"), FkStepActivity.htImageList);
		fk.findViewById(R.id.fk_step_activity_look_pact_button).performClick();
		assertEquals(PactImageActivity.class.getName(), shadowOf(fk).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aThumbnailOpensTheContractsFullScreenAtIt() throws Exception {
		PactImageActivity pact = contracts("稳盈贷");
		GridView grid = (GridView) pact.findViewById(R.id.pact_image_activity_image_grid);
		assertEquals(3, grid.getAdapter().getCount());
		assertEquals(View.GONE, pact.findViewById(R.id.pact_image_activity_no_data_image).getVisibility());
		// Clicking position 1 with no view is enough for the grid's listener, which passes the
		// position on as the index extra.
		grid.performItemClick(null, 1, 1);
		Intent full = shadowOf(pact).getNextStartedActivity();
		assertEquals(1, full.getIntExtra("index", -1));

		PactPagerActivity pager = Robolectric.buildActivity(PactPagerActivity.class, full).setup().get();
		ViewPager images = (ViewPager) pager.findViewById(R.id.pact_pager_activity_iamge_pager);
		ViewGroup dots = (ViewGroup) pager.findViewById(R.id.pact_pager_activity_dots_linear);
		assertEquals(3, images.getAdapter().getCount());
		// The pager opens at the index extra, 1, so the second dot has the focused drawable and
		// the first the normal one.
		assertEquals(1, images.getCurrentItem());
		assertEquals(R.drawable.dot_focused, shadowOf(dots.getChildAt(1).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.dot_normal, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
		// a swipe to the next
		images.setCurrentItem(2);
		assertEquals(R.drawable.dot_focused, shadowOf(dots.getChildAt(2).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.dot_normal, shadowOf(dots.getChildAt(1).getBackground()).getCreatedFromResId());
		// A tap on the root layout finishes the pager.
		pager.findViewById(R.id.pact_pager_activity_root_layout).performClick();
		assertTrue(pager.isFinishing());
	}

	@Test
	public void noContractsShowTheNoDataImage() throws Exception {
		// 点金在线 has no contract images, so the grid is empty and the no-data image shows instead.
		PactImageActivity pact = contracts("点金在线");
		assertEquals(0, ((GridView) pact.findViewById(R.id.pact_image_activity_image_grid)).getAdapter().getCount());
		assertEquals(View.VISIBLE, pact.findViewById(R.id.pact_image_activity_no_data_image).getVisibility());
	}
}
