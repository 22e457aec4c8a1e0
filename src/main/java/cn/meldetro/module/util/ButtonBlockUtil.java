/*
 * Disables clicks on a view and posts a task to the view that makes it clickable again 300 ms
 * later, whatever its clickable state was before.
 */
package cn.meldetro.module.util;

import android.view.View;

public class ButtonBlockUtil {
	public static void block300ms(final View paramView) {
		if (paramView != null) {
			paramView.setClickable(false);
			paramView.postDelayed(new Runnable() {
				public void run() {
					paramView.setClickable(true);
				}
			}, 300L);
		}

	}

}
