package cn.meldetro.module.util;

import android.view.animation.AlphaAnimation;

public class AnimationUtil {
	static private final String TAG = AnimationUtil.class.getSimpleName();

	/**
	 * Fades from opaque to transparent over 200 ms. Fill-after is off, so the view shows fully
	 * again when the animation ends unless the caller hides it.
	 */
	static public AlphaAnimation moveToViewBottom() {
		AlphaAnimation mHiddenAction = new AlphaAnimation(1.0f, 0.0f);
		mHiddenAction.setFillAfter(false);
		mHiddenAction.setDuration(200);
		return mHiddenAction;
	}

	/**
	 * Fades from transparent to opaque over 200 ms. It does not change the view's visibility.
	 */
	static public AlphaAnimation moveToViewLocation() {
		AlphaAnimation mHiddenAction = new AlphaAnimation(0.0f, 1.0f);
		mHiddenAction.setFillAfter(false);
		mHiddenAction.setDuration(200);
		return mHiddenAction;
	}

}
