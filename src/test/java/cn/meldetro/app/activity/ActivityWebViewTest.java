/*
 * Follows the welcome screen's privacy button into the web page activity. It checks the page's
 * title text and the URL loaded into its WebView, and that the top right button reloads the page
 * exactly once.
 */
package cn.meldetro.app.activity;

import android.webkit.WebView;

import org.junit.Test;

import cn.meldetro.app.HostRun;
import cn.meldetro.bcontacts.activity.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ActivityWebViewTest extends HostRun {

	@Test
	public void welcomePrivacyOpensAgreementPageThatReloads() throws Exception {
		ActivityWelcome welcome = launch(ActivityWelcome.class);
		welcome.findViewById(R.id.welcome_privacy_items_btn).performClick();
		// follow returns the started activity itself, so it can be cast to ActivityWebView
		// directly.
		ActivityWebView page = (ActivityWebView) follow(1000);
		assertTrue(texts(page).contains("用户协议"));
		WebView web = (WebView) page.findViewById(R.id.web_agree_content_wv);
		assertEquals("http://m.cardapp.example/privacy2.html", shadowOf(web).getLastLoadedUrl());
		page.findViewById(R.id.rightImageButton).performClick();
		assertEquals(1, shadowOf(web).getReloadInvocations());
	}
}
