/*
 * Phone-number step of registration: it checks the typed number locally, then asks the server to
 * send a verification SMS. Success hides the keyboard and moves the activity from the PHONENUM
 * step to the CAPTCHA step. Failure shows the message text in a toast.
 */
package cn.meldetro.app.register;

import android.app.AlertDialog;
import android.view.View;

import cn.meldetro.api.Api;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.http.SameExecute;
import cn.meldetro.ctrl.models.RtBase;

import java.util.regex.Pattern;

/**
 * Description : 输入手机号操作
 * 
 */
public class RegisterPhoneNum extends RegisterBase {

	public RegisterPhoneNum(ActivityRegister activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// The flag is set before every click, and doSuccess checks it before advancing, so a
		// success that arrives after the flag is cleared does not change the layout.
		activity.setIsShowNext(true);
		switch (v.getId()) {
		case R.id.register_phonenum_register_btn:// 发送验证短信
			sendPhoneNum();
			break;
		}
	}

	@Override
	protected void doSuccess() {
		mProgressDialog.dismiss();
		Api.hideKeyBoard(activity);
		// 短信已发送，进入输入验证码的布局（倒计时在布局移入后开始）
		if (activity.isShowNext()) {
			activity.showViewByStep(PHONENUM, CAPTCHA);
		}
	}

	@Override
	protected void doFailed(String obj) {
		mProgressDialog.dismiss();
		Api.showMessageToast(activity, obj, false);
	}

	/**
	 * 发送手机号，服务器发出验证短信
	 */
	private void sendPhoneNum() {
		String phone_number = activity.register_phonenum_et.getText().toString().trim();
		// Accepts exactly eleven digits beginning with 13, 14, 15, 17 or 18. The anchors reject a
		// twelve-digit entry, and 16 or 19 prefixes fail.
		if (Pattern.compile("^(13|14|15|17|18)\\d{9}$").matcher(phone_number).find()) {
			showProgressDialog(activity, "正在发送验证短信");
			// The handle returned by requestRegister is kept in the inherited id. The server reply
			// is passed unchanged to the inherited sendMessage.
			id = activity.mcApp.httpUtil.requestRegister(PHONENUM, phone_number,
					new SameExecute.HttpBack<RtBase>() {

						@Override
						public void onHttpBack(RtBase rt, int op, String info) {
							sendMessage(rt);
						}
					});
		} else {
			new AlertDialog.Builder(activity).setTitle("请检查手机号码")
					.setMessage("请检查您输入的手机号码是否有误，目前我们只支持大陆手机。")
					.setPositiveButton("OK", null).show();
		}
	}
}
