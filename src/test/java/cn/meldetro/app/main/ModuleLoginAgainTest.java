/*
 * Checks how the main screen renews a blanked token. An account is signed in, its token is emptied
 * in app state, and ActivityMain is launched. One test waits for the server's token to come back
 * and the last dialog to close. The other changes the stored password so that logging in again is
 * refused, then presses the negative button and expects the welcome screen and a cleared user id.
 */
package cn.meldetro.app.main;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import cn.meldetro.app.HostRun;
import cn.meldetro.app.activity.ActivityWelcome;
import cn.meldetro.stub.server.Store;
import cn.meldetro.stub.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen renews an emptied token by logging in again (ModuleLoginAgain on its start). */
public class ModuleLoginAgainTest extends HostRun {

	private static Store.User account(String phone) throws Exception {
		Store.User u = StubServer.store.addUser(phone, "pass123", Store.STATUS_NORMAL);
		signIn(phone, "pass123");
		return u;
	}

	@Test
	public void lostTokenIsRenewedByLoggingInAgain() throws Exception {
		final Store.User u = account("13800021101");
		app().user.user_token = "";
		ActivityMain main = launch(ActivityMain.class);
		assertTrue(idleUntil(() -> u.token.equals(app().user.user_token) && !ShadowDialog.getLatestDialog().isShowing(), 30000));
		assertEquals(u.uid, app().user.user_id.intValue());
		assertFalse(main.isFinishing());
	}

	@Test
	public void refusedLoginOffersRetryAndLogout() throws Exception {
		Store.User u = account("13800021102");
		// Storing an md5 of a different password makes the server refuse the credentials the phone
		// kept.
		u.password = Store.md5("changed21");
		app().user.user_token = "";
		ActivityMain main = launch(ActivityMain.class);
		assertTrue(idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "数据更新失败".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()), 30000));
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("重试", dlg.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		dlg.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The negative button is the logout path: it starts ActivityWelcome, finishes the main
		// screen and resets user_id to 0.
		assertEquals(ActivityWelcome.class.getName(), nextStarted(1000).getComponent().getClassName());
		assertTrue(main.isFinishing());
		assertEquals(0, app().user.user_id.intValue());
	}
}
