/*
 * Lets rows slide sideways to reveal menus. onInterceptTouchEvent records the down point and the
 * touched row, and takes over the gesture once a horizontal move passes the touch slop.
 * onTouchEvent then moves the row's content view with translationX, and on release animates it
 * open or shut. mOpenItem holds the single open row, and a touch anywhere else closes it first.
 * The attach and detach callbacks reset recycled rows, so a reused view never shows up shifted.
 */
package cn.meldetro.framework.view.SwipeMenuRecyclerView;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import cn.meldetro.bcontacts.activity.R;

/**
 * 可侧滑出菜单的RecyclerView。列表项里id为smContentView的视图盖在smMenuViewRight（或smMenuViewLeft）
 * 之上，横向拖动内容视图露出菜单；松手时超过菜单宽度的sml_auto_open_percent就打开，否则收起。
 * 同一时间只打开一项，点在别处先收起菜单。
 */
public class SwipeMenuRecyclerView extends RecyclerView {
	private int mScrollerDuration = 200;
	private float mAutoOpenPercent = 0.5f;
	private Interpolator mInterpolator;
	private int mTouchSlop;

	private float mDownX, mDownY, mDownTx;
	private boolean mDragging;
	private View mTouchItem;// 正在拖动的列表项
	private View mOpenItem;// 菜单已打开的列表项

	public SwipeMenuRecyclerView(Context context) {
		this(context, null);
	}

	public SwipeMenuRecyclerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SwipeMenuRecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwipeMenu);
		mScrollerDuration = a.getInt(R.styleable.SwipeMenu_sml_scroller_duration, mScrollerDuration);
		mAutoOpenPercent = a.getFloat(R.styleable.SwipeMenu_sml_auto_open_percent, mAutoOpenPercent);
		// A value of 0 means no interpolator attribute was given, and a decelerate interpolator is
		// used instead.
		int interpolator = a.getResourceId(R.styleable.SwipeMenu_sml_scroller_interpolator, 0);
		a.recycle();
		mInterpolator = interpolator != 0 ? AnimationUtils.loadInterpolator(context, interpolator)
				: new DecelerateInterpolator();
	}

	/**
	 * 平滑收起已打开的菜单
	 */
	public void closeMenu() {
		if (mOpenItem != null) {
			content(mOpenItem).animate().translationX(0).setDuration(mScrollerDuration)
					.setInterpolator(mInterpolator);
			// The field is cleared at once while the animation still runs, so a new touch already
			// sees no open row.
			mOpenItem = null;
		}
	}

	/**
	 * 立即收起已打开的菜单（无动画）
	 */
	public void immediatelycloseMenu() {
		if (mOpenItem != null) {
			reset(mOpenItem);
			mOpenItem = null;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		boolean intercept = super.onInterceptTouchEvent(e);
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = e.getX();
			mDownY = e.getY();
			mDragging = false;
			mTouchItem = findChildViewUnder(mDownX, mDownY);
			// A touch on the open row's content, or on any other row, only closes the menu. A
			// touch on the open row's menu falls through, so the menu's buttons still work.
			if (mOpenItem != null && (mTouchItem != mOpenItem || onContent(mOpenItem, mDownX))) {
				// 点在菜单以外：这次触摸只用来收起菜单
				closeMenu();
				mTouchItem = null;
				return true;
			}
			// Rows without a content view or without a visible menu are not tracked, so they
			// scroll and click as usual.
			if (mTouchItem != null && content(mTouchItem) != null
					&& menuWidth(mTouchItem, R.id.smMenuViewRight) + menuWidth(mTouchItem, R.id.smMenuViewLeft) > 0) {
				mDownTx = content(mTouchItem).getTranslationX();
			} else {
				mTouchItem = null;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = e.getX() - mDownX;
			// Dragging starts only when the list has not claimed the move itself and the
			// horizontal distance beats both the slop and the vertical distance. For example, dx
			// 20, dy 5 and slop 8 start a drag.
			if (!intercept && mTouchItem != null && !mDragging && Math.abs(dx) > mTouchSlop
					&& Math.abs(dx) > Math.abs(e.getY() - mDownY)) {
				mDragging = true;
				if (getParent() != null) {
					// Stops parents such as a pager from taking over the horizontal drag.
					getParent().requestDisallowInterceptTouchEvent(true);
				}
			}
			break;
		}
		return intercept || mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (!mDragging) {
			return super.onTouchEvent(e);
		}
		View content = content(mTouchItem);
		int right = menuWidth(mTouchItem, R.id.smMenuViewRight);
		int left = menuWidth(mTouchItem, R.id.smMenuViewLeft);
		// The offset is measured from where the content sat at down and then clamped. With a 200px
		// right menu and no left menu, tx stays within [-200, 0].
		float tx = Math.max(-right, Math.min(left, mDownTx + e.getX() - mDownX));
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			content.setTranslationX(tx);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			float target = 0;
			// With percent 0.5 and a 200px right menu, a release at -120 opens to -200, while a
			// release at -80 springs back to 0.
			if (tx < 0 && -tx >= right * mAutoOpenPercent) {
				target = -right;
			} else if (tx > 0 && tx >= left * mAutoOpenPercent) {
				target = left;
			}
			content.animate().translationX(target).setDuration(mScrollerDuration).setInterpolator(mInterpolator);
			mOpenItem = target == 0 ? null : mTouchItem;
			break;
		}
		return true;
	}

	@Override
	public void onChildAttachedToWindow(View child) {
		super.onChildAttachedToWindow(child);
		// The open row keeps its shift when it is reattached, and every other attached view starts
		// closed.
		if (child != mOpenItem) {
			reset(child);
		}
	}

	@Override
	public void onChildDetachedFromWindow(View child) {
		super.onChildDetachedFromWindow(child);
		// Detaching the open row forgets it, and resetting the view keeps a recycled row from
		// arriving shifted.
		if (child == mOpenItem) {
			mOpenItem = null;
		}
		reset(child);
	}

	private static View content(View item) {
		return item.findViewById(R.id.smContentView);
	}

	private static int menuWidth(View item, int id) {
		View menu = item.findViewById(id);
		return menu == null || menu.getVisibility() == GONE ? 0 : menu.getWidth();
	}

	private static void reset(View item) {
		View content = content(item);
		if (content != null) {
			// Cancelling first stops a running animation from moving the view again after it has
			// been zeroed.
			content.animate().cancel();
			content.setTranslationX(0);
		}
	}

	// x（列表坐标）是否落在列表项的内容视图上
	private static boolean onContent(View item, float x) {
		View content = content(item);
		float left = item.getLeft() + content.getLeft() + content.getTranslationX();
		return x >= left && x < left + content.getWidth();
	}
}
