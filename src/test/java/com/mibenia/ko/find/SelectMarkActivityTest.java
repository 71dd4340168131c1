/*
 * Drives SelectMarkActivity, the product picker for the tally: it lists a platform's products in a
 * grid, pages them, filters them by type and hands the picked product on as a TallyRecordEntity.
 * select starts TestNet, opens the picker for a platform name and settles; pick clicks a grid cell
 * with its real view. A given name chooses the platform, and the pick returns result code 200;
 * with an empty name the static RecordDetailsActivity.PT_NAME chooses it, and the pick starts
 * TallyActivity instead.
 */
package com.mibenia.ko.find;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.mibenia.ko.R;
import com.mibenia.ko.TestNet;
import com.mibenia.ko.entity.TallyRecordEntity;
import com.mibenia.ko.tally.TallyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SelectMarkActivityTest {

	public static SelectMarkActivity select(String name) throws Exception {
		TestNet.start();
		SelectMarkActivity select = Robolectric.buildActivity(SelectMarkActivity.class, new Intent().putExtra("name", name)).setup().get();
		TestNet.settle();
		return select;
	}

	public static void pick(SelectMarkActivity select, int position) {
		GridView grid = (GridView) select.findViewById(R.id.select_mark_activity_grid);
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
	}

	@Test
	public void thePlatformsProductsPageAndFilterAndAPickGoesBackToTheTally() throws Exception {
		// as TallyActivity asks for a product of its platform, whatever platform's page was opened last
		RecordDetailsActivity.PT_NAME = "安信宝";
		// PT_NAME is set to another platform first, so the title 稳盈贷 shows the extra wins over the
		// static.
		SelectMarkActivity select = select("稳盈贷");
		assertEquals("稳盈贷", ((TextView) select.findViewById(R.id.select_mark_activity_title)).getText().toString());
		GridView grid = (GridView) select.findViewById(R.id.select_mark_activity_grid);
		// The first page holds ten products and shows the load-more footer.
		assertEquals(10, grid.getAdapter().getCount());
		assertEquals(View.VISIBLE, select.findViewById(R.id.select_mark_activity_load_more_view).getVisibility());
		grid.setSelection(9);
		// offline, a load more stops and keeps its page
		TestNet.dragOffline(select.findViewById(R.id.select_mark_activity_refresh_view), -600);
		// From the last cell, the offline drag fails and keeps the ten; the next drag loads the
		// rest, 3 more, making 13.
		TestNet.drag(select.findViewById(R.id.select_mark_activity_refresh_view), -600);
		assertEquals(13, grid.getAdapter().getCount());
		// The more icon opens the type choices; picking 散标 leaves two products.
		select.findViewById(R.id.select_mark_activity_more_icon).performClick();
		select.findViewById(R.id.select_mark_activity_type_sb_text).performClick();
		TestNet.settle();
		assertEquals(2, grid.getAdapter().getCount());
		View cell = grid.getAdapter().getView(0, null, grid);
		assertEquals("稳盈散标31号", ((TextView) cell.findViewById(R.id.select_mark_activity_adapter_mark_name_text)).getText().toString());
		// The rate shows with a percent sign, while the entity below carries it as 12.75 without
		// one.
		assertEquals("12.75%", ((TextView) cell.findViewById(R.id.select_mark_activity_adapter_sy_text)).getText().toString());
		assertEquals("3个月", ((TextView) cell.findViewById(R.id.select_mark_activity_adapter_qx_text)).getText().toString());
		pick(select, 0);
		// The pick sets result code 200 with a TallyRecordEntity filled from the cell's product
		// and the platform.
		assertEquals(200, shadowOf(select).getResultCode());
		TallyRecordEntity product = (TallyRecordEntity) shadowOf(select).getResultIntent().getSerializableExtra("info");
		assertEquals("稳盈贷", product.getPingtai());
		assertEquals("稳盈散标31号", product.getChanpin());
		assertEquals("12.75", product.getLilv());
		assertEquals("13", product.getHuankuanfangshi());
	}

	@Test
	public void aPickFromThePlatformsSiteOpensTheTallyWithIt() throws Exception {
		// P2pWebActivity names no platform: the one whose page was opened last
		RecordDetailsActivity.PT_NAME = "安信宝";
		// With an empty name the picker falls back to PT_NAME: 安信宝's nine products fill the grid.
		SelectMarkActivity select = select("");
		assertEquals("安信宝", ((TextView) select.findViewById(R.id.select_mark_activity_title)).getText().toString());
		assertEquals(9, ((GridView) select.findViewById(R.id.select_mark_activity_grid)).getAdapter().getCount());
		pick(select, 0);
		// No result is set here; the pick starts TallyActivity itself with msg data and the
		// product, term included.
		Intent tally = shadowOf(select).getNextStartedActivity();
		assertEquals(TallyActivity.class.getName(), tally.getComponent().getClassName());
		assertEquals("data", tally.getStringExtra("msg"));
		TallyRecordEntity product = (TallyRecordEntity) tally.getSerializableExtra("info");
		assertEquals("安信新手标2号", product.getChanpin());
		assertEquals("30天", product.getQixian());
	}
}
