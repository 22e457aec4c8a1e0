/*
 * A focus marker image placed on the point the user touched. startFocus shows it and posts mFail
 * for 3 seconds later. onFocusSuccess cancels mFail and shows the success image. Either outcome
 * posts mHide one second later. Both runnables are posted on this view, so the removeCallbacks
 * calls at the start of each method drop timers left over from an earlier focus attempt. The three
 * images come from XML attributes.
 */
package cn.meldetro.app.camera;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import cn.meldetro.bcontacts.activity.R;

/**
 * 对焦框：在对焦点显示对焦中的图片，对焦成功换成功图片，超时换失败图片，随后隐藏(INVISIBLE，保留大小以便定位)。
 */
public class FocusImageView extends ImageView {
	/**
	 * Drawable ids from the styled attributes, 0 when an attribute is absent. A 0 id leaves the
	 * current image in place.
	 */
	private int mFocusingId, mSuccessId, mFailId;

	private final Runnable mHide = new Runnable() {
		@Override
		public void run() {
			setVisibility(View.INVISIBLE);
		}
	};

	// 3秒内没有对焦成功算失败
	private final Runnable mFail = new Runnable() {
		@Override
		public void run() {
			if (mFailId != 0)
				setImageResource(mFailId);
			postDelayed(mHide, 1000);
		}
	};

	public FocusImageView(Context context) {
		this(context, null);
	}

	public FocusImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FocusImageView);
		mFocusingId = a.getResourceId(R.styleable.FocusImageView_focus_focusing_id, 0);
		mSuccessId = a.getResourceId(R.styleable.FocusImageView_focus_success_id, 0);
		mFailId = a.getResourceId(R.styleable.FocusImageView_focus_fail_id, 0);
		// The TypedArray is recycled once the three ids have been copied out.
		a.recycle();
		// INVISIBLE rather than GONE keeps the view measured, so getWidth and getHeight are valid
		// when startFocus centres it.
		setVisibility(View.INVISIBLE);
	}

	/**
	 * 以point为中心显示对焦框并播放缩小动画
	 */
	public void startFocus(Point point) {
		removeCallbacks(mHide);
		removeCallbacks(mFail);
		if (mFocusingId != 0)
			setImageResource(mFocusingId);
		// Centres the view on the point. For example, an 80 px wide view at x = 500 is placed at
		// 460.
		setX(point.x - getWidth() / 2f);
		setY(point.y - getHeight() / 2f);
		setVisibility(View.VISIBLE);
		ScaleAnimation show = new ScaleAnimation(1.5f, 1f, 1.5f, 1f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		show.setDuration(300);
		startAnimation(show);
		postDelayed(mFail, 3000);
	}

	public void onFocusSuccess() {
		removeCallbacks(mFail);
		if (mSuccessId != 0)
			setImageResource(mSuccessId);
		// Any earlier hide is dropped, so the success image stays a full second.
		removeCallbacks(mHide);
		postDelayed(mHide, 1000);
	}
}
