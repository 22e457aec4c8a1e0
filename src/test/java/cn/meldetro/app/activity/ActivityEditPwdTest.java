/*
 * Covers the password change screen against the stub server. account adds a user with password
 * pass123 and signs in, and change fills the three fields and taps done. A successful change must
 * update both the server's md5 copy and the app's stored MD5 of the new password. Refused or
 * invalid input must leave the server copy at the old value.
 */
package cn.meldetro.app.activity;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import cn.meldetro.app.HostRun;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.http.MD5;
import cn.meldetro.stub.server.Store;
import cn.meldetro.stub.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ActivityEditPwdTest extends HostRun {

	/**
	 * Returns as soon as done is tapped, without waiting, so each caller idles or polls before
	 * checking the toast, the server or the finishing state.
	 */
	private static ActivityEditPwd change(String old, String pwd, String again) throws Exception {
		ActivityEditPwd a = launch(ActivityEditPwd.class);
		((EditText) a.findViewById(R.id.edit_pwd_pre_pwd_et)).setText(old);
		((EditText) a.findViewById(R.id.edit_pwd_new_pwd_et)).setText(pwd);
		((EditText) a.findViewById(R.id.edit_pwd_again_pwd_et)).setText(again);
		a.findViewById(R.id.edit_pwd_done_btn).performClick();
		return a;
	}

	/** A new account of the stub server, logged in through the app's own login. */
	private static Store.User account(String phone) throws Exception {
		Store.User u = StubServer.store.addUser(phone, "pass123", Store.STATUS_NORMAL);
		signIn(phone, "pass123");
		return u;
	}

	@Test
	public void changePasswordOnServerAndApp() throws Exception {
		Store.User u = account("13800021041");
		ActivityEditPwd a = change("pass123", "newpass21", "newpass21");
		assertTrue(idleUntil(a::isFinishing, 30000));
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Store.md5("newpass21"), u.password);
		assertEquals(MD5.encode("newpass21"), app().user.user_password);
	}

	@Test
	public void wrongOldPasswordIsRefusedBy305() throws Exception {
		Store.User u = account("13800021042");
		ActivityEditPwd a = change("pass124", "newpass21", "newpass21");
		// The refusal arrives as a toast only after the server round trip, so the test polls for
		// it instead of checking at once.
		assertTrue(idleUntil(() -> "旧密码输入错误".equals(ShadowToast.getTextOfLatestToast()), 30000));
		assertFalse(a.isFinishing());
		assertEquals(Store.md5("pass123"), u.password);
	}

	@Test
	public void newPasswordCheckedBeforeSending() throws Exception {
		Store.User u = account("13800021043");
		// Five characters breaks the 6 to 16 length rule shown in the toast. The next call has
		// valid lengths, but its two new-password fields differ.
		change("pass123", "new21", "new21");
		assertEquals("新密码为6~16个字符", ShadowToast.getTextOfLatestToast());
		change("pass123", "newpass21", "newpass22");
		assertEquals("两次输入密码不一致", ShadowToast.getTextOfLatestToast());
		// Idling gives a request that was sent anyway time to reach the stub before the server
		// password is compared.
		idle(500);
		assertEquals(Store.md5("pass123"), u.password);
	}
}
