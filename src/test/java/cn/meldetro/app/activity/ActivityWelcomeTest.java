/*
 * Checks the welcome screen's two entry buttons and its agreement box. Once the box is ticked,
 * use-directly gets a trial account from the stub server, stores it as the app's user and opens
 * main. Without the tick, neither button starts anything and the app's user id stays 0. Ticking
 * the box then saves the agreement into preferences.
 */
package cn.meldetro.app.activity;

import android.content.Intent;
import android.widget.CheckBox;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.meldetro.app.HostRun;
import cn.meldetro.app.main.ActivityMain;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.modelsxml.XmlIsRun;
import cn.meldetro.ctrl.modelsxml.XmlUserLogin;
import cn.meldetro.framework.GaoPreferences.PreferencesManager;
import cn.meldetro.stub.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ActivityWelcomeTest extends HostRun {

	@Test
	public void useDirectlyGetsTrialAccountAndOpensMain() throws Exception {
		ActivityWelcome welcome = launch(ActivityWelcome.class);
		((CheckBox) welcome.findViewById(R.id.check_box)).performClick();
		welcome.findViewById(R.id.welcome_use_direct_btn).performClick();
		Intent next = nextStarted(5000);
		assertEquals(ActivityMain.class.getName(), next.getComponent().getClassName());
		assertEquals(XmlUserLogin.STATUS_TRIAL, app().user.user_status.intValue());
		// The trial account must be found on the stub by the app's user id and token, showing both
		// came from the server.
		assertNotNull(StubServer.store.byToken(String.valueOf(app().user.user_id), app().user.user_token));
		assertTrue(welcome.isFinishing());
	}

	@Test
	public void buttonsWaitForTheAgreementBox() throws Exception {
		ActivityWelcome welcome = launch(ActivityWelcome.class);
		welcome.findViewById(R.id.welcome_use_direct_btn).performClick();
		welcome.findViewById(R.id.welcome_regishter_btn).performClick();
		assertEquals("请先阅读并同意隐私条款", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// Idling lets any screen start or login reply arrive before the test asserts that none
		// happened.
		idle(500);
		assertNull(nextStarted(0));
		assertEquals(0, app().user.user_id.intValue());
		((CheckBox) welcome.findViewById(R.id.check_box)).performClick();
		// A fresh XmlIsRun is filled from preferences by getEx, so the check reads what was saved,
		// not in-memory state.
		XmlIsRun saved = new XmlIsRun();
		PreferencesManager.getEx(app(), saved);
		assertEquals(1, saved.isAgree.intValue());
	}
}
