/*
 * Handles the final password step. The button validates the trimmed password length (6 to 16),
 * stores it with setPwd and sends it as a PASSWORD request whose answer goes through
 * RegisterBase's handler. On success the keyboard is hidden and startUse runs if show-next is
 * still set.
 */
package cn.meldetro.app.register;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import cn.meldetro.api.Api;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.http.SameExecute;
import cn.meldetro.ctrl.models.RtBase;

/**
 * Description : 设置密码操作
 * 
 */
public class RegisterPassword extends RegisterBase {

	public RegisterPassword(ActivityRegister activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.setIsShowNext(true);
		switch (v.getId()) {
		// The "close" broadcast is sent right after setPassword returns, whether or not a request
		// was started and before any answer arrives.
		case R.id.register_password_register_btn:// 立即使用
			setPassword();// 设置密码
			Intent intent = new Intent();
			intent.setAction("close");
			activity.sendBroadcast(intent);
			break;
		}
	}

	@Override
	protected void doSuccess() {
		mProgressDialog.dismiss();
		Api.hideKeyBoard(activity);
		if (activity.isShowNext()) {
			activity.startUse();
		}
	}

	@Override
	protected void doFailed(String obj) {
		mProgressDialog.dismiss();
		Api.showMessageToast(activity, obj, false);
	}

	/**
	 * 设置密码操作
	 */
	private void setPassword() {
		if (isValidPwd()) {
			// The dialog is shown before the request so its cancel listener can later cancel the
			// id stored below.
			showProgressDialog(activity, "正在发送密码");
			String pwd = activity.register_password_et.getText().toString()
					.trim();
			activity.setPwd(pwd);
			id = activity.mcApp.httpUtil.requestRegister(PASSWORD, pwd,
					new SameExecute.HttpBack<RtBase>() {

						@Override
						public void onHttpBack(RtBase rt, int op, String info) {
							sendMessage(rt);
						}
					});

		}
	}

	/**
	 * 检查密码长度是否有效
	 */
	private boolean isValidPwd() {
		// The length is counted on the trimmed text, the same text that is sent.
		int length = activity.register_password_et.getText().toString()
				.trim().length();
		// Bounds are inclusive: a 5-character password is rejected, 6 and 16 are accepted, and 17
		// is rejected.
		if (length < 6 || length > 16) {
			new AlertDialog.Builder(activity).setTitle("密码错误")
					// 设置标题
					.setMessage("密码为6~16个字符")
					// 设置内容
					.setPositiveButton("好",// 设置确定按钮
							null).show();
			return false;
		}
		return true;
	}
}
