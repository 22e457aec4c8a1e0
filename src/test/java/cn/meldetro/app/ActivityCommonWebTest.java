/*
 * Checks the company page of the common web screen. It loads the given URL and, once progress
 * reaches 100, shows the company title and the correction button. A click on that button starts a
 * chooser whose wrapped mail intent goes to the report mailbox and carries the company name and id
 * in its text.
 */
package cn.meldetro.app;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;

import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.module.widget.CommonTopView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ActivityCommonWebTest extends HostRun {

	@Test
	public void companyPageShowsItsTitleAndMailsACorrection() throws Exception {
		Intent in = new Intent(app(), ActivityCommonWeb.class).putExtra(ActivityCommonWeb.URL, "http://company.example/index.php?p=x")
				.putExtra(ActivityCommonWeb.TITLETYPE, ActivityCommonWeb.COMPANY).putExtra(ActivityCommonWeb.RIGHT_BTN, "纠错")
				.putExtra(ActivityCommonWeb.COMPANYNAME, "明日公司").putExtra(ActivityCommonWeb.CID, "CW-21");
		ActivityCommonWeb page = launch(in);
		WebView web = (WebView) page.findViewById(R.id.common_web_wv);
		assertEquals("http://company.example/index.php?p=x", shadowOf(web).getLastLoadedUrl());
		// Progress is reported as 100 by hand, because the shadow WebView loads no page.
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		CommonTopView top = (CommonTopView) page.findViewById(R.id.card_detail_common_web_topView);
		assertEquals("公司详情", top.getAppTitle().getText().toString());
		assertEquals("纠错", top.getForgetPsdButton().getText().toString());
		top.getForgetPsdButton().performClick();
		// The started intent is a wrapper, and the mail itself is its EXTRA_INTENT.
		Intent mail = nextStarted(1000).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("mailto:bizreport@cardapp.example", mail.getDataString());
		String text = mail.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text.contains("明日公司") && text.contains("CW-21"));
	}
}
