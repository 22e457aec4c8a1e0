/*
 * Builds a new 200 ms alpha animation on each call, either from fully opaque to transparent or the
 * reverse; fill-after is off, so the view shows its own alpha again once the animation ends.
 */
package cn.meldetro.module.util;

import android.view.animation.AlphaAnimation;

public class AnimationUtil {
	static private final String TAG = AnimationUtil.class.getSimpleName();

	static public AlphaAnimation fadeOut() {
		AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
		anim.setFillAfter(false);
		anim.setDuration(200);
		return anim;
	}

	static public AlphaAnimation fadeIn() {
		AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
		anim.setFillAfter(false);
		anim.setDuration(200);
		return anim;
	}

}
