/*
 * Image view with pinch zoom and panning. At zoom 1 the image is drawn with its normal scale type.
 * The first zoom above 1 copies the current image matrix into mMatrix and switches to MATRIX, and
 * later zooms and pans change mMatrix. Going back to 1 restores the saved type through
 * setScaleType, which also resets mZoom. Pinches reach zoomBy through the ScaleGestureDetector.
 * One-finger moves reach moveBy, which keeps the image inside the view.
 */
package cn.meldetro.app.carddetail.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可双指缩放、放大后可拖动的图片. 缩放为1时按原来的ScaleType显示, 放大时改用矩阵显示.
 */
public class TouchImageView extends ImageView {
	private static final float MAX_ZOOM = 4f;
	/**
	 * Scale type in use before the first zoom, restored when zoom returns to 1.
	 */
	private ScaleType mBaseType;
	private final Matrix mMatrix = new Matrix();
	/**
	 * Current zoom. 1 means mMatrix is not in use.
	 */
	private float mZoom = 1f;
	/**
	 * Previous touch point, used to work out the one-finger pan step.
	 */
	private float mLastX, mLastY;
	private ScaleGestureDetector mScaleDetector;

	public TouchImageView(Context context) {
		this(context, null);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
	}

	/** 设置缩放倍数, 1为不缩放. */
	public void setZoom(float zoom) {
		// Turns the target zoom into a factor of the current one, with the view's centre as pivot.
		// For example, at zoom 2, setZoom(3) zooms by 1.5.
		zoomBy(zoom / mZoom, getWidth() / 2f, getHeight() / 2f);
	}

	@Override
	public void setScaleType(ScaleType scaleType) {
		// Any scale type set from outside leaves matrix mode, so the zoom is reset to 1.
		mZoom = 1f;
		super.setScaleType(scaleType);
	}

	private void zoomBy(float factor, float px, float py) {
		Drawable d = getDrawable();
		// Clamped to the range 1 to 4. For example, at 3 a factor of 2 gives 4, and at 1.2 a
		// factor of 0.5 gives 1.
		float zoom = Math.max(1f, Math.min(mZoom * factor, MAX_ZOOM));
		// At zoom 1, or with no drawable, the base type is restored, but only when the image was
		// zoomed.
		if (zoom == 1f || d == null) {
			if (mZoom > 1f) {
				setScaleType(mBaseType);
			}
			return;
		}
		if (mZoom == 1f) {
			// Runs only on the first step above 1, so the base type is captured once.
			mBaseType = getScaleType();
			mMatrix.set(getImageMatrix());
			// FIT_XY stretches through the drawable's bounds, not the image matrix. The stretch is
			// rebuilt as a matrix so the image looks the same after the switch to MATRIX.
			if (mBaseType == ScaleType.FIT_XY) {
				mMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
						new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.FILL);
			}
			super.setScaleType(ScaleType.MATRIX);
		}
		// Scales by the ratio of new to old zoom around the pivot. For example, going from 2 to 3
		// scales by 1.5.
		mMatrix.postScale(zoom / mZoom, zoom / mZoom, px, py);
		mZoom = zoom;
		// A zero move still applies the edge and centring rules after scaling.
		moveBy(0, 0);
	}

	/** 平移后让图片不离开视图: 比视图大的一边贴住边缘, 比视图小的一边居中. */
	private void moveBy(float dx, float dy) {
		Drawable d = getDrawable();
		mMatrix.postTranslate(dx, dy);
		RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		mMatrix.mapRect(r);
		// For example, in a 1000 px view, an image 2000 px wide with its left edge at 100 shifts
		// by -100. An image 800 px wide with its left edge at 0 shifts by 100 to be centred.
		float x = r.width() <= getWidth() ? (getWidth() - r.width()) / 2 - r.left
				: r.left > 0 ? -r.left : r.right < getWidth() ? getWidth() - r.right : 0;
		float y = r.height() <= getHeight() ? (getHeight() - r.height()) / 2 - r.top
				: r.top > 0 ? -r.top : r.bottom < getHeight() ? getHeight() - r.bottom : 0;
		mMatrix.postTranslate(x, y);
		setImageMatrix(mMatrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		if (mZoom > 1f) {
			// 放大时由图片自己处理拖动, 翻页的父视图不拦截
			getParent().requestDisallowInterceptTouchEvent(true);
			// Panning is one-finger only and is skipped while a pinch is in progress, so the two
			// gestures do not both move the image.
			if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1 && !mScaleDetector.isInProgress()) {
				moveBy(event.getX() - mLastX, event.getY() - mLastY);
			}
		}
		// The last point is updated on every event, ACTION_DOWN included, so the first pan step is
		// measured from where the finger landed.
		mLastX = event.getX();
		mLastY = event.getY();
		super.onTouchEvent(event);
		// Returns true regardless of super, so the view receives the whole gesture.
		return true;
	}
}
