/*
 * Checks the basic-info screen of a platform's dossier. It opens the screen through dossier with
 * 稳盈贷 and reads the name, site, type and description texts. It then switches between the info
 * panel and the certificate grid with the two buttons, checking each view's visibility and the
 * grid's rows.
 */
package com.mibenia.ko.find;

import static com.mibenia.ko.find.RecordDetailsActivityTest.dossier;
import static com.mibenia.ko.TestNet.text;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.GridView;

import com.mibenia.ko.R;
import com.mibenia.ko.util.HttpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BasicInfoActivityTest {

	@Test
	public void theBasicInfoAndTheCertificates() throws Exception {
		BasicInfoActivity info = dossier(BasicInfoActivity.class, "稳盈贷", 0);
		assertEquals("稳盈贷", text(info, R.id.info_fragment_p2p_name_text));
		// The site text is the image server's base URL plus the platform's site path, so the
		// expectation is built from HttpUtil.IMG_URL rather than a fixed host.
		assertEquals(HttpUtil.IMG_URL + "/site/wyd", text(info, R.id.info_fragment_p2p_web_text));
		assertEquals("民营系", text(info, R.id.info_fragment_p2p_type_text));
		assertEquals("稳盈贷成立于2013年，专注于小微企业和个人的短期借贷，所有借款均有实物抵押。", text(info, R.id.info_fragment_p2p_msg_text));
		// Switching to the certificates must hide the info panel and show the grid; the info
		// button below reverses both.
		info.findViewById(R.id.basicinfo_activity_bt_certificate).performClick();
		assertEquals(View.GONE, info.findViewById(R.id.basic_info_activity_info_linear).getVisibility());
		GridView certificates = (GridView) info.findViewById(R.id.basic_info_activity_list);
		assertEquals(View.VISIBLE, certificates.getVisibility());
		assertEquals(2, certificates.getAdapter().getCount());
		// getView with a null convertView builds a fresh row, so the second certificate's title
		// can be read from the adapter without the grid being laid out.
		assertEquals("ICP经营许可证", text(certificates.getAdapter().getView(1, null, certificates), R.id.basic_info_activity_list_adapter_title));
		info.findViewById(R.id.basicinfo_activity_bt_info).performClick();
		assertEquals(View.VISIBLE, info.findViewById(R.id.basic_info_activity_info_linear).getVisibility());
		assertEquals(View.GONE, certificates.getVisibility());
	}
}
