/*
 * Checks a drawn pattern against the lock password read from settings at start-up. In the default
 * mode a match closes the screen and clears the lock focus flag, while a second wrong pattern
 * vibrates and sends the task to the background. When the "from" extra is false, a match or a
 * third wrong pattern ends the screen with a LOGIN_SUCCESS or LOGIN_FAILED result for
 * ActivitySettingLockPattern. Pressing back in that mode also fails it.
 */
package cn.meldetro.app.lockpattern;

import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.widget.TextView;

import cn.meldetro.app.MCBaseActivity;
import cn.meldetro.app.simple.ActivitySettingLockPattern;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.module.logutil.LogUtil;

public class ActivityLockPattern extends MCBaseActivity {
	private TextView lockPatternTV;
	private LocusPassWordView lockPatternLoginView;
	/**
	 * Counts wrong patterns; only onPasswordError raises it, and each mode compares it against its
	 * own limit.
	 */
	private int failedCount = 0;
	private String lockPassWord;
	private boolean unlockMode = true;//是否从锁屏启动

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lock_pattern_login);
	}

	@Override
	public void initViews() {
		// A missing extra counts as true.
		unlockMode = getIntent().getBooleanExtra("from",true);
        // Read once here, so a password changed while the screen is open is not seen.
        lockPassWord = mcApp.setting.lockpassword;
        
        lockPatternTV = (TextView) findViewById(R.id.lock_pattern_set_tv);
        lockPatternTV.setText(R.string.draw_password_login);
        lockPatternLoginView = (LocusPassWordView) findViewById(R.id.lock_pattern_set_view);
        
        lockPatternLoginView.setOnCompleteListener(new LocusPassWordView.OnCompleteListener() {
			
			@Override
			public void onComplete(String password) {
				LogUtil.print("failedCount="+failedCount);
				// When unlockMode is true (the default), the screen unlocks the app. When false, it
				// confirms cancelling the lock password.
				if (unlockMode) {
					if(password.equals(lockPassWord)){
						finish();
						mcApp.lockPatternUtil.setToFocus(false);
					}else {
						// Only the first error is forgiven: onPasswordError moves failedCount from
						// 0 to 1, and the next mismatch takes the else branch.
						if(failedCount<1){
							onPasswordError();
						}else{
							vibrate(500);
							showShortToast("输入错误次数达两次");
							moveTaskToBack(true);
							finish();
						}
					}
				} else {
					if(password.equals(lockPassWord)){
						showShortToast("取消锁屏密码成功");
						setResult(ActivitySettingLockPattern.LOCKPATTERN_LOGIN_SUCCESS);
						finish();
					}else {
						// In cancel mode two errors are tolerated (failedCount 0 and 1). The third
						// sets lockpattern back to 1 and returns LOCKPATTERN_LOGIN_FAILED.
						if(failedCount<=1){
							onPasswordError();
						}else{
							vibrate(500);
							showShortToast("输入错误次数超过两次，取消锁屏密码失败,请重试");
							mcApp.setting.lockpattern = 1;
							setResult(ActivitySettingLockPattern.LOCKPATTERN_LOGIN_FAILED);
							finish();
						}
					}
				}
			}
		});
	}
	@Override
	public void initData() {
	}

	@Override
	public void onBackPressed() {
		// In the default mode back does not finish the activity, so the check cannot be dismissed;
		// the whole task just moves to the background.
		if (unlockMode) {
			moveTaskToBack(true);
		} else {
			showShortToast("取消锁屏密码失败");
			setResult(ActivitySettingLockPattern.LOCKPATTERN_LOGIN_FAILED);
			finish();
		}
	}
	private void onPasswordError(){
		vibrate(500);
		showShortToast("输入的密码有误");
		failedCount++;
		// Wipes the drawn pattern so the next attempt starts empty.
		lockPatternLoginView.clearPassword();
	}
	/**
	 * 按给定时长震动
	 * @param milliseconds 震动时长（毫秒）
	 */
	private void vibrate(long milliseconds) {
		Vibrator vib = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
		vib.vibrate(milliseconds);
	}
}
