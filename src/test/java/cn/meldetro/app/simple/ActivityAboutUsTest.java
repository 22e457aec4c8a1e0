/*
 * Checks the about-us screen: the feedback row opens a list dialog whose first item starts a
 * mailto intent for the configured company address and whose second starts a dial intent, and the
 * second link row starts an intent carrying the configured URL.
 */
package cn.meldetro.app.simple;

import android.app.AlertDialog;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import cn.meldetro.app.HostRun;
import cn.meldetro.bcontacts.activity.R;

import static org.junit.Assert.assertEquals;

public class ActivityAboutUsTest extends HostRun {

	@Test
	public void feedbackByMailOrPhoneAndLinks() throws Exception {
		ActivityAboutUs a = launch(ActivityAboutUs.class);
		a.findViewById(R.id.simple_about_us_feedback_ll).performClick();
		AlertDialog dlg = (AlertDialog) ShadowDialog.getLatestDialog();
		// Position 0 is the mail item; the row is clicked again below to open a fresh dialog for
		// position 1.
		dlg.getListView().performItemClick(null, 0, 0);
		assertEquals("mailto:" + a.getString(R.string.party_option_company_email), nextStarted(1000).getDataString());
		a.findViewById(R.id.simple_about_us_feedback_ll).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
		Intent dial = nextStarted(1000);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		a.findViewById(R.id.simple_about_us_link2_ll).performClick();
		assertEquals(a.getString(R.string.party_option_link2_url), nextStarted(1000).getDataString());
	}
}
