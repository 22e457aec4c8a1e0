/*
 * Tests the login screen end to end with stub-server users. login launches the given intent, fills
 * account and password and taps login, and start builds a plain intent for ActivityLogin. The
 * cases reach main from the welcome flow and bind a trial user to a real account. They also cover
 * a server refusal, client-side checks before any request, the account-manager action that only
 * returns a result, and the forgotten-password link.
 */
package cn.meldetro.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;

import cn.meldetro.app.HostRun;
import cn.meldetro.app.main.ActivityMain;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.accountsync.Constant;
import cn.meldetro.ctrl.cleartop.ClearTopUtility;
import cn.meldetro.ctrl.modelsxml.XmlUserLogin;
import cn.meldetro.module.widget.CommonTopView;
import cn.meldetro.stub.server.Store;
import cn.meldetro.stub.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ActivityLoginTest extends HostRun {

	private static ActivityLogin login(Intent intent, String account, String password) throws Exception {
		ActivityLogin a = launch(intent);
		((EditText) a.findViewById(R.id.login_account_et)).setText(account);
		((EditText) a.findViewById(R.id.login_password_et)).setText(password);
		a.findViewById(R.id.login_login_btn).performClick();
		return a;
	}

	private static Intent start() {
		return new Intent(app(), ActivityLogin.class);
	}

	@Test
	public void loginWithAccountOpensMain() throws Exception {
		Store.User u = StubServer.store.addUser("13800021021", "secret21", Store.STATUS_NORMAL);
		// The agreement box must be ticked before the welcome login button starts anything, so it
		// is clicked first; the intent that button starts is what login then launches.
		ActivityWelcome welcome = launch(ActivityWelcome.class);
		welcome.findViewById(R.id.check_box).performClick();
		welcome.findViewById(R.id.welcome_regishter_btn).performClick();
		ActivityLogin a = login(nextStarted(1000), "13800021021", "secret21");
		assertEquals(ActivityMain.class.getName(), nextStarted(5000).getComponent().getClassName());
		assertTrue(a.isFinishing());
		// user_id and user_status are boxed, hence intValue before comparing them with the stub's
		// int values.
		assertEquals(u.uid, app().user.user_id.intValue());
		assertEquals(u.token, app().user.user_token);
		assertEquals(XmlUserLogin.STATUS_NORMAL, app().user.user_status.intValue());
	}

	@Test
	public void trialUserBindsAccountAndKeepsTrialRecords() throws Exception {
		// Asks for a trial login and waits until the app's user reports trial status, so the trial
		// account exists on the stub and its uid can be looked up next.
		app().httpUtil.requestLoginTest(null);
		assertTrue(idleUntil(() -> app().user.user_status.intValue() == XmlUserLogin.STATUS_TRIAL, 30000));
		Store.User trial = StubServer.store.byUid(String.valueOf(app().user.user_id));
		Map<String, Object> card = new LinkedHashMap<String, Object>();
		card.put("cid", "trial-card-21");
		// A card saved under the trial account lets the test see afterwards whether trial records
		// move to the real account.
		StubServer.store.put(trial, "cards", card);
		Store.User u = StubServer.store.addUser("13800021022", "secret21", Store.STATUS_NORMAL);
		// With this flag set, the login is expected to bind: afterwards the flag is cleared, the
		// trial user is gone from the store and its card sits under the new account.
		ClearTopUtility.isBindToRegister = true;

		ActivityLogin a = login(start(), "13800021022", "secret21");
		assertEquals(ActivityMain.class.getName(), nextStarted(5000).getComponent().getClassName());
		assertTrue(a.isFinishing());
		assertFalse(ClearTopUtility.isBindToRegister);
		assertEquals(u.uid, app().user.user_id.intValue());
		assertNull(StubServer.store.byUid(String.valueOf(trial.uid)));
		assertTrue(u.records("cards").containsKey("trial-card-21"));
	}

	@Test
	public void wrongPasswordShowsServerRefusal() throws Exception {
		StubServer.store.addUser("13800021023", "secret21", Store.STATUS_NORMAL);
		ActivityLogin a = login(start(), "13800021023", "secret22");
		assertTrue(idleUntil(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()), 30000));
		assertFalse(a.isFinishing());
		// nextStarted(0) must give null: a refused login opens no further screen.
		assertNull(nextStarted(0));
		assertEquals(0, app().user.user_id.intValue());
	}

	@Test
	public void missingInputOrNetworkSendsNothing() throws Exception {
		// An empty password is caught by a dialog before any request. Then, with the active
		// network removed, a complete form stops at the network-check dialog.
		login(start(), "13800021024", "");
		assertEquals("请输入密码", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Setting a null active network info is how the test presents the device as offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		login(start(), "13800021024", "secret21");
		assertEquals("检查网络", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		// Idling lets a stray request or screen start appear before the test asserts that none
		// did.
		idle(500);
		assertNull(nextStarted(0));
	}

	@Test
	public void loginForAccountManagerOnlyReturnsOk() throws Exception {
		StubServer.store.addUser("13800021025", "secret21", Store.STATUS_NORMAL);
		// With the account-manager login action, a successful login finishes the screen with
		// RESULT_OK and does not open main.
		ActivityLogin a = login(start().setAction(Constant.ACCOUNT_LOGIN_ACTION), "13800021025", "secret21");
		assertTrue(idleUntil(a::isFinishing, 30000));
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertNull(nextStarted(0));
	}

	@Test
	public void forgotPasswordOpensResendPwd() throws Exception {
		ActivityLogin a = launch(start());
		((CommonTopView) a.findViewById(R.id.activity_login_top)).getForgetPsdButton().performClick();
		assertEquals(ActivityResendPwd.class.getName(), nextStarted(1000).getComponent().getClassName());
	}
}
