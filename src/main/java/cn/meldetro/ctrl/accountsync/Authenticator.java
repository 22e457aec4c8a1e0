/*
 * Registers a signed-in user with the system AccountManager and answers an optional add-account
 * request. The response is answered only when it really is an AccountAuthenticatorResponse.
 */
package cn.meldetro.ctrl.accountsync;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;

/**
 * 把登录的账户加入系统的账户管理(AccountManager), 并回复发起添加账户的请求.
 */
public class Authenticator {

	public static void addAccount(Activity activity, String account, String password, Parcelable response) {
		AccountManager am = AccountManager.get(activity);
		// The account is identified by its name together with Constant.ACCOUNT_TYPE.
		// addAccountExplicitly returns false when that pair already exists.
		Account one = new Account(account, Constant.ACCOUNT_TYPE);
		// 账户已存在时只更新密码
		if (!am.addAccountExplicitly(one, password, null)) am.setPassword(one, password);
		// A null response, or one of another type, is skipped, so no result is sent to anyone.
		if (response instanceof AccountAuthenticatorResponse) {
			Bundle result = new Bundle();
			result.putString(AccountManager.KEY_ACCOUNT_NAME, account);
			result.putString(AccountManager.KEY_ACCOUNT_TYPE, Constant.ACCOUNT_TYPE);
			((AccountAuthenticatorResponse) response).onResult(result);
		}
	}
}
