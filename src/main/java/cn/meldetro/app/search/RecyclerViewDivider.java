/*
 * Item decoration that reserves space after each child and fills it with a solid rectangle.
 * getItemOffsets sets the gap and onDraw paints into it, so both use the same mDividerHeight and
 * orientation test. Despite the constant names, HORIZONTAL puts a line under each item and
 * VERTICAL puts one to its right.
 */
package cn.meldetro.app.search;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 列表分割线。orientation为LinearLayoutManager.HORIZONTAL时在每项下方画横线（竖向列表），
 * 左右可留边距；为VERTICAL时在每项右侧画竖线。
 */
public class RecyclerViewDivider extends RecyclerView.ItemDecoration {
	private int mOrientation;
	/**
	 * Thickness in pixels: the height of the horizontal line or the width of the vertical line.
	 */
	private int mDividerHeight;
	/**
	 * Side insets, applied only in HORIZONTAL mode.
	 */
	private int mMarginLeft;
	private int mMarginRight;
	private Paint mPaint;

	public RecyclerViewDivider(Context context, int orientation, int dividerHeight, int dividerColor) {
		this(context, orientation, dividerHeight, dividerColor, 0, 0);
	}

	public RecyclerViewDivider(Context context, int orientation, int dividerHeight, int dividerColor,
			int marginLeft, int marginRight) {
		mOrientation = orientation;
		mDividerHeight = dividerHeight;
		mMarginLeft = marginLeft;
		mMarginRight = marginRight;
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setColor(dividerColor);
		mPaint.setStyle(Paint.Style.FILL);
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		if (mOrientation == LinearLayoutManager.HORIZONTAL) {
			// The gap goes below every item, the last one too. Without it the line would be drawn
			// over the next item.
			outRect.set(0, 0, 0, mDividerHeight);
		} else {
			outRect.set(0, 0, mDividerHeight, 0);
		}
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
			if (mOrientation == LinearLayoutManager.HORIZONTAL) {
				// Adding the bottom margin and the translation keeps the line just under the item
				// while it animates.
				int top = child.getBottom() + lp.bottomMargin + Math.round(child.getTranslationY());
				c.drawRect(parent.getPaddingLeft() + mMarginLeft, top,
						parent.getWidth() - parent.getPaddingRight() - mMarginRight, top + mDividerHeight, mPaint);
			} else {
				int left = child.getRight() + lp.rightMargin + Math.round(child.getTranslationX());
				// The vertical line spans the parent's padded height; the margins are not used
				// here.
				c.drawRect(left, parent.getPaddingTop(), left + mDividerHeight, parent.getHeight() - parent.getPaddingBottom(), mPaint);
			}
		}
	}
}
