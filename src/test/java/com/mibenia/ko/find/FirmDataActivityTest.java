/*
 * Checks the company screen of a dossier: the executives list with its name, post and description
 * lines. It then switches to the company photo grid and back, which swaps the visibility of the
 * two views.
 */
package com.mibenia.ko.find;

import static com.mibenia.ko.find.RecordDetailsActivityTest.dossier;
import static com.mibenia.ko.TestNet.text;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.mibenia.ko.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FirmDataActivityTest {

	@Test
	public void theExecutivesAndTheCompanyPhotos() throws Exception {
		FirmDataActivity firm = dossier(FirmDataActivity.class, "安信宝", 4);
		ListView bosses = (ListView) firm.findViewById(R.id.firm_data_activity_list);
		assertEquals(2, bosses.getAdapter().getCount());
		View cto = bosses.getAdapter().getView(1, null, bosses);
		// Each executive row prefixes name and post with the labels 姓名： and 职位：, while the
		// description is shown as it is.
		assertEquals("姓名：周信", text(cto, R.id.firm_data_activity_boss_list_name));
		assertEquals("职位：CTO", text(cto, R.id.firm_data_activity_boss_list_post));
		assertEquals("十年互联网金融研发经验。", text(cto, R.id.firm_data_activity_boss_list_msg));
		// The firm tab shows the photo grid and hides the executives; the boss tab shows the list
		// again.
		firm.findViewById(R.id.firm_data_activity_firm_text).performClick();
		GridView photos = (GridView) firm.findViewById(R.id.firm_data_activity_grid);
		assertEquals(View.VISIBLE, photos.getVisibility());
		assertEquals(View.GONE, bosses.getVisibility());
		assertEquals(2, photos.getAdapter().getCount());
		assertEquals("签约仪式", text(photos.getAdapter().getView(1, null, photos), R.id.firm_data_activity_firm_list_title));
		firm.findViewById(R.id.firm_data_activity_boss_text).performClick();
		assertEquals(View.VISIBLE, bosses.getVisibility());
	}
}
