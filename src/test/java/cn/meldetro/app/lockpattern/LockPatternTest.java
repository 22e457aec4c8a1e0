/*
 * Tests turning the lock pattern on and off in settings, and the lock screen shown when the app
 * returns. draw measures and lays out the pattern view at 300 × 300 px, then sends a DOWN, MOVEs
 * and an UP through the centres of a 3 × 3 grid, so no real layout pass is needed. The first test
 * sets a pattern by drawing it twice, checks that it is stored as the string of point indexes, and
 * then fails it twice on the lock screen. The second test starts from a stored pattern and turns
 * it off by drawing that pattern.
 */
package cn.meldetro.app.lockpattern;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import cn.meldetro.app.HostRun;
import cn.meldetro.app.simple.ActivitySetting;
import cn.meldetro.app.simple.ActivitySettingLockPattern;
import cn.meldetro.bcontacts.activity.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LockPatternTest extends HostRun {

	/** Draws the points (0..8, row by row) on the screen's pattern view, as a finger does. */
	private static void draw(Activity a, int... points) {
		View v = a.findViewById(R.id.lock_pattern_set_view);
		v.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 300, 300);
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < points.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			// Point p sits in column p % 3 and row p / 3, at the centre of a 100 px cell. For
			// example, point 5 is at x = 50 + 200 = 250 and y = 50 + 100 = 150.
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 50 + 100 * (points[i] % 3), 50 + 100 * (points[i] / 3), 0));
		}
		int last = points[points.length - 1];
		// The UP is sent at the last point, so the gesture ends there.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50 + 100 * (last % 3), 50 + 100 * (last / 3), 0));
	}

	private static ActivitySettingLockPattern toggle() throws Exception {
		ActivitySettingLockPattern s = launch(ActivitySettingLockPattern.class);
		// Taps the checkbox inside the lock row. Turning the lock on starts the set screen, and
		// turning it off starts the lock screen.
		s.findViewById(R.id.simple_lock_pattern_check_ll).findViewById(R.id.simple_corner_check_box_cb).performClick();
		return s;
	}

	@Test
	public void turnOnDrawingTwiceThenComingBackAsksAndTwoWrongSendTheAppBack() throws Exception {
		ActivitySettingLockPattern s = toggle();
		Intent setIt = nextStarted(1000);
		Activity set = launch(setIt);
		draw(set, 0, 1, 2, 5);
		// Drawing the same pattern a second time confirms it; points 0, 1, 2, 5 are then stored as
		// "0125".
		draw(set, 0, 1, 2, 5);
		assertEquals(ActivitySettingLockPattern.LOCKPATTERN_SET_SUCCESS, shadowOf(set).getResultCode());
		// The set screen's result is handed to settings by hand, and settings applies it when the
		// result arrives.
		shadowOf(s).receiveResult(setIt, shadowOf(set).getResultCode(), null);
		assertTrue(app().setting.lockpattern != 0);
		assertEquals("0125", app().setting.lockpassword);

		// Launching any screen now must first start ActivityLockPattern.
		app().lockPatternUtil.setToFocus(true);	// the app went to the back
		launch(ActivitySetting.class);
		Intent lockIt = nextStarted(1000);
		assertEquals(ActivityLockPattern.class.getName(), lockIt.getComponent().getClassName());
		Activity lock = launch(lockIt);
		draw(lock, 3, 4, 5);
		// One wrong pattern keeps the lock screen open; the second closes it with the two-failures
		// toast.
		assertFalse(lock.isFinishing());
		draw(lock, 6, 7, 8);
		assertTrue(lock.isFinishing());
		assertEquals("输入错误次数达两次", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void turnOffAsksForTheCurrentPattern() throws Exception {
		app().setting.lockpattern = 1;
		// The stored pattern 0, 4, 8 is the diagonal drawn below.
		app().setting.lockpassword = "048";
		ActivitySettingLockPattern s = toggle();
		Intent it = nextStarted(1000);
		Activity lock = launch(it);
		draw(lock, 0, 4, 8);
		assertEquals(ActivitySettingLockPattern.LOCKPATTERN_LOGIN_SUCCESS, shadowOf(lock).getResultCode());
		shadowOf(s).receiveResult(it, shadowOf(lock).getResultCode(), null);
		// Turning the lock off clears both the flag and the stored pattern.
		assertEquals(0, app().setting.lockpattern.intValue());
		assertNull(app().setting.lockpassword);
	}
}
