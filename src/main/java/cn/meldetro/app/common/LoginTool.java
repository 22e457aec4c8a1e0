/*
 * Logs a user in, or in bind mode logs in through the bind request, while a progress dialog is
 * shown, then handles the reply on the thread that called onLogin. On success it sets RESULT_OK
 * and may register a system account. It then either finishes or navigates through ClearTopUtility,
 * choosing the route from the launching intent's action, isRegister and isBind.
 */
package cn.meldetro.app.common;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Parcelable;
import android.widget.Toast;

import cn.meldetro.app.MCBaseActivity;
import cn.meldetro.ctrl.accountsync.Authenticator;
import cn.meldetro.ctrl.cleartop.ClearTopUtility;
import cn.meldetro.ctrl.counts.CountsSetting;
import cn.meldetro.ctrl.http.SameExecute;
import cn.meldetro.ctrl.models.RtOther;
import cn.meldetro.ctrl.util.SystemCompatibility;
import cn.meldetro.framework.utils.DateUtils;

import com.umeng.analytics.MobclickAgent;

public class LoginTool {

	private boolean isBind = false;
	private MCBaseActivity mContext;
	
	/**
	 * Set by the caller before onLogin to take the register branch on success; only onBack reads
	 * it.
	 */
	public boolean isRegister = false;
	
	public LoginTool(MCBaseActivity mContext) {
		this.mContext = mContext;

		// Fixed here, so a later change of user_status does not switch this instance between bind
		// and plain login.
		isBind = (mContext.mcApp.user.user_status == 1);
	}
	
	public void onLogin(String strAccount, String strPwd) {
		
		mContext.mumShow("登录","正在登录中",null);
		
		// The Handler binds to the calling thread's Looper, so onLogin must run on a Looper thread
		// such as the UI thread; the HTTP callback is posted back there because onBack touches
		// dialogs, toasts and the activity.
		final Handler handler = new Handler();
		SameExecute.HttpBack<RtOther> httpBack = new SameExecute.HttpBack<RtOther>() {
			@Override
			public void onHttpBack(final RtOther rt, int errcode, String errinfo) {
				handler.post(new Runnable(){
					@Override
					public void run() {
						onBack(rt);
					}
				});
			}
		};
		
		if(isBind)
			mContext.mcApp.httpUtil.requestLoginBind(strAccount, strPwd, httpBack);
		else
			mContext.mcApp.httpUtil.requestLogin(strAccount, strPwd, httpBack);
	}
	
	private void onBack(RtOther rt) {

		boolean isFirst = false;
		
		mContext.mumDismiss();
		
		ClearTopUtility ctUtil = new ClearTopUtility();
		
		// A null reply means no response arrived; a reply with a non-zero result shows its own
		// errinfo instead.
		if(rt == null) {
			Toast.makeText(mContext, "通信失败", Toast.LENGTH_SHORT).show();
		} else if(rt.result.intValue() == 0) {

				mContext.setResult(Activity.RESULT_OK);
				
				Parcelable response = null;
				Intent intent = mContext.getIntent();
				// The authenticator response extra is read only when the intent has extras;
				// otherwise null is passed to addAccount.
				if (intent.getExtras() != null)
					response = mContext.getIntent().getExtras().getParcelable(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);

				if(SystemCompatibility.brandCompat(mContext.mcApp))
					Authenticator.addAccount(mContext, mContext.mcApp.user.user_account, mContext.mcApp.user.user_password, response);
				
				// Launched with this action, the activity only finishes, handing RESULT_OK back to
				// its caller without navigating.
				if (intent.getAction() != null && intent.getAction().equals("com.meldetro.account.login")) {
					mContext.finish();
				} 
				else if (isRegister) {
					MobclickAgent.onEvent(mContext, CountsSetting.SUCCESS_REGISTER_USE_NUMBER);
					// In bind mode a registration makes two clearTopImport calls, first 9 then 10,
					// with the static isBindToRegister flag set to true before them.
					if (isBind)  {
						ClearTopUtility.isBindToRegister = true;
						ctUtil.clearTopImport(mContext, 9, null, true);
					}
					ctUtil.clearTopImport(mContext, 10, null, true);
					
				}
				else {
					if(isBind) {
						ClearTopUtility.isBindToRegister = false;
						ctUtil.clearTopImport(mContext, 9, null, true);
					}
					else {
						// A login counts as first when CheckLogin reports true or the user id, as
						// text, is not contained in the stored firstLoginUmeng value.
						isFirst = DateUtils.CheckLogin(mContext, System.currentTimeMillis())  || !mContext.mcApp.firstLoginUmeng.getValue().contains(mContext.mcApp.user.user_id + "");
						
						if(isFirst) {
							MobclickAgent.onEvent(mContext, CountsSetting.SUCCESS_LOGIN_USE_NUMBER);
							if (DateUtils.CheckLogin(mContext,System.currentTimeMillis()))  
								mContext.mcApp.firstLoginUmeng.setValue();
							mContext.mcApp.firstLoginUmeng.initShared(mContext.mcApp.user.user_id);
						}
						
						ctUtil.clearTopImport(mContext, 8, null, true);	
					}
				}
			} else
				Toast.makeText(mContext, rt.errinfo, Toast.LENGTH_SHORT).show();
	}
}
