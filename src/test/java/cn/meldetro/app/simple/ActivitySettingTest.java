/*
 * Checks the settings screen for an account set as signed in by signedIn(): its two check boxes
 * flip stored preferences, its rows start the password, web-view and mail screens, and logging out
 * resets the account, starts the welcome screen and finishes with the EXIT result.
 */
package cn.meldetro.app.simple;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import cn.meldetro.app.HostRun;
import cn.meldetro.app.activity.ActivityEditPwd;
import cn.meldetro.app.activity.ActivityWebView;
import cn.meldetro.app.activity.ActivityWelcome;
import cn.meldetro.bcontacts.activity.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ActivitySettingTest extends HostRun {

	@Before
	public void signedIn() {
		// Writing the user fields directly is enough for the screen to treat the account as signed
		// in and show the log-out row.
		app().user.user_id = 10001;
		app().user.user_status = 0;
		app().user.user_account = "13811112222";
	}

	private static void row(ActivitySetting a, int rowId) {
		// Every row uses the same corner-button layout, so the click goes to the inner button of
		// the row found by id.
		a.findViewById(rowId).findViewById(R.id.simple_corner_button_text_btn).performClick();
	}

	@Test
	public void switchesAreKeptAndRowsOpenTheirScreens() throws Exception {
		ActivitySetting a = launch(ActivitySetting.class);
		// Comparing with the starting value lets the check hold whichever way the preference
		// begins.
		boolean logo = app().uidata.getShowLogo();
		a.findViewById(R.id.simple_setting_showlogo_ll).findViewById(R.id.simple_corner_check_box_cb).performClick();
		assertEquals(!logo, app().uidata.getShowLogo());
		boolean export = app().uidata.getExportContacts();
		a.findViewById(R.id.simple_setting_save_contacts_ll).findViewById(R.id.simple_corner_check_box_cb).performClick();
		assertEquals(!export, app().uidata.getExportContacts());

		row(a, R.id.simple_setting_modify_pwd);
		assertEquals(ActivityEditPwd.class.getName(), nextStarted(1000).getComponent().getClassName());
		row(a, R.id.privacy_policy_text);
		assertEquals(ActivityWebView.class.getName(), nextStarted(1000).getComponent().getClassName());
		row(a, R.id.simple_setting_phone);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The started intent wraps the mail intent under EXTRA_INTENT, so the mail address is read
		// from the inner intent.
		Intent mail = nextStarted(1000).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("mailto:mai@company.example", mail.getDataString());
	}

	@Test
	public void logOutClearsTheAccountAndShowsWelcome() throws Exception {
		ActivitySetting a = launch(ActivitySetting.class);
		assertEquals(View.VISIBLE, a.findViewById(R.id.exit_register_ll).getVisibility());
		a.findViewById(R.id.exit_register).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(ActivityWelcome.class.getName(), nextStarted(1000).getComponent().getClassName());
		// Logging out finishes the screen with the EXIT result code and clears user_id to 0.
		assertEquals(ActivitySetting.EXIT, shadowOf(a).getResultCode());
		assertTrue(a.isFinishing());
		assertEquals(0, app().user.user_id.intValue());
	}
}
