/*
 * Checks that adding an account twice under one phone number leaves a single account of
 * Constant.ACCOUNT_TYPE whose stored password is the second MD5 hash, so a repeat login renews the
 * password instead of adding an account.
 */
package cn.meldetro.ctrl.accountsync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.meldetro.app.HostRun;
import cn.meldetro.ctrl.http.MD5;

import static org.junit.Assert.assertEquals;

public class AuthenticatorTest extends HostRun {

	@Test
	public void addAccountPutsTheAccountInAndLaterLoginsOnlyRenewItsPassword() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		Authenticator.addAccount(host, "13800021081", MD5.encode("pass123"), null);
		// Same name again with a new hash: the assertions below need this call to update the
		// account, not add another.
		Authenticator.addAccount(host, "13800021081", MD5.encode("pass124"), null);
		AccountManager am = AccountManager.get(app());
		Account[] all = am.getAccountsByType(Constant.ACCOUNT_TYPE);
		assertEquals(1, all.length);
		assertEquals("13800021081", all[0].name);
		assertEquals(MD5.encode("pass124"), am.getPassword(all[0]));
	}
}
