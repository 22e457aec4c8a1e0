/*
 * Walks the register warning prompt. Register starts the registration screen, and login starts the
 * login screen for a result. A cancelled result keeps the prompt open. The RESULT_OK from a real
 * login of a stub-server user closes it.
 */
package cn.meldetro.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;

import cn.meldetro.app.HostRun;
import cn.meldetro.app.register.ActivityRegister;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.stub.server.Store;
import cn.meldetro.stub.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ActivityRegisterWarnTest extends HostRun {

	@Test
	public void registerOpensRegisterAndLoginSuccessClosesPrompt() throws Exception {
		StubServer.store.addUser("13800021091", "pass123", Store.STATUS_NORMAL);
		ActivityRegisterWarn warn = launch(ActivityRegisterWarn.class);
		warn.findViewById(R.id.register_btn).performClick();
		assertEquals(ActivityRegister.class.getName(), nextStarted(1000).getComponent().getClassName());
		warn.findViewById(R.id.login_btn).performClick();
		Intent toLogin = nextStarted(1000);
		// Feeding back RESULT_CANCELED first shows that the prompt closes only on success, not on
		// any returned result.
		shadowOf(warn).receiveResult(toLogin, Activity.RESULT_CANCELED, null);
		assertFalse(warn.isFinishing());

		// The same intent the prompt started is launched, so this login runs exactly as the prompt
		// asked for it.
		ActivityLogin login = launch(toLogin);
		((EditText) login.findViewById(R.id.login_account_et)).setText("13800021091");
		((EditText) login.findViewById(R.id.login_password_et)).setText("pass123");
		login.findViewById(R.id.login_login_btn).performClick();
		assertTrue(idleUntil(login::isFinishing, 30000));
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		// The login activity's own result code is passed back, so the prompt reacts to what the
		// login actually produced.
		shadowOf(warn).receiveResult(toLogin, shadowOf(login).getResultCode(), null);
		assertTrue(warn.isFinishing());
	}
}
