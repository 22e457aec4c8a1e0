/*
 * Holds one lock flag: it starts armed, the ASSISTANT_HOME event rearms it, and onResume starts
 * ActivityLockPattern once per arming.
 */
package cn.meldetro.ctrl.util;

import android.content.Intent;
import android.text.TextUtils;

import cn.meldetro.app.MCApplication;
import cn.meldetro.app.MCBaseActivity;
import cn.meldetro.app.lockpattern.ActivityLockPattern;

/**
 * 手势密码锁: app从后台回到前台时, 界面恢复前先要求输入手势密码.
 */
public class LockPatternUtil {
	private MCApplication mcApp;
	private boolean toFocus = true;	// 下次界面恢复时需要解锁

	public LockPatternUtil(MCApplication mcApp) {
		this.mcApp = mcApp;
		mcApp.eventAssistant.register("ASSISTANT_HOME", 0, new Runnable() {
			@Override public void run() {
				setToFocus(true);
			}
		});
	}

	public void setToFocus(boolean toFocus) {
		this.toFocus = toFocus;
	}

	public void onResume(MCBaseActivity activity) {
		// Needs the lock enabled (lockpattern non-zero) and a stored password; otherwise the flag
		// stays set.
		if (toFocus && mcApp.setting.lockpattern != 0 && !TextUtils.isEmpty(mcApp.setting.lockpassword)) {
			// Cleared before starting the lock screen, so further onResume calls do nothing until
			// rearmed.
			toFocus = false;
			activity.startActivity(new Intent(activity, ActivityLockPattern.class).putExtra("from", true));
		}
	}
}
