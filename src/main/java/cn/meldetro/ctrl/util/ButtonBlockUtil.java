package cn.meldetro.ctrl.util;

import android.view.View;

public class ButtonBlockUtil {

	// 防止按钮重复点击
	public static void block700ms(final View paramView) {
		// A null view is ignored; otherwise clicks stay off until the posted runnable runs after
		// the delay.
		if (paramView != null) {
			paramView.setClickable(false);
			paramView.postDelayed(new Runnable() {
				@Override
				public void run() {
					paramView.setClickable(true);
				}
			}, 700);
		}
	}

	/**
	 * Same as block700ms, but the delay in milliseconds comes from the caller.
	 */
	public static void blocktimes(final View paramView, int time) {
		if (paramView != null) {
			paramView.setClickable(false);
			paramView.postDelayed(new Runnable() {
				@Override
				public void run() {
					paramView.setClickable(true);
				}
			}, time);
		}
	}

}
