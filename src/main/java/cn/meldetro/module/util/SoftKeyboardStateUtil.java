/*
 * Registers itself on the root view's layout observer and, after each layout, compares the full
 * root height with the visible window height. Listeners hear only changes of the open state, and
 * an opening passes the height difference along.
 */
package cn.meldetro.module.util;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * 监听软键盘的弹出与收起: 根布局可见区域比整体高度少了较多(超过100dip)时认为键盘已弹出.
 */
public class SoftKeyboardStateUtil implements ViewTreeObserver.OnGlobalLayoutListener {
	public interface SoftKeyboardStateListener {
		void onSoftKeyboardOpened(int keyboardHeightInPx);

		void onSoftKeyboardClosed();
	}

	private final View rootView;
	private final List<SoftKeyboardStateListener> listeners = new ArrayList<SoftKeyboardStateListener>();
	private boolean isOpened = false;

	public SoftKeyboardStateUtil(View rootView) {
		this.rootView = rootView;
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
	}

	public void addSoftKeyboardStateListener(SoftKeyboardStateListener listener) {
		listeners.add(listener);
	}

	@Override
	public void onGlobalLayout() {
		Rect r = new Rect();
		rootView.getWindowVisibleDisplayFrame(r);
		int heightDiff = rootView.getRootView().getHeight() - (r.bottom - r.top);
		// The 100dp threshold scales with density, so at density 3 the gap must exceed 300px.
		boolean opened = heightDiff > 100 * rootView.getResources().getDisplayMetrics().density;
		// Firing only on a change keeps repeated layouts from repeating the callbacks.
		if (opened != isOpened) {
			isOpened = opened;
			for (SoftKeyboardStateListener one : listeners) {
				if (opened) {
					one.onSoftKeyboardOpened(heightDiff);
				} else {
					one.onSoftKeyboardClosed();
				}
			}
		}
	}
}
