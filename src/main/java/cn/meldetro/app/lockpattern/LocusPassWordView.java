/*
 * A 3x3 pattern-lock view. Touch events collect the indices of the dots the finger passes over,
 * and drawing renders the path, a trailing line to the finger and the dots. A press always starts
 * a fresh pattern, moves add dots while drawing, and lift adds a last dot. If any dot was hit,
 * lift then reports the indices as a digit string to the listener. All geometry is derived from
 * the smaller of width and height, so the grid is a centred square.
 */
package cn.meldetro.app.lockpattern;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 手势密码: 3x3个点, 手指按下后划过的点依次连起来, 抬起时把经过的点的序号(0~8)拼成密码交给OnCompleteListener.
 */
public class LocusPassWordView extends View {
	private static final int COUNT = 3;

	/**
	 * Dot indices 0..8 in the order they were hit, read row by row; contains() keeps each index
	 * from appearing twice.
	 */
	private List<Integer> mSelected = new ArrayList<Integer>();
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean mDrawing = false;
	/**
	 * The latest touch position, used both for hit-testing and for the line that follows the
	 * finger.
	 */
	private float mMoveX, mMoveY;
	private OnCompleteListener mCompleteListener;

	public interface OnCompleteListener {
		public void onComplete(String password);
	}

	public LocusPassWordView(Context context) {
		super(context);
	}

	public LocusPassWordView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LocusPassWordView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnCompleteListener(OnCompleteListener listener) {
		mCompleteListener = listener;
	}

	/**
	 * 清除已画的密码
	 */
	public void clearPassword() {
		mSelected.clear();
		mDrawing = false;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 正方形, 边长取宽高中较小的一个
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		// The height becomes the square's side and the width is kept. For example, 900x1600
		// measures as 900x900 and 1000x600 as 1000x600; a zero height falls back to the width.
		int side = height > 0 ? Math.min(width, height) : width;
		setMeasuredDimension(width, side);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mMoveX = event.getX();
		mMoveY = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Any earlier pattern is discarded when a new press starts.
			clearPassword();
			mDrawing = true;
			addPoint();
			break;
		case MotionEvent.ACTION_MOVE:
			if (mDrawing) addPoint();
			break;
		case MotionEvent.ACTION_UP:
			if (mDrawing) {
				// The lift position is checked too, and the listener is not called when no dot was
				// hit.
				addPoint();
				mDrawing = false;
				if (!mSelected.isEmpty() && mCompleteListener != null) {
					mCompleteListener.onComplete(getPassword());
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			clearPassword();
			break;
		}
		// Every event redraws the view so the trailing line follows the finger.
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float radius = radius();
		mPaint.setStrokeWidth(radius / 8);
		mPaint.setColor(0xff3399ff);
		// First a segment joins each pair of consecutive dots, then a segment runs from the last
		// dot to the finger while drawing.
		for (int i = 1; i < mSelected.size(); i++) {
			int from = mSelected.get(i - 1), to = mSelected.get(i);
			canvas.drawLine(centerX(from), centerY(from), centerX(to), centerY(to), mPaint);
		}
		if (mDrawing && !mSelected.isEmpty()) {
			int last = mSelected.get(mSelected.size() - 1);
			canvas.drawLine(centerX(last), centerY(last), mMoveX, mMoveY, mPaint);
		}
		// Circles are drawn after the lines so they sit on top; selected dots also get a filled
		// centre of a third of the radius.
		for (int i = 0; i < COUNT * COUNT; i++) {
			boolean selected = mSelected.contains(i);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setColor(selected ? 0xff3399ff : Color.GRAY);
			canvas.drawCircle(centerX(i), centerY(i), radius, mPaint);
			if (selected) {
				mPaint.setStyle(Paint.Style.FILL);
				canvas.drawCircle(centerX(i), centerY(i), radius / 3, mPaint);
			}
		}
		mPaint.setStyle(Paint.Style.FILL);
	}

	private String getPassword() {
		StringBuilder build = new StringBuilder();
		// For example, the diagonal 0, 4, 8 gives "048".
		for (int one : mSelected) build.append(one);
		return build.toString();
	}

	/**
	 * 手指所在的点还没被选中时把它加入密码
	 */
	private void addPoint() {
		// range equals half a cell, so a touch counts anywhere inside that cell's inscribed
		// circle. For a 900px side: cell 300, radius 75, range 150. Only the current position is
		// tested, so a dot crossed entirely between two move events is not added.
		float range = radius() * 2;	// 格子的内切圆内都算按在点上
		for (int i = 0; i < COUNT * COUNT; i++) {
			float dx = mMoveX - centerX(i), dy = mMoveY - centerY(i);
			if (dx * dx + dy * dy <= range * range && !mSelected.contains(i)) {
				mSelected.add(i);
				break;
			}
		}
	}

	// 每个点在自己格子的中心, 格子边长为side/3
	private float side() {
		return Math.min(getWidth(), getHeight());
	}

	private float radius() {
		return side() / COUNT / 4;
	}

	private float centerX(int index) {
		// The square is centred, then the dot sits at the middle of its column. For width 1000 and
		// side 900, index 5 (column 2) gives 50 + 900*5/6 = 800. centerY does the same with row =
		// index / 3.
		return (getWidth() - side()) / 2 + side() * (index % COUNT * 2 + 1) / (COUNT * 2);
	}

	private float centerY(int index) {
		return (getHeight() - side()) / 2 + side() * (index / COUNT * 2 + 1) / (COUNT * 2);
	}
}
