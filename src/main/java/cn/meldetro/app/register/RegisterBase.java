/*
 * Shared base for the registration steps (phone number, captcha, password). A step sends a
 * request, stores its id, and passes the RtBase answer to sendMessage, which turns it into a
 * handler message. The handler calls doSuccess for result 0, doStartCountDown for STARTTIMER, and
 * doFailed with the error text for anything else. Cancelling the progress dialog clears the
 * activity's show-next flag and cancels the stored request id.
 */
package cn.meldetro.app.register;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import cn.meldetro.ctrl.http.HttpUtil;
import cn.meldetro.ctrl.models.RtBase;
import cn.meldetro.module.logutil.LogUtil;

/**
 * Description : 输入手机号，验证码，密码操作的父类
 * 
 */
public abstract class RegisterBase implements View.OnClickListener {

	protected static final int HTTP_FAILED = 1;
	protected static final int HTTP_SUCCESS = 0;
	protected static final int STARTTIMER = 40;

	/**
	 * Step numbers passed to requestRegister as the request type and to showViewByStep as from/to
	 * steps.
	 */
	protected static final int PHONENUM = 1;
	protected static final int CAPTCHA = 2;
	protected static final int PASSWORD = 3;

	protected ActivityRegister activity;
	protected ProgressDialog mProgressDialog;
	/**
	 * Holds the id returned by the latest requestRegister call; -1 until a request is made. The
	 * cancel listener uses it to cancel that request.
	 */
	protected int id = -1;

	/**
	 * A failure whose message obj is null is reported with the generic failure text.
	 */
	protected Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			LogUtil.print("result", msg.what + "");
			switch (msg.what) {
			case HTTP_SUCCESS:
				/**
				 * 请求成功
				 */
				doSuccess();
				break;
			case STARTTIMER:
				doStartCountDown();
				break;
			default:
				/**
				 * 错误
				 */
				String obj = msg.obj != null ? msg.obj.toString() : "通讯失败！";
				doFailed(obj);
				break;
			}
		}
	};

	protected abstract void doFailed(String obj);

	protected abstract void doSuccess();

	protected void doStartCountDown() {
	}

	/**
	 * Uses the server's result code directly as the message what, so result 0 reaches doSuccess. A
	 * null response is sent as HTTP_FAILED with the communication-failure text.
	 */
	protected void sendMessage(RtBase rt) {
		Message msg = handler.obtainMessage();
		if (rt != null) {
			msg.what = rt.result;
			LogUtil.print("result", "" + rt.result);
			msg.obj = rt.errinfo;
			handler.sendMessage(msg);
		} else {// 通信失败
			msg.what = HTTP_FAILED;
			msg.obj = "通讯失败！";
			handler.sendMessage(msg);
		}
	}

	/**
	 * The dialog is indeterminate and cancellable. Cancelling sets show-next to false, so a
	 * success arriving later does not move to the next step, and cancels the request with the
	 * stored id.
	 */
	protected void showProgressDialog(Context context, String message) {
		mProgressDialog = ProgressDialog.show(context, null, message, true);
		mProgressDialog.setCancelable(true);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				activity.setIsShowNext(false);
				HttpUtil httpUtil = new HttpUtil(activity.mcApp);
				httpUtil.cancelOne(id);
			}
		});
	}

}
