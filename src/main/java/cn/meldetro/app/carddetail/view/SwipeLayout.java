/*
 * FrameLayout that stacks a content view over a right view aligned to its right edge.
 * onInterceptTouchEvent decides when a horizontal drag starts. onTouchEvent then moves the
 * content's translationX between minus the right view's width and 0, and snaps it open or shut on
 * release. Taps on the content close it if open, or else go to the listener. Swiping does nothing
 * until both views are set.
 */
package cn.meldetro.app.carddetail.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * 左滑露出右侧视图的布局. 点击内容时, 已滑开则收回, 否则回调监听.
 */
public class SwipeLayout extends FrameLayout {
	public interface OnContentClickListener {
		void onClick();
	}

	private View mContent, mRight;
	private OnContentClickListener mListener;
	/**
	 * mDownX and mDownY hold the ACTION_DOWN point. mStartX holds the content's translation at
	 * that moment, so a drag on an open row continues from -width.
	 */
	private float mDownX, mDownY, mStartX;
	private boolean mDragging;
	/**
	 * System touch slop: the distance a finger must move before it counts as a drag.
	 */
	private final int mSlop;

	public SwipeLayout(Context context) {
		this(context, null);
	}

	public SwipeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnContentClickListener(OnContentClickListener listener) {
		mListener = listener;
	}

	public void setContentView(View content) {
		// Any earlier content view is removed before the new one is added.
		removeView(mContent);
		mContent = content;
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		content.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A negative translation means the row is open, so the first tap only closes it.
				if (mContent.getTranslationX() < 0) {
					slideTo(0);
				} else if (mListener != null) {
					mListener.onClick();
				}
			}
		});
	}

	public void setRightView(View right) {
		removeView(mRight);
		mRight = right;
		// 右侧视图放在内容下面, 内容左移后才露出
		addView(right, 0, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.RIGHT));
	}

	private void slideTo(float x) {
		mContent.animate().translationX(x).setDuration(200).start();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mDownY = ev.getY();
			mStartX = mContent == null ? 0 : mContent.getTranslationX();
			mDragging = false;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !mDragging && mContent != null && mRight != null) {
			float dx = Math.abs(ev.getX() - mDownX);
			if (dx > mSlop && dx > Math.abs(ev.getY() - mDownY)) {
				mDragging = true;
				// Once dragging, the parent is told to stop intercepting, so it cannot take over
				// the gesture.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mContent == null || mRight == null) {
			return super.onTouchEvent(ev);
		}
		// The right view's width is the furthest the content can slide.
		int width = mRight.getWidth();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			// Clamps to the range from -width to 0. With width 200 and start 0, a move of -250
			// gives -200 and a move of +30 gives 0. With start -200, a move of +50 gives -150.
			mContent.setTranslationX(Math.max(-width, Math.min(0, mStartX + ev.getX() - mDownX)));
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			// 滑过一半则完全滑开, 否则收回
			slideTo(mContent.getTranslationX() < -width / 2f ? -width : 0);
			break;
		}
		// Returns true so the rest of the gesture keeps arriving here.
		return true;
	}
}
