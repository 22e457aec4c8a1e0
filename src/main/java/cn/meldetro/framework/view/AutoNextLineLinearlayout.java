/*
 * onMeasure and onLayout run the same wrapping walk over visible children: measure sums line
 * heights and takes the widest line, while layout places each child at a running x and y.
 */
package cn.meldetro.framework.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 自动换行的LinearLayout：子视图横向排列，放不下时换到下一行，按各自的margin留出间距。
 */
public class AutoNextLineLinearlayout extends LinearLayout {
	/**
	 * Both start at 0 here and are protected so subclasses can widen them.
	 */
	protected int mSpaceH;// 子视图的横向间距
	protected int mSpaceV;// 行间距

	public AutoNextLineLinearlayout(Context context) {
		super(context);
	}

	public AutoNextLineLinearlayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// An UNSPECIFIED width means no wrapping limit.
		int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		int lineWidth = 0, lineHeight = 0, usedWidth = 0, height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// GONE children take no space in either pass.
			if (child.getVisibility() == GONE) {
				continue;
			}
			measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			// The lineWidth > 0 test keeps at least one child on each line, even one wider than
			// maxWidth. With maxWidth 100, gap 10 and widths 40, 40, 40, the third wraps, since 90
			// + 10 + 40 = 140.
			if (lineWidth > 0 && lineWidth + mSpaceH + w > maxWidth) {
				// 换行
				height += lineHeight + mSpaceV;
				lineWidth = w;
				lineHeight = h;
			} else {
				lineWidth += (lineWidth > 0 ? mSpaceH : 0) + w;
				lineHeight = Math.max(lineHeight, h);
			}
			usedWidth = Math.max(usedWidth, lineWidth);
		}
		// The last line's height is added here, since the loop adds heights only when it wraps.
		height += lineHeight + getPaddingTop() + getPaddingBottom();
		usedWidth += getPaddingLeft() + getPaddingRight();
		// resolveSize lets an EXACTLY spec override the computed size and an AT_MOST spec cap it.
		setMeasuredDimension(resolveSize(usedWidth, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int maxRight = r - l - getPaddingRight();
		int x = getPaddingLeft(), y = getPaddingTop(), lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			if (x > getPaddingLeft() && x + w > maxRight) {
				x = getPaddingLeft();
				y += lineHeight + mSpaceV;
				lineHeight = 0;
			}
			child.layout(x + lp.leftMargin, y + lp.topMargin, x + lp.leftMargin + child.getMeasuredWidth(),
					y + lp.topMargin + child.getMeasuredHeight());
			// x already includes the gap for the next child, so the wrap test matches the one in
			// onMeasure.
			x += w + mSpaceH;
			lineHeight = Math.max(lineHeight, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
		}
	}
}
