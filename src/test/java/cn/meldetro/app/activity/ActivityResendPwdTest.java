/*
 * Tests the forgotten-password screen; send types a phone number and taps resend. For a registered
 * number, the screen finishes after a toast naming that number, and the stub's last SMS to it
 * contains the number. An unregistered number gets the server's refusal toast. A malformed one is
 * stopped by a dialog before the server is asked.
 */
package cn.meldetro.app.activity;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.meldetro.app.HostRun;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.stub.server.Store;
import cn.meldetro.stub.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ActivityResendPwdTest extends HostRun {

	private static ActivityResendPwd send(String phone) throws Exception {
		ActivityResendPwd a = launch(ActivityResendPwd.class);
		((EditText) a.findViewById(R.id.resendpwd_account_et)).setText(phone);
		a.findViewById(R.id.resendpwd_resendpwd_btn).performClick();
		return a;
	}

	@Test
	public void forgotPasswordSendsAccountInfoToPhone() throws Exception {
		StubServer.store.addUser("13800021031", "secret21", Store.STATUS_NORMAL);
		ActivityResendPwd a = send("13800021031");
		assertTrue(idleUntil(a::isFinishing, 30000));
		assertEquals("正在将账户信息发送至13800021031", ShadowToast.getTextOfLatestToast());
		assertTrue(StubServer.lastSms("13800021031").contains("13800021031"));
	}

	@Test
	public void unregisteredPhoneShowsServerRefusal() throws Exception {
		ActivityResendPwd a = send("13900021032");
		assertTrue(idleUntil(() -> "该手机号未注册".equals(ShadowToast.getTextOfLatestToast()), 30000));
		assertFalse(a.isFinishing());
	}

	@Test
	public void phoneNotElevenMainlandDigitsIsRefused() throws Exception {
		// Ten digits fails the eleven-digit check on the device, so a dialog appears and the
		// screen stays open.
		ActivityResendPwd a = send("1380002103");
		assertEquals("请检查手机号码", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		// A short idle lets a delayed finish show up before the test asserts that the screen is
		// still open.
		idle(300);
		assertFalse(a.isFinishing());
	}
}
