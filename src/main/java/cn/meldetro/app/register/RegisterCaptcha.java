/*
 * Handles the captcha step. Three text boxes mirror the characters of one hidden edit text. The
 * resend button also acts as the countdown label and as the "继续" button. A Timer posts STARTTIMER
 * every 1.2 s, and doStartCountDown counts from 30 down and stops below zero. Typing three
 * characters pauses the countdown and turns the button into "继续", and clicking it sends the
 * captcha check. isSendMessge tells doSuccess whether it is answering a resend or a check.
 */
package cn.meldetro.app.register;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import cn.meldetro.api.Api;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.http.SameExecute;
import cn.meldetro.ctrl.models.RtBase;
import cn.meldetro.module.logutil.LogUtil;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Description : 输入验证码操作
 * 
 */
public class RegisterCaptcha extends RegisterBase implements TextWatcher {

	private static final int TIMECOUNT = 30;
	private int timerCount;
	/**
	 * Set before a resend request so the next doSuccess starts the countdown instead of advancing;
	 * doSuccess clears it.
	 */
	private boolean isSendMessge = false;
	private Timer mTimer;
	private TimerTask mTimerTask;

	public RegisterCaptcha(ActivityRegister activity) {
		super();
		this.activity = activity;
		mTimer = new Timer();
	}

	/**
	 * Three characters pause the countdown; any other length resumes it from the current
	 * timerCount without resetting it. All three boxes are cleared and then the first length boxes
	 * are refilled, so verifyList is indexed up to length - 1.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		LogUtil.print("result", "onTextChanged");
		int length = s.length();
		if (length == 3) {
			pauseCountDown();
		} else {
			restartCountDown();
		}
		for (int i = 0; i < 3; i++) {
			activity.verifyList.get(i).setText("");
		}

		for (int i = 0; i < length; i++) {
			activity.verifyList.get(i).setText(s.subSequence(i, i + 1));
		}

	}

	/**
	 * Resets the count to 30 and starts ticking immediately.
	 */
	public void startCountDown() {
		LogUtil.print("result", "startCountDown");
		timerCount = TIMECOUNT;
		restartCountDown();
	}

	@Override
	public void onClick(View v) {
		// Set before handling the click so that a dialog cancelled earlier does not block
		// advancing after this request.
		activity.setIsShowNext(true);
		switch (v.getId()) {
		case R.id.register_captcha_first_tv:
		case R.id.register_captcha_second_tv:
		case R.id.register_capcha_third_tv:
			Api.showKeyBoard(activity, activity.register_verify_captcha_et);
			break;
		case R.id.register_resend_captcha_btn:
			checkCaptcha();
			break;
		}
	}

	@Override
	protected void doStartCountDown() {
		LogUtil.print("result", "doStartCountDown");
		// Post-decrement shows the current value first: starting at 30 the label shows 30 down to
		// 0. After showing 0 the count is -1, so the timer stops. That is 31 ticks, about 37 s at
		// 1.2 s each.
		activity.resend_captcha_btn.setText("重新发送验证短信(" + (timerCount--) + ")");
		if (timerCount < 0) {
			cancelTimer();
			activity.resend_captcha_btn.setText("重新发送验证短信");
		}
	}

	@Override
	protected void doSuccess() {
		mProgressDialog.dismiss();
		if (isSendMessge) {// 已发送验证码操作
			isSendMessge = false;
			startCountDown();// 开始计时
		} else {// 检查验证码是否正确操作
			// After a correct captcha the countdown is stopped and the screen moves to the
			// PASSWORD step if show-next is still set.
			cancelTimer();
			activity.resend_captcha_btn.setText("继续");
			if (activity.isShowNext()) {
				activity.showViewByStep(CAPTCHA, PASSWORD);
			}
			startCountDown();// 开始计时
			activity.register_verify_captcha_et.setText("");// 清空验证码
		}
	}

	@Override
	protected void doFailed(String obj) {
		mProgressDialog.dismiss();
		Api.showMessageToast(activity, obj, false);// 输出提示
	}

	private void checkCaptcha() {
		// The button label selects the action: "继续" checks the entered captcha, and any other
		// label resends only once the countdown has run out. timerCount starts at 0, so a resend
		// needs a countdown that has already finished.
		if ("继续".equals(activity.resend_captcha_btn.getText().toString().trim())) {// 检查验证码是否正确
			showProgressDialog(activity, "正在检查验证码是否正确");
			id = activity.mcApp.httpUtil.requestRegister(CAPTCHA,
					activity.register_verify_captcha_et.getText().toString()
							.trim(), new SameExecute.HttpBack<RtBase>() {

						@Override
						public void onHttpBack(RtBase rt, int op, String info) {
							sendMessage(rt);
						}
					});
		} else {// 重新发送验证码按钮
			if (timerCount < 0) {
				activity.register_verify_captcha_et.setText("");// 清空验证码
				sendMessageForCaptcha();
			}
		}

	}

	/**
	 * 发送验证短信
	 */
	private void sendMessageForCaptcha() {
		isSendMessge = true;
		String phone_number = activity.register_phonenum_et.getText().toString()
				.trim();
		if (isValidPhoneNum(phone_number)) {
			showProgressDialog(activity, "正在发送验证短信");
			if (activity.mcApp != null) {

				id = activity.mcApp.httpUtil.requestRegister(PHONENUM,
						phone_number, new SameExecute.HttpBack<RtBase>() {

							@Override
							public void onHttpBack(RtBase rt, int op,
									String info) {
								sendMessage(rt);
							}
						});
			} else {
				LogUtil.print("APP", "mcApp为空");
			}
		}
	}

	/**
	 * 检查手机号是否正确
	 */
	private boolean isValidPhoneNum(String phone_number) {
		// Accepts exactly 11 digits starting with 13, 14, 15, 17 or 18; for example "13" followed
		// by nine digits passes and anything starting with 16 is rejected.
		Pattern mPattern = Pattern.compile("^(13|14|15|17|18)\\d{9}$");
		Matcher matcher = mPattern.matcher(phone_number);

		if (matcher.find()) {
			return true;
		} else {
			new AlertDialog.Builder(activity)
					.setTitle("请检查手机号码")
					// 设置标题
					.setMessage(
							"请检查您输入的手机号码是否有误，目前我们只支持大陆手机。")
					// 设置内容
					.setPositiveButton("OK",// 设置确定按钮
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).show();
			return false;
		}
	}

	/**
	 * Cancels any running task first so only one tick source exists, then schedules a new one on
	 * the shared Timer with no delay and a 1200 ms period. Each tick goes through the handler, so
	 * doStartCountDown runs on the handler's thread.
	 */
	private void restartCountDown() {
		LogUtil.print("result", "restartCountDown");
		cancelTimer();
		mTimerTask = new TimerTask() {

			@Override
			public void run() {
				handler.sendMessage(handler.obtainMessage(STARTTIMER));
			}

		};
		mTimer.schedule(mTimerTask, 0, 1200);
	}

	/**
	 * Only the task is cancelled; the Timer itself stays usable for the next schedule.
	 */
	public void cancelTimer() {
		LogUtil.print("result", "cancelTimer");
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;// 表示取消后的TimerTask的对象不可重用。这样GC就可以回收该对象
		}
	}

	private void pauseCountDown() {
		LogUtil.print("result", "pauseCountDown");
		cancelTimer();
		activity.resend_captcha_btn.setText("继续");
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

}
