/*
 * Checks what the banner row of the main screen shows and what a tap on it does, using the stub
 * server and its AppTips notice. banner reads the row's text. openTrial writes a trial login
 * straight into the app's user state and preferences instead of going through the login screen,
 * then waits for a first sync before launching. The @After hook blanks the notice so that one
 * test's notice does not carry into the next.
 */
package cn.meldetro.app.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.meldetro.app.HostRun;
import cn.meldetro.app.activity.ActivityLogin;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.api.AssistantApi;
import cn.meldetro.ctrl.modelsxml.XmlIsRun;
import cn.meldetro.framework.GaoPreferences.PreferencesManager;
import cn.meldetro.stub.server.AppTips;
import cn.meldetro.stub.server.StubServer;
import cn.meldetro.stub.server.Store;

import static cn.meldetro.app.main.FragmentMainTest.card;
import static cn.meldetro.app.main.FragmentMainTest.openMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The banner above the list: the server's notice, and the trial account's reminder to back up. */
public class FragmentMainBannerTest extends HostRun {

	@After
	public void noNotice() {
		AppTips.set("", "");
	}

	/**
	 * Returns null instead of text when the row is not VISIBLE, so tests can assert that there is
	 * no banner with assertNull.
	 */
	static String banner(ActivityMain a) {
		if (a.findViewById(R.id.main_right_uploadfail_ll).getVisibility() != View.VISIBLE)
			return null;
		return ((android.widget.TextView) a.findViewById(R.id.main_right_uploadfail_tv)).getText().toString();
	}

	/** A trial account (no phone), with a card or not, signed in on the phone, and the main screen opened. */
	static ActivityMain openTrial(boolean withCard) throws Exception {
		Store.User trial = StubServer.store.addUser("", "", Store.STATUS_TRIAL);
		if (withCard)
			StubServer.store.put(trial, "cards", card("bn" + trial.uid, "张三", "甲公司", ""));
		app().user.user_id = trial.uid;
		app().user.user_token = trial.token;
		app().user.user_status = Store.STATUS_TRIAL;
		app().isrun.islogin = XmlIsRun.YES;
		PreferencesManager.putEx(app(), app().user);
		AssistantApi.onHttpLogin(app()); // as the trial login leaves it
		// Launching only after get_time_sync turns positive means the trial cards are already
		// local, so the backup reminder can take them into account.
		assertTrue(idleUntil(() -> app().user.get_time_sync > 0, 30000));
		ActivityMain a = launch(ActivityMain.class);
		idle(500);
		return a;
	}

	@Test
	public void theServersNoticeRunsInTheBannerAndATapDoesNothing() throws Exception {
		AppTips.set("1", "今晚22点起系统维护一小时");
		ActivityMain a = openMain("13915000001", card("bn1a", "张三", "甲公司", ""));
		// Runs the notice poll by hand instead of waiting for its timer, so the notice set above
		// reaches the banner within the wait.
		app().syncNotice.run(); // the notice timer's next round
		assertTrue(idleUntil(() -> "今晚22点起系统维护一小时".equals(banner(a)), 30000));
		a.findViewById(R.id.main_right_uploadfail_ll).performClick();
		// No alert dialog appearing is how the test shows that a tap on a server notice does
		// nothing.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void aTrialAccountWithCardsIsAskedToBackUpAndTheBannerLeadsToLogin() throws Exception {
		ActivityMain a = openTrial(true);
		assertEquals("登录账号，备份您的名片", banner(a));
		a.findViewById(R.id.main_right_uploadfail_ll).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("登录后名片将备份到云端，换手机也不会丢失", shadowOf(ask).getMessage().toString());
		assertEquals("立即登录", ask.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Intent login = nextStarted(2000);
		assertEquals(ActivityLogin.class.getName(), login.getComponent().getClassName());
		assertEquals("com.meldetro.account.login", login.getAction());
	}

	@Test
	public void aTrialAccountWithoutCardsAndAnAccountGetNoBackupBanner() throws Exception {
		assertNull(banner(openTrial(false)));
		// An account with a phone and cards also gets no banner, so the backup reminder is tied to
		// trial accounts.
		assertNull(banner(openMain("13915000003", card("bn3a", "李四", "乙公司", ""))));
	}
}
