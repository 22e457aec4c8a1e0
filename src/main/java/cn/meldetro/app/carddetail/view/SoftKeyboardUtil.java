package cn.meldetro.app.carddetail.view;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches the window layout and reports when the soft keyboard's height changes.
 */
public class SoftKeyboardUtil {

	public interface OnSoftKeyboardChangeListener {
		void onSoftKeyBoardChange(int softKeybardHeight, boolean visible);
	}

	/**
	 * The keyboard height is the part of the root view below the visible frame. It counts as
	 * shown when it covers more than a quarter of the root view. The listener hears each change
	 * of height, the first layout included.
	 */
	public static void observeSoftKeyboard(Activity activity, final OnSoftKeyboardChangeListener listener) {
		final View decorView = activity.getWindow().getDecorView();
		decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			private int lastHeight = -1;

			@Override
			public void onGlobalLayout() {
				Rect rect = new Rect();
				decorView.getWindowVisibleDisplayFrame(rect);
				int rootHeight = decorView.getRootView().getHeight();
				int height = Math.max(0, rootHeight - rect.bottom);
				if (height != lastHeight) {
					lastHeight = height;
					listener.onSoftKeyBoardChange(height, height > rootHeight / 4);
				}
			}
		});
	}
}
